/*
 * Builds the community screen as a swipeable set of tabs chosen by the stored user role. onCreate
 * first replaces the activity's fragment container with OfficeMembersFragment when a role is
 * stored, or MyOfficesFragment when none is. onCreateView fills parallel arrays of tab ids,
 * animated icons, static icons, titles and selected flags for the role. It turns each index into
 * an InnerTabModel and hands the list to CircleIndicatorTabAdapter on the ViewPager. A
 * SpringDotsIndicator then shows one dot per page.
 */
package com.briteria.android.user.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.briteria.android.R;
import com.briteria.android.healpers.CircleIndicatorTabAdapter;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.user.UserActivity;
import com.briteria.android.user.model.InnerTabModel;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

import java.util.ArrayList;

public class CommunityFragment extends Fragment
{
    /**
     * The pager and its dot indicator are wired together at the end of onCreateView.
     */
    public ViewPager viewPager;
    public SpringDotsIndicator pageIndicator;
    public CircleIndicatorTabAdapter adapter;
    /**
     * One entry per tab, in display order, built fresh on each onCreateView.
     */
    public ArrayList<InnerTabModel> tabList;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Uses the activity's fragment manager, so the replaced content sits in the activity's
        // fragmentContainer, not inside this fragment's own view.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // A stored role leads to the member list; no role leads to the office list, matching the
        // single office-staff tab given below when the role is null.
        Fragment fragment = (LocalData.getUserRole(getActivity()) != null) ? new OfficeMembersFragment() : new MyOfficesFragment();
        fragment.setArguments(fragment.getArguments());
        // commit() schedules the replacement to run later rather than performing it immediately.
        fragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_community, container, false);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        CoordinatorLayout actionView = getActivity().findViewById(R.id.actionView);
        RelativeLayout rootView           = view.findViewById(R.id.rootView);
        RelativeLayout noInternetView     = view.findViewById(R.id.noInternetView);

        viewPager       = view.findViewById(R.id.viewPager);
        pageIndicator   = view.findViewById(R.id.pageIndicator);

        ((UserActivity)getActivity()).setAddButtonVisibility();

        tabList = new ArrayList<>();

        // The arrays are read side by side: index i in each describes one tab, and the loop runs
        // over titles.length, so the other arrays must be at least that long.
        int[] ids, animatedIcons, icons;
        String[] titles;
        boolean[] selected;

        // No role gives one tab, "admin" eight, and any other role seven. Events, the notice board,
        // polls, the office directory and local services (ids 1 to 3, 5 and 7) come with every
        // stored role.
        if (LocalData.getUserRole(getActivity()) == null)
        {
            ids             = new int[]{ 0 };
            animatedIcons   = new int[]{ R.drawable.my_members_avd };
            icons           = new int[]{ R.drawable.my_members_default };
            titles          = new String[]{ getString(R.string.office_staff_text) };
            selected        = new boolean[]{ true, false, false, false, false, false };
        }
        else if (LocalData.getUserRole(getActivity()).equals("admin"))
        {
            // Only admins get id 4, the daily-help tab with the local-staff icons.
            ids             = new int[]{ 0, 1, 2, 3, 4, 5, 6, 7 };
            animatedIcons   = new int[]{ R.drawable.my_members_avd, R.drawable.events_avd, R.drawable.notice_board_avd, R.drawable.polls_avd, R.drawable.local_staff_avd, R.drawable.office_directory_avd, R.drawable.office_avd, R.drawable.local_services_avd };
            icons           = new int[]{ R.drawable.my_members_default, R.drawable.events_default, R.drawable.notice_board_default, R.drawable.polls_default, R.drawable.local_staff_default, R.drawable.building_icon, R.drawable.office_default, R.drawable.local_services_default };
            titles          = new String[]{ getString(R.string.office_staff_text), getString(R.string.events_text), getString(R.string.notice_board_text), getString(R.string.polls_text), getString(R.string.my_daily_help), getString(R.string.office_directory_text), getString(R.string.my_offices), getString(R.string.local_services_text)};
            selected        = new boolean[]{ true, false, false, false, false, false, false, false };
        }
        else
        {
            // Skipping id 4 means a tab's id is not its position: here position 4 holds id 5, the
            // office directory, so code must use innerTabModel.id, not the page index.
            ids             = new int[]{ 0, 1, 2, 3, 5, 6, 7 };
            animatedIcons   = new int[]{ R.drawable.my_members_avd, R.drawable.events_avd, R.drawable.notice_board_avd, R.drawable.polls_avd, R.drawable.office_directory_avd, R.drawable.office_avd, R.drawable.local_services_avd };
            icons           = new int[]{ R.drawable.my_members_default, R.drawable.events_default, R.drawable.notice_board_default, R.drawable.polls_default, R.drawable.building_icon, R.drawable.office_default, R.drawable.local_services_default };
            titles          = new String[]{ getString(R.string.office_staff_text), getString(R.string.events_text), getString(R.string.notice_board_text), getString(R.string.polls_text), getString(R.string.office_directory_text), getString(R.string.my_offices), getString(R.string.local_services_text)};
            // Only the first tab starts selected in every branch.
            selected        = new boolean[]{ true, false, false, false, false, false, false };
        }

        for (int i=0; i < titles.length; i++)
        {
            InnerTabModel innerTabModel = new InnerTabModel();
            innerTabModel.id = ids[i];
            innerTabModel.tabAnimationImage = animatedIcons[i];
            innerTabModel.tabImage = icons[i];
            innerTabModel.tabTitle = titles[i];
            innerTabModel.selected = selected[i];
            tabList.add(innerTabModel);
        }

        // The adapter receives both this fragment and its activity along with the tab list.
        adapter = new CircleIndicatorTabAdapter(this, getActivity(), tabList);

        viewPager.setAdapter(adapter);

        // Called after setAdapter so the indicator can take its page count from the pager's
        // adapter.
        pageIndicator.setViewPager(viewPager);

        return view;
    }
}
