/*
 * Builds the polls screen: it inflates the layout, gives a vertical RecyclerView a TestAdapter
 * built from the host activity, and adds a pull-to-refresh control whose listener only turns its
 * spinner off. The host must be a UserActivity, because onCreateView casts it to call
 * setAddButtonVisibility.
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

public class PollsFragment extends Fragment {

    public RecyclerView recyclerView;
    public TestAdapter recyclerAdapter;
    public SwipeRefreshLayout swipeView;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after a
     * configuration change or process death. Any arguments would have to come through a Bundle
     * instead.
     */
    public PollsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_polls, container, false);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        CoordinatorLayout actionView = getActivity().findViewById(R.id.actionView);
        RelativeLayout rootView = view.findViewById(R.id.rootView);
        RelativeLayout noInternetView = view.findViewById(R.id.noInternetView);

        recyclerView = view.findViewById(R.id.recyclerView);

        //Refresh layout
        swipeView = view.findViewById(R.id.swipeView);
        // Tints the refresh spinner with the app's accent colour.
        swipeView.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        ((UserActivity)getActivity()).setAddButtonVisibility();
        // Tells the RecyclerView that adapter changes won't change its own size, so it can skip a
        // full layout pass when items change.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        new ArrayList<>();

        // The adapter gets the host activity as its Context.
        recyclerAdapter = new TestAdapter(getActivity());
        recyclerView.setAdapter(recyclerAdapter);

        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // SwipeRefreshLayout keeps animating until setRefreshing(false) is called, so a
                // pull shows the spinner only briefly.
                swipeView.setRefreshing(false);
            }
        });
        return view;
    }
}
