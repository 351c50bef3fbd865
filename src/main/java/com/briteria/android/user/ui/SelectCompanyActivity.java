/*
 * Shows the office entries passed in the launching intent's "list" extra and lets the user pick
 * one. The picked entry's company, society, role, feature flags, location and branding values are
 * copied into local preferences. The entry itself is then returned as the "title" extra with
 * RESULT_OK. The cancel button returns RESULT_CANCELED and stores nothing. onCreate creates the
 * analytics instance before initView binds the views, because the click handler logs through it.
 */
package com.briteria.android.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.RecyclerItemClickListener;
import com.briteria.android.user.adapter.SelectOfficeAdapter;
import com.briteria.android.user.model.EmployeeModel;

import java.util.ArrayList;

public class SelectCompanyActivity extends AppCompatActivity {

    /**
     * Its officeList is read back on every click, so the adapter's list, not companyList, decides
     * which entry a position refers to.
     */
    public SelectOfficeAdapter recyclerAdapter;
    public RecyclerView recycleView;
    public ArrayList<EmployeeModel> companyList;
    public FloatingActionButton fabCancel;
    public TextView textTitle;
    /**
     * Created in onCreate before initView runs, since the row click handler passes it to
     * HelperMethod.setAnalyticsLog.
     */
    public FirebaseAnalytics analytics;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_company);
        // Any exception during setup is printed and swallowed, so the activity stays open with
        // whatever was bound before the failure.
        try {
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
            }
            analytics = FirebaseAnalytics.getInstance(this);


            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initView() {


        CoordinatorLayout actionView = findViewById(R.id.actionView);
        RelativeLayout rootView = findViewById(R.id.rootView);
        RelativeLayout noInternetorView = findViewById(R.id.noInternetView);

        recycleView = findViewById(R.id.recycleView);
        fabCancel = findViewById(R.id.fabCancel);
        textTitle = findViewById(R.id.textTitle);


        // The null check comes first so equalsIgnoreCase is never called on a missing extra. Any
        // value other than "home" (in any case) leaves the title the layout defines.
        if (getIntent().getStringExtra("from") != null){
            if(getIntent().getStringExtra("from").equalsIgnoreCase("home")){
                textTitle.setText(getString(R.string.select_office));
            }
        }
        try {
            recycleView.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext());
            recycleView.setLayoutManager(linearLayoutManager);
            // The cast is unchecked. If this block throws, the exception is printed and the click
            // and cancel listeners below are still attached.
            companyList = (ArrayList<EmployeeModel>) getIntent().getSerializableExtra("list");
            recyclerAdapter = new SelectOfficeAdapter(getBaseContext(), companyList);
            recycleView.setAdapter(recyclerAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clicks are detected by a touch listener on the RecyclerView, which reports the tapped
        // adapter position.
        recycleView.addOnItemTouchListener(new RecyclerItemClickListener(getBaseContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Re-reading the adapter's list keeps position aligned with the rows actually
                // shown.
                companyList = recyclerAdapter.officeList;
                HelperMethod.setAnalyticsLog(analytics,"button","select_office",companyList.get(position).getCompanyId());
                // Only the tapped entry is flagged. The activity finishes right after, so this
                // refresh is the last visible change.
                companyList.get(position).isSelected = true;
                recyclerAdapter.officeList = companyList;
                recyclerAdapter.notifyDataSetChanged();

                // All of the picked entry's values are written before setResult and finish, so the
                // caller can read them as soon as the result arrives.
                LocalData.setCompanyId(getBaseContext(), companyList.get(position).getCompanyId());
                LocalData.setCompanyName(getBaseContext(), companyList.get(position).getCompanyName());
                // Society id and name go straight into default shared preferences under the keys
                // "society_id" and "society_name".
                PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putString("society_id", companyList.get(position).getSocietyId()).putString("society_name", companyList.get(position).getSocietyName()).apply();
                LocalData.setUserRole(getBaseContext(), companyList.get(position).getUserType());
                // Only the exact string "1" counts as on. For example, "1" stores 1, while null,
                // "0" or "true" store 0. The boolean flags below follow the same rule.
                LocalData.setDefaultCamera(getBaseContext(), companyList.get(position).getDefaultCamera() != null && companyList.get(position).getDefaultCamera().equals("1") ? 1 : 0);
                LocalData.setNDARequired(getBaseContext(), companyList.get(position).getNDARequired() != null && companyList.get(position).getNDARequired().equals("1"));
                LocalData.setPrintRequired(getBaseContext(), companyList.get(position).getPrintRequired() != null && companyList.get(position).getPrintRequired().equals("1"));
                LocalData.setHardwareDeployed(getBaseContext(), companyList.get(position).getHardwareDeployed() != null && companyList.get(position).getHardwareDeployed().equals("1"));
                LocalData.setVisitorTypes(getBaseContext(), companyList.get(position).getVisitorTypes());
                LocalData.setCompanyLogo(getBaseContext(), companyList.get(position).getCompanyLogo());
                // LocalData has no latitude setter; the pref LocalData.getLatitude reads is written
                // directly, as the login screen does.
                PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putString("latitude", companyList.get(position).getLatitude()).apply();
                LocalData.setLongitude(getBaseContext(), companyList.get(position).getLongitude());
                LocalData.setNavigationLink(getBaseContext(), companyList.get(position).getMapLink());
                LocalData.setCompanyAddress(getBaseContext(), companyList.get(position).getCompanyAddress());
                // A null, empty or non-numeric value stores 0.
                LocalData.setFrontCameraPos(getBaseContext(), companyList.get(position).getFrontCameraPos());
                LocalData.setCompanyPromoText(getBaseContext(), companyList.get(position).getCompanyPromoText());
                LocalData.setFeedbackRequired(getBaseContext(), companyList.get(position).getFeedbackRequired()!=null && companyList.get(position).getFeedbackRequired().equals("1"));
                // The whole selected entry, not just its name, is returned under the "title" key.
                Intent intent = new Intent().putExtra("title", companyList.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        }));

        // Cancelling writes nothing to local storage and returns no data.
        fabCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();

            }
        });

    }

}
