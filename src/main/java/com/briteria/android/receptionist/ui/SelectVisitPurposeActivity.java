/*
 * Shows the visitor types saved in LocalData as a vertical list and hands them to a
 * VisitorTypeSelectionAdapter built with this activity. The saved value is one comma-separated
 * string that is split into the array the adapter displays. The action-bar up arrow goes back.
 */
package com.briteria.android.receptionist.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briteria.android.R;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.receptionist.adapter.VisitorTypeSelectionAdapter;

public class SelectVisitPurposeActivity extends AppCompatActivity {


    public String[] visitorTypes;
    public VisitorTypeSelectionAdapter adapter;
    public RecyclerView recyclerView;

    public final void initView() {
        CoordinatorLayout actionView = findViewById(R.id.actionView);
        RelativeLayout rootView = findViewById(R.id.rootView);
        RelativeLayout noInternetView = findViewById(R.id.noInternetView);
        recyclerView = findViewById(R.id.recyclerView);
        // setHasFixedSize tells the RecyclerView that item changes do not change its own size.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
        recyclerView.setLayoutManager(layoutManager);

        // The string is split on commas with no trimming, so "Guest, Vendor" gives "Guest" and "
        // Vendor". An empty string gives a single empty entry rather than an empty array.
        visitorTypes = LocalData.getVisitorTypes(getBaseContext()).split(",");
        adapter = new VisitorTypeSelectionAdapter(this, visitorTypes);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_visit_purpose);
        // Setup errors are printed and swallowed, which can leave the list empty instead of
        // crashing the screen.
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the up arrow enabled in onCreate. Other items fall through to the
        // default handling.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
