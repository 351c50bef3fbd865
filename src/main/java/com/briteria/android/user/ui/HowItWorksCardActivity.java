/*
 * Shows how-it-works steps as a horizontal pager that settles on one card at a time, with a circle
 * page indicator and a title that also closes the screen. onCreate reads the title string and a
 * serialized ArrayList of HIWModel from the intent extras and hands the list to
 * HowItWorksCardAdapter. The indicator follows the snapped card because it shares the same snap
 * helper.
 */
package com.briteria.android.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.briteria.android.R;
import com.briteria.android.healpers.recyclerpageindicator.CircleIndicator;
import com.briteria.android.user.adapter.HowItWorksCardAdapter;
import com.briteria.android.user.model.HIWModel;

import java.util.ArrayList;

public class HowItWorksCardActivity extends AppCompatActivity {
    public RecyclerView recyclerView;
    public HowItWorksCardAdapter recyclerAdapter;
    public CircleIndicator pageIndicator;
    public ArrayList<HIWModel> steps;
    public TextView textCancel;

    public HowItWorksCardActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_it_works_card);
        FirebaseAnalytics.getInstance(this);
        FirebaseAnalytics.getInstance(getBaseContext());

        CoordinatorLayout coordinatorLayout = findViewById(R.id.actionView);
        RelativeLayout rootView = findViewById(R.id.rootView);
        RelativeLayout noInternetView = findViewById(R.id.noInternetView);

        recyclerView = findViewById(R.id.recyclerView);
        pageIndicator = findViewById(R.id.pageIndicator);
        textCancel = findViewById(R.id.textCancel);

        textCancel.setText(getIntent().getStringExtra("title"));
        // Unchecked cast: the steps extra must hold an ArrayList of HIWModel; a missing extra
        // gives null, which goes straight to the adapter.
        steps = (ArrayList<HIWModel>) getIntent().getSerializableExtra("steps");

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager
                (getBaseContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // PagerSnapHelper stops scrolling on a single card per fling; passing this same instance
        // to pageIndicator keeps its dot in step with that card.
        SnapHelper linearSnapHelper = new PagerSnapHelper();
        linearSnapHelper.attachToRecyclerView(recyclerView);
        recyclerAdapter = new HowItWorksCardAdapter(HowItWorksCardActivity.this, steps);
        recyclerView.setAdapter(recyclerAdapter);
        pageIndicator.setRecyclerView(recyclerView, linearSnapHelper);

        // Tapping the title text acts like the back button.
        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
