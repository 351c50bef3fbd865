/*
 * Builds the settings screen as a pager of tabs whose content depends on the stored user role, and
 * at creation also puts a profile fragment into the host activity's container. onCreate runs that
 * fragment transaction first. onCreateView then fills parallel arrays for the current role,
 * combines them by position into InnerTabModel objects, and gives the list to
 * CircleIndicatorTabAdapter. The ViewPager and the dot indicator both use that adapter. The host
 * must be a UserActivity with an fContainer view, because the cast and the replace rely on both
 * without checks.
 */
package com.briteria.android.user.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.briteria.android.R;
import com.briteria.android.healpers.CircleIndicatorTabAdapter;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.user.UserActivity;
import com.briteria.android.user.model.InnerTabModel;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

import java.util.ArrayList;

/**
 * Settings screen built as swipeable pages of tabs. The tab set depends on whether a user role is
 * stored; either way there are 9 tabs.
 */
public class SettingsFragment extends Fragment {
    public ViewPager viewPager;
    public SpringDotsIndicator pageIndicator;
    /**
     * Rebuilt from scratch on every onCreateView, so it holds only the tabs for the role stored at
     * that moment.
     */
    public ArrayList<InnerTabModel> tabList;
    public CircleIndicatorTabAdapter adapter;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the activity's fragment manager rather than the child manager, so the replace
        // targets fContainer in the activity layout, not a view inside this fragment.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment frag = new ProfileFragment();
        frag.setArguments(frag.getArguments());
        // commit only schedules the replace, so the profile content appears when the pending
        // transaction runs, not during this call.
        fragmentTransaction.replace(R.id.fContainer, frag).commit();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        CoordinatorLayout actionView = getActivity().findViewById(R.id.actionView);
        RelativeLayout rootView = view.findViewById(R.id.rootView);
        RelativeLayout noInternetView = view.findViewById(R.id.noInternetView);
        viewPager = view.findViewById(R.id.viewPager);
        pageIndicator = view.findViewById(R.id.pageIndicator);

        ((UserActivity) getActivity()).setAddButtonVisibility();

        tabList = new ArrayList<>();

        // These stay null only until the branch below runs, and both branches assign all five
        // arrays.
        String[] tabText = null;
        int[] tabImageAnim = null, tabImage = null, id = null;
        boolean[] selected = null;

        // A stored role gets "notifications" and "my vehicles". No role gets "how it works" and
        // "about us" instead.
        if (LocalData.getUserRole(getActivity()) != null){

            // Ids are tab identifiers, not positions, so they skip values. Ids 1 and 2 appear only
            // with a role, and ids 3 and 10 only without.
            id = new int[]{0, 1, 2, 4, 5, 6, 7, 8, 9};

            tabImageAnim = new int[]{R.drawable.profile_avd, R.drawable.notification_settings_avd, R.drawable.my_vehicles_avd, R.drawable.support_avd, R.drawable.share_avd, R.drawable.language_avd, R.drawable.feedback_avd, R.drawable.terms_conditions_avd, R.drawable.privacy_policy_avd};
            tabImage = new int[]{R.drawable.profile_default, R.drawable.notification_settings_default, R.drawable.my_vehicles_default, R.drawable.support_default, R.drawable.share_default, R.drawable.language_default, R.drawable.feedback_default, R.drawable.terms_conditions_default, R.drawable.privacy_policy_default};

            tabText = new String[]{getString(R.string.profile_text), getString(R.string.notification_text), getString(R.string.my_vehicles), getString(R.string.support), getString(R.string.refer_to_friends), getString(R.string.choose_language_text), getString(R.string.send_feedback), getString(R.string.terms_conditions), getString(R.string.privacy_policy)};

            // Only index 0, the profile tab, starts selected, and this is the same in both
            // branches.
            selected = new boolean[]{true, false, false, false, false, false, false, false, false};
        }
        else{
            id = new int[]{0, 3, 4, 5, 6, 7, 8, 9, 10};

            tabImageAnim = new int[]{R.drawable.profile_avd, R.drawable.how_it_works_avd, R.drawable.support_avd, R.drawable.share_avd, R.drawable.language_avd, R.drawable.feedback_avd, R.drawable.terms_conditions_avd, R.drawable.privacy_policy_avd, R.drawable.about_us_avd};
            tabImage = new int[]{R.drawable.profile_default, R.drawable.how_it_works_default, R.drawable.support_default, R.drawable.share_default, R.drawable.language_default, R.drawable.feedback_default, R.drawable.terms_conditions_default, R.drawable.privacy_policy_default, R.drawable.about_us_default};

            tabText = new String[]{getString(R.string.profile_text), getString(R.string.how_it_works), getString(R.string.support), getString(R.string.refer_to_friends), getString(R.string.choose_language_text), getString(R.string.send_feedback), getString(R.string.terms_conditions), getString(R.string.privacy_policy), getString(R.string.about_us)};

            selected = new boolean[]{true, false, false, false, false, false, false, false, false};
        }

        // The arrays are parallel, so index i of each one describes a single tab. With a role,
        // index 2 gets id 2, the my-vehicles images and the my-vehicles title. The loop length
        // comes from tabText, so any array shorter than it throws ArrayIndexOutOfBoundsException.
        // When adding a tab, extend all five arrays together.
        for (int i=0; i<tabText.length; i++){
            InnerTabModel innerTabModel = new InnerTabModel();

            innerTabModel.id = id[i];
            innerTabModel.tabAnimationImage = tabImageAnim[i];
            innerTabModel.tabImage = tabImage[i];
            innerTabModel.tabTitle = tabText[i];
            innerTabModel.selected = selected[i];

            tabList.add(innerTabModel);
        }

        // The adapter receives this fragment as well as the activity and the tab list.
        adapter = new CircleIndicatorTabAdapter(this, getActivity(), tabList);

        viewPager.setAdapter(adapter);

        // The indicator is bound after the adapter is set on the pager, so it can read the
        // adapter's page count.
        pageIndicator.setViewPager(viewPager);

        return view;
    }
}
