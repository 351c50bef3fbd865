/*
 * Loads the office list from a remote GET request and shows it in a searchable RecyclerView backed
 * by officeList, which the adapter shares. When the screen is started with a "visitorDetails"
 * extra, the Next button copies the selected office into that visitor and moves check-in on. It
 * goes to the whom-to-meet screen, the NDA screen, or starts CheckInService. Without the extra,
 * the Next button is hidden and the screen titled "Offices". Responses and failures go to
 * listeners given this activity. No connection, or a call to handleErrors, swaps in the
 * no-internet view with a RETRY Snackbar that calls callGetOffices again.
 */
package com.briteria.android.receptionist.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.VolleySingleton;
import com.briteria.android.receptionist.adapter.OfficeSelectionAdapter;
import com.briteria.android.receptionist.model.SelectOfficeModel;
import com.briteria.android.user.model.VisitorPersonModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VisitorToOfficeActivity extends AppCompatActivity implements View.OnClickListener {

    public HelperMethod helperMethod;
    public ArrayList<SelectOfficeModel> officeList;
    public CoordinatorLayout actionView;
    public RelativeLayout rootView, noInternetView;
    public RecyclerView recyclerView;
    public TextView textMessage;
    public OfficeSelectionAdapter adapter;
    public Button buttonNext;
    public VisitorPersonModel visitorDetails;

    public ActionBar actionBar;

    public final void callGetOffices() {
        // The views are reset to the content state first, so a retry from the error view shows the
        // list area again.
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        // When offline, no request is queued. handleErrors gets the tag "ToOffice" so that RETRY
        // re-runs this method.
        if (!HelperMethod.isConnected(getBaseContext())) {
            handleErrors("No internet connection", "ToOffice");
            return;
        }

        StringRequest request = new StringRequest(Request.Method.GET,
                "https://officeapi.example/v1/get/offices/list", new VisitorToOfficeActivityOfficeListListener(this)
                , new VisitorToOfficeActivityErrorListener(this)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", LocalData.getAuthToken(getBaseContext()));
                headers.put("Accept", "application/json");
                headers.put("companyuid", LocalData.getCompanyId(getBaseContext()));
                headers.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                headers.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                headers.put("device_type", "android");
                return headers;
            }
        };
        helperMethod.hideProgressDialog();
        helperMethod.showProgressDialog(this, "Please wait...", false);
        // Caching is off, so every call, including a retry, goes to the network.
        request.setShouldCache(false);
        // Any pending request under the tag "select_office" is cancelled before a new one is
        // queued under the same tag, so repeated retries leave at most one office request in the
        // queue.
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("select_office");
        // The timeout is 30000 ms with 1 retry and backoff 1.0. The retry's timeout grows to 30000
        // + 30000 × 1.0 = 60000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000, 1, 1.0f));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request, "select_office");
    }


    /**
     * api picks what RETRY re-runs. Only "ToOffice" is matched, so any other tag gives a RETRY
     * button that makes no call.
     */
    public final void handleErrors(String snakbarText, final String api) {
        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);
        // LENGTH_INDEFINITE keeps the Snackbar up until its action is used or it is dismissed.
        Snackbar snackbar = Snackbar.make(actionView, snakbarText, Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (api) {
                                    case "ToOffice":
                                        callGetOffices();
                                        break;
                                }
                            }
                        });

        snackbar.setActionTextColor(Color.YELLOW);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.BLACK);
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();

    }

    public final void initView() {
        // helperMethod must exist before callGetOffices runs at the end of this method, since that
        // call shows a progress dialog through it.
        helperMethod = new HelperMethod();
        actionView = findViewById(R.id.actionView);
        ScrollView scrollView = findViewById(R.id.scrollView);
        rootView = findViewById(R.id.rootView);
        noInternetView = findViewById(R.id.noInternetView);
        recyclerView = findViewById(R.id.recyclerView);
        textMessage = findViewById(R.id.textMessage);
        buttonNext = findViewById(R.id.buttonNext);

        // The presence of the extra picks the mode. With it, Next drives check-in. Without it, the
        // screen only lists offices.
        if (getIntent().getSerializableExtra("visitorDetails") != null) {
            visitorDetails = (VisitorPersonModel) getIntent().getSerializableExtra("visitorDetails");
            buttonNext.setOnClickListener(this);
        } else {
            buttonNext.setVisibility(View.GONE);
            // actionBar is the one stored in onCreate before initView is called.
            actionBar.setTitle("Offices");
        }
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives this same list, so rows added to officeList appear after
        // notifyDataSetChanged.
        officeList = new ArrayList<>();
        adapter = new OfficeSelectionAdapter(this, officeList);
        recyclerView.setAdapter(adapter);
        callGetOffices();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_view, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.search_by_name_number));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                HelperMethod.hideKeyboard(VisitorToOfficeActivity.this);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering is a case-insensitive substring match on flat number or office name.
                // For example, "12" keeps an office with flat "B-12". An empty query restores
                // every office.
                ArrayList<SelectOfficeModel> filteredList = new ArrayList<>();
                if (newText.length() == 0) {
                    filteredList.addAll(officeList);
                } else {
                    for (SelectOfficeModel searchPerson : officeList) {
                        if (searchPerson.getFlatNumber().toLowerCase().contains(newText.toLowerCase())
                                || searchPerson.getOfficeName().toLowerCase().contains(newText.toLowerCase())) {
                            filteredList.add(searchPerson);
                        }
                    }
                }
                // Only the adapter's list is replaced. officeList stays complete, so selectOffice
                // and Next still see every office, including hidden ones.
                adapter.setOfficeList(filteredList);
                adapter.notifyDataSetChanged();
                return false;
            }
        });


        return true;
    }

    public void selectOffice(String officeId) {
        // Every entry whose id equals officeId is marked and all others are cleared, so with
        // unique ids exactly one office stays selected.
        for (SelectOfficeModel selectOfficeModel : officeList) {
            selectOfficeModel.setSelected(selectOfficeModel.getOfficeId().equals(officeId));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_to_office);
        try {
            // actionBar is stored before initView because initView may set its title.
            actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonNext:
                boolean isSelected = false;
                // The first selected office supplies the office id and company uid written into
                // visitorDetails.
                for (SelectOfficeModel selectOfficeModel : officeList) {
                    if (selectOfficeModel.isSelected()) {
                        isSelected = true;
                        visitorDetails.setOfficeId(selectOfficeModel.getOfficeId());
                        visitorDetails.setCompanyUId(selectOfficeModel.getCompanyUid());
                        break;
                    }
                }
                if (isSelected) {
                    if (visitorDetails.getVisitorRules().isWhomToMeet()) {
                        // When choosing a person is required, the visitor moves on to
                        // VisitorWhomToMeetActivity. Otherwise the rule's default person is set as
                        // inviter, and the flow goes to the NDA screen if LocalData requires one,
                        // or straight to CheckInService.
                        if (visitorDetails.getVisitorRules().isSelectPersonRequired()) {
                            startActivity(new Intent(getBaseContext(), VisitorWhomToMeetActivity.class)
                                    .putExtra("visitorDetails", visitorDetails));
                        } else {
                            visitorDetails.setInvitedBy(visitorDetails.getVisitorRules().getDefaultWhomToMeet());
                            if (LocalData.getNDARequired(getBaseContext())) {
                                startActivity(new Intent(getBaseContext(), NDAActivity.class)
                                        .putExtra("visitorDetails", visitorDetails));
                            } else {
                                startService(new Intent(getBaseContext(), CheckInService.class)
                                        .putExtra("visitorDetails", visitorDetails));
                                // A progress dialog is shown while CheckInService handles the
                                // visitor.
                                helperMethod.showProgressDialog(this, "Please wait", false);
                            }
                        }
                    }
                } else {
                    // If no office is marked, the visitor is left unchanged and a toast asks for a
                    // selection.
                    HelperMethod.showToast(getBaseContext(), "Please select office", true);
                }
                break;
        }
    }
}
