/*
 * Sets up the notice board screen: it inflates its layout, attaches a vertical RecyclerView to a
 * TestAdapter built from the activity alone, and adds a pull-to-refresh gesture. No data is loaded
 * here; refreshing only stops the spinner.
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

public class NoticeBoardFragment extends Fragment {
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeView;
    public TestAdapter recyclerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice_board, container, false);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        //Init variables
        CoordinatorLayout actionView = (CoordinatorLayout) getActivity().findViewById(R.id.actionView);
        RelativeLayout rootView = (RelativeLayout) view.findViewById(R.id.rootView);
        RelativeLayout noInternetView = (RelativeLayout) view.findViewById(R.id.noInternetView);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        swipeView = (SwipeRefreshLayout) view.findViewById(R.id.swipeView);
        swipeView.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        ((UserActivity)getActivity()).setAddButtonVisibility();
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        ArrayList<String> list = new ArrayList<>();
        // The adapter gets only the activity; the list built on the line above is not passed to
        // it.
        recyclerAdapter = new TestAdapter(getActivity());
        recyclerView.setAdapter(recyclerAdapter);

        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull stops the spinner straight away, without reloading anything.
                swipeView.setRefreshing(false);
            }
        });

        return view;
    }
}
