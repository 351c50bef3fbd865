/*
 * Lays out a flat list of tab models as pages of four cells for a ViewPager, inflating a parent
 * row per page and filling its slots view1 to view4 with icon-and-title cells. One adapter type
 * serves two hosts: whichever constructor runs sets either the community or the settings fragment
 * field, and the click handler branches on which one is non-null. Tapping a cell moves the
 * selected flag in the host's tab list and rebuilds the adapter on the host's pager, keeping the
 * same page. It then swaps the host's fragment container to the screen mapped from the tab's id.
 * The preSelected field carries the selected index from page building to click handling.
 */
package com.briteria.android.healpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.briteria.android.R;
import com.briteria.android.user.UserActivity;
import com.briteria.android.user.model.InnerTabModel;
import com.briteria.android.user.ui.AboutUsFragment;
import com.briteria.android.user.ui.ChooseLanguageFragment;
import com.briteria.android.user.ui.CommunityFragment;
import com.briteria.android.user.ui.EventsFragment;
import com.briteria.android.user.ui.HowItWorksFragment;
import com.briteria.android.user.ui.LocalServicesActivity;
import com.briteria.android.user.ui.MyDailyHelpFragment;
import com.briteria.android.user.ui.MyOfficesFragment;
import com.briteria.android.user.ui.MyVehiclesFragment;
import com.briteria.android.user.ui.NoticeBoardFragment;
import com.briteria.android.user.ui.NotificationSettingsFragment;
import com.briteria.android.user.ui.OfficeDirectoryFragment;
import com.briteria.android.user.ui.OfficeMembersFragment;
import com.briteria.android.user.ui.PollsFragment;
import com.briteria.android.user.ui.ProfileFragment;
import com.briteria.android.user.ui.ReferFriendsFragment;
import com.briteria.android.user.ui.SendFeedbackFragment;
import com.briteria.android.user.ui.SettingsFragment;
import com.briteria.android.user.ui.WebViewFragment;

import java.util.ArrayList;

/**
 * Circle indicator tab adapter, shows the tabs in pages of up to four.
 */
public class CircleIndicatorTabAdapter extends PagerAdapter {
    /**
     * Only one of cFragment and sFragment is set, by the constructor used. The other stays null,
     * and the click handler relies on that to choose the community or settings branch.
     */
    public CommunityFragment cFragment;
    public SettingsFragment sFragment;
    public Activity context;
    public View itemView;
    /**
     * Replaced by the constructor argument. Adapters rebuilt on click are given the host
     * fragment's own tabList, so selection flags written through the host are the ones later pages
     * read.
     */
    public ArrayList<InnerTabModel> tabList = new ArrayList<>();
    /**
     * Index in tabList of the last selected tab met while building pages, or 0 if none was. The
     * click handler clears that entry's flag before flagging the tapped tab.
     */
    public int preSelected = 0;

    /**
     * Constructor, for community fragment
     * @param communityFragment _
     * @param activity _
     * @param tabs This will contain list of tabs
     */
    public CircleIndicatorTabAdapter(CommunityFragment communityFragment, Activity activity, ArrayList<InnerTabModel> tabs) {
        cFragment = communityFragment;
        context = activity;
        tabList = tabs;
    }

    /**
     * Constructor, for settings fragment
     * @param settingsFragment _
     * @param activity _
     * @param tabs This will contain list of tabs
     */
    public CircleIndicatorTabAdapter(SettingsFragment settingsFragment, Activity activity, ArrayList<InnerTabModel> tabs) {
        sFragment = settingsFragment;
        context = activity;
        tabList = tabs;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page object returned by instantiateItem is the inflated page view itself, so
        // identity comparison is enough.
        return view == object;
    }

