/*
 * Shows a vertical RecyclerView list backed by TestAdapter inside a pull-to-refresh layout.
 * onCreateView finds the views, tints the refresh spinner and sets a LinearLayoutManager before
 * attaching the adapter. The refresh listener only turns the spinner off again, so a pull reloads
 * nothing.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.briteria.android.R;
import com.briteria.android.user.UserActivity;
import com.briteria.android.user.adapter.TestAdapter;

import java.util.ArrayList;

public class EventsFragment extends Fragment
{
    public RecyclerView recyclerView;

    public SwipeRefreshLayout swipeView;
    /**
     * Created from the activity alone; no item list is passed to it here.
     */
    public TestAdapter recyclerAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_events, container, false);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        CoordinatorLayout actionView = getActivity().findViewById(R.id.actionView);
        RelativeLayout rootView           = view.findViewById(R.id.rootView);
        RelativeLayout noInternetView     = view.findViewById(R.id.noInternetView);

        recyclerView   = view.findViewById(R.id.recyclerView);
        swipeView      = view.findViewById(R.id.swipeView);

        // Colours the pull-to-refresh spinner with the app's accent colour.
        swipeView.setColorSchemeColors(getResources().getColor(R.color.colorAccent));

        ((UserActivity)getActivity()).setAddButtonVisibility();

        // use a linear layout manager
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mgr = new LinearLayoutManager(getActivity());
        // A LinearLayoutManager lays rows out in a single vertical column.
        recyclerView.setLayoutManager(mgr);

        ArrayList listItems = new ArrayList();
        recyclerAdapter = new TestAdapter(getActivity());
        recyclerView.setAdapter(recyclerAdapter);

        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Stops the spinner as soon as it starts.
                swipeView.setRefreshing(false);
            }
        });

        return view;
    }
}
