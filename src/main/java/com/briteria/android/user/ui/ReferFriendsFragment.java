/*
 * Shows a grid of apps that can share plain text, so the user can send a referral.
 * getActionableAppList asks the package manager for activities that handle ACTION_SEND with type
 * text/plain, sorts them by display label, and passes the list to ReferFriendsAdapter along with
 * this fragment and its activity. onCreateView shows referSubject as the hint text. The host must
 * be a UserActivity, because onCreateView casts it to call setAddButtonVisibility.
 */
package com.briteria.android.user.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.briteria.android.R;
import com.briteria.android.user.UserActivity;
import com.briteria.android.user.adapter.ReferFriendsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReferFriendsFragment extends Fragment {

    public RecyclerView recycleView;
    public TextView textHint;
    public ReferFriendsAdapter recyclerAdapter;

    public String downloadLink = "https://api.example/mobile/web/download";
    public String referSubject = "Download Overview app for total security within your gated premises.";


    /**
     * Needs the fragment to be attached, since it reads the package manager through getActivity();
     * onCreateView calls it at that point. An empty result gives an empty grid.
     */
    public final ArrayList<ResolveInfo> getActionableAppList() {

        PackageManager pm = getActivity().getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND, null);
        sendIntent.setType("text/plain");
        List<ResolveInfo> resInfoList = pm.queryIntentActivities(sendIntent, 0);
        // DisplayNameComparator loads each activity's label and sorts the apps alphabetically by
        // it.
        Collections.sort(resInfoList, new ResolveInfo.DisplayNameComparator(pm));
        return (ArrayList<ResolveInfo>) resInfoList;
    }


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public ReferFriendsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_refer_friend, container, false);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        CoordinatorLayout actionView = getActivity().findViewById(R.id.actionView);
        RelativeLayout rootView = view.findViewById(R.id.rootView);
        RelativeLayout noInternetView = view.findViewById(R.id.noInternetView);

        ((UserActivity) getActivity()).setAddButtonVisibility();
        recycleView = view.findViewById(R.id.recycleView);
        textHint = view.findViewById(R.id.textHint);

        // The hint shown above the grid is the referSubject text.
        textHint.setText(referSubject);
        recycleView.setHasFixedSize(true);

        // Three apps per row; for example, seven matching apps fill rows of 3, 3 and 1. The
        // variable is typed as LinearLayoutManager because GridLayoutManager extends it.
        LinearLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        // Vertical orientation adds rows downward and scrolls up and down.
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recycleView.setLayoutManager(layoutManager);

        // The app list is queried once each time the view is created, so apps installed later
        // appear only after the view is rebuilt.
        recyclerAdapter = new ReferFriendsAdapter(ReferFriendsFragment.this,getActivity(), getActionableAppList());
        recycleView.setAdapter(recyclerAdapter);

        return view;
    }
}