    @Override
    public int getCount() {
        // Rounds the tab count up to whole pages of four. An empty list gives 0/4 = 0. Eleven tabs
        // give (10 / 4) + 1 = 3 pages, and eight tabs give (7 / 4) + 1 = 2.
        if (tabList.size() == 0)
            return tabList.size() / 4;
        else
            return ((tabList.size() - 1) / 4) + 1;

    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object view) {
        // The object is the page view added in instantiateItem. The cast needs the root of
        // row_item_inner_tab_parent to be a LinearLayout.
        container.removeView((LinearLayout) view);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Each page is titled after the first tab of its group of four.
        return tabList.get(position * 4).tabTitle;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup collection, final int position) {
        try {
            // itemView is a shared field overwritten for every page built. This call's page is
            // whatever it holds when the method adds and returns it.
            itemView = LayoutInflater.from(context).inflate(
                    R.layout.row_item_inner_tab_parent,
                    collection,
                    false);

            // Four slots per page, matching the divisor in getCount.
            for (int i = 0; i < 4; i++) {
                int d = i + 1;
                String viewName = "view" + d;

                // Looks up the slot ids by name at runtime, so the parent layout must declare ids
                // view1 through view4 and each must be a LinearLayout.
                int viewResourceId = context.getResources().getIdentifier(viewName,
                        "id", context.getPackageName());
                final LinearLayout innerView = (LinearLayout) itemView.findViewById(viewResourceId);

                LayoutInflater layoutInflater = (LayoutInflater) context.
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated against collection only for layout parameters, not attached. The cell
                // joins its slot later through addView.
                View myView = layoutInflater.
                        inflate(R.layout.row_item_inner_tab, collection, false);

                ImageView tabImage = (ImageView) myView.findViewById(R.id.tabImage);
                TextView tabTitle = (TextView) myView.findViewById(R.id.tabTitle);

                // index of this tab in the whole list: four tabs per page
                final int pos = (i + position) + (position * 3);
                // pos works out to 4 * position + i. On the last page of eleven tabs (position 2)
                // the cells get 8, 9 and 10, then 11 passes the last index and the loop stops, so
                // the fourth slot stays empty.
                if (pos > tabList.size() - 1) {
                    break;
                }

                final InnerTabModel item = tabList.get(pos);
                tabTitle.setText(item.tabTitle);
                tabImage.setImageResource(item.tabImage);

                // A selected tab gets the accent colour and its animation drawable, which must be
                // Animatable for the cast and start() to work. Unselected tabs get white text and
                // the static icon.
                if (item.selected) {
                    tabTitle.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                    tabImage.setImageResource((item.tabAnimationImage));
                    ((Animatable) tabImage.getDrawable()).start();
                    preSelected = pos;

                } else {
                    tabTitle.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    tabImage.setImageResource((item.tabImage));

                }

                myView.setVisibility(View.VISIBLE);
                // Attaches the cell to its slot and shows the slot, so slots past the end of the
                // list are left untouched.
                innerView.addView(myView);
                innerView.setVisibility(View.VISIBLE);

                myView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps do nothing unless the hosting activity is a UserActivity.
                        if (context instanceof UserActivity) {

                            // This test comes before the general community branch, so tab id 7
                            // only starts the activity. It leaves the selection flags and the
                            // fragment container unchanged.
                            if (cFragment != null && item.id == 7) {
                                // Local services is a screen of its own, opened over the tabs.
                                context.startActivity(new Intent(context, LocalServicesActivity.class));
                            } else if (cFragment != null) {
                                // Saved before setAdapter so the pager can be returned to the page
                                // the user was on.
                                int currentItem = cFragment.viewPager.getCurrentItem();
                                // The clear runs before the set. If the tapped tab was already the
                                // selected one, it ends up selected rather than cleared.
                                cFragment.tabList.get(preSelected).selected = false;
                                cFragment.tabList.get(pos).selected = true;
                                // A fresh adapter rebuilds every page, so the colours and
                                // animation reflect the new flags.
                                cFragment.adapter = new CircleIndicatorTabAdapter(cFragment,
                                        cFragment.getActivity(), cFragment.tabList);
                                cFragment.viewPager.setAdapter(cFragment.adapter);
                                cFragment.viewPager.setCurrentItem(currentItem);
                                Fragment fragment = null;

                                // Screens are chosen by the model's id field, not by its position
                                // in the list, so reordering tabList does not change which screen
                                // each tab opens.
                                switch (item.id) {
                                    case 0:
                                        fragment = new OfficeMembersFragment();
                                        fragment.setArguments(fragment.getArguments());
                                        break;

                                    case 1:
                                        fragment = new EventsFragment();
                                        fragment.setArguments(fragment.getArguments());
                                        break;

                                    case 2:
                                        fragment = new NoticeBoardFragment();
                                        fragment.setArguments(fragment.getArguments());
                                        break;

                                    case 3:
                                        fragment = new PollsFragment();
                                        fragment.setArguments(fragment.getArguments());
                                        break;

                                    case 4:
                                        fragment = new MyDailyHelpFragment();
                                        fragment.setArguments(fragment.getArguments());
                                        break;

                                    case 5:
                                        fragment = new OfficeDirectoryFragment();
                                        fragment.setArguments(fragment.getArguments());
                                        break;

                                    case 6:
                                        fragment = new MyOfficesFragment();
                                        fragment.setArguments(fragment.getArguments());
                                        break;
                                }
                                // The community host swaps fragmentContainer and adds to the back
                                // stack, so Back returns to the previous screen.
                                cFragment.getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.fragmentContainer, fragment).addToBackStack(null).commit();

                            } else if (sFragment != null) {
                                // Same selection update and pager rebuild as the community branch,
                                // applied to the settings host's pager and list.
                                int currentItem = sFragment.viewPager.getCurrentItem();
                                sFragment.tabList.get(preSelected).selected = false;
                                sFragment.tabList.get(pos).selected = true;
                                sFragment.adapter = new CircleIndicatorTabAdapter(sFragment,
                                        sFragment.getActivity(), sFragment.tabList);
                                sFragment.viewPager.setAdapter(sFragment.adapter);
                                sFragment.viewPager.setCurrentItem(currentItem);
                                Fragment fragment = null;

                                // Settings ids run from 0 to 10.
                                switch (item.id) {
                                    case 0:
                                        fragment = new ProfileFragment();
                                        fragment.setArguments(fragment.getArguments());
                                        break;

                                    case 1:
                                        fragment = new NotificationSettingsFragment();
                                        fragment.setArguments(fragment.getArguments());
                                        break;

                                    case 2:
                                        fragment = new MyVehiclesFragment();
                                        fragment.setArguments(fragment.getArguments());
                                        break;

                                    case 3:
                                        // The topic list of the same how_it_works content, which
                                        // UserActivity expects in this container.
                                        fragment = new HowItWorksFragment();
                                        break;

                                    case 4:
                                        // The web page cases share one WebViewFragment and differ
                                        // only in the title and webUrl string arguments placed in
                                        // its Bundle.
                                        fragment = WebViewFragment.newInstance();
                                        Bundle bundle2 = new Bundle();
                                        bundle2.putString("title", "Support");
                                        bundle2.putString("webUrl", "https://app.example/mobile/web/support");
                                        fragment.setArguments(bundle2);
                                        break;

                                    case 5:
                                        fragment = new ReferFriendsFragment();
                                        fragment.setArguments(fragment.getArguments());
                                        break;

                                    case 6:
                                        fragment = new ChooseLanguageFragment();
                                        fragment.setArguments(fragment.getArguments());
                                        break;

                                    case 7:
                                        fragment = new SendFeedbackFragment();
                                        fragment.setArguments(fragment.getArguments());
                                        break;


                                    case 8:
                                        fragment = WebViewFragment.newInstance();
                                        Bundle bundleCon = new Bundle();
                                        bundleCon.putString("title", "Terms & Conditions");
                                        bundleCon.putString("webUrl", "https://docs.example/terms-conditions");
                                        fragment.setArguments(bundleCon);
                                        break;

                                    case 9:
                                        fragment = WebViewFragment.newInstance();
                                        Bundle bundlePP = new Bundle();
                                        bundlePP.putString("title", "Privacy Policy");
                                        bundlePP.putString("webUrl", "https://docs.example/privacy-policy");
                                        fragment.setArguments(bundlePP);
                                        break;

                                    case 10:
                                        fragment = new AboutUsFragment();
                                        fragment.setArguments(fragment.getArguments());
                                        break;
                                }
                                // The settings host uses its own container id, fContainer, and
                                // also adds the change to the back stack.
                                sFragment.getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.fContainer, fragment).addToBackStack(null).commit();

                            }
                        }
                    }

                });
            }

        } catch (Exception ex) {
            // Any exception while building the page is printed and swallowed. The page built so
            // far, possibly with unfilled slots, is still added and returned.
            ex.printStackTrace();
        }
        // PagerAdapter requires the page to be added to the container here, or the pager shows
        // nothing for this position.
        collection.addView(itemView);
        return itemView;
    }
}
