/*
 * Shows the employees of one office and, in the check-in flow, records the chosen host on the
 * visitor. onCreate calls initView, which reads the intent, builds the adapter around employeeList
 * and then calls callGetEmployees. A successful response replaces employeeList and hands the same
 * list to the adapter. selectHost and onClick both read the isSelected flags on that shared list,
 * so what the rows show and what Next submits stay in step. Network failures go through
 * handleErrors, whose snackbar retry calls callGetEmployees again.
 */
package com.briteria.android.receptionist.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.VolleySingleton;
import com.briteria.android.receptionist.adapter.WhomToMeetSelectionAdapter;
import com.briteria.android.receptionist.model.EmployeeModel;
import com.briteria.android.receptionist.response.EmployeeListResponse;
import com.briteria.android.user.model.VisitorPersonModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the employees of one office. When started with a "visitorDetails" extra, it is the
 * check-in step where the visitor's host is picked, and Next goes on to the NDA or straight to
 * check-in. Without it, the office comes from the "officeId" extra and the list can only be
 * browsed: Next is hidden.
 */
public class VisitorWhomToMeetActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Owns the progress dialog; callGetEmployees shows it before sending and both Volley callbacks
     * hide it.
     */
    public HelperMethod helperMethod;
    /**
     * The same list object the adapter holds; each successful fetch replaces it here and in the
     * adapter together.
     */
    public ArrayList<EmployeeModel> employeeList;
    public CoordinatorLayout actionView;
    /**
     * One of these two is visible at a time: callGetEmployees shows rootView, and handleErrors
     * shows noInternetView.
     */
    public RelativeLayout rootView, noInternetView;
    public RecyclerView recyclerView;
    public TextView textMessage;
    public WhomToMeetSelectionAdapter adapter;
    public Button buttonNext;
    /**
     * Null in browse mode; onClick writes to it, which is why the Next listener is only set when
     * it is present.
     */
    public VisitorPersonModel visitorDetails;
    public String officeId;

    /**
     * Fetches the employees of officeId. Shows the content view again before each fetch, so a
     * retry clears the error state. Offline, it goes straight to the error view.
     */
    public final void callGetEmployees() {
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        if (!HelperMethod.isConnected(getBaseContext())) {
            handleErrors("No internet connection", "WhomToMeet");
            return;
        }

        StringRequest request = new StringRequest(Request.Method.GET,
                "https://officeapi.example/v1/get/office/employees/list?office_id=" + officeId, response -> {
            helperMethod.hideProgressDialog();
            Log.e("getEmployeesResponse ", response);
            try {
                // An exception here, such as a missing message on a failed response, is only
                // printed; the list and views keep their previous state.
                EmployeeListResponse employeeListResponse = new Gson().fromJson(response, EmployeeListResponse.class);
                if (employeeListResponse.isStatus()) {
                    textMessage.setVisibility(View.GONE);
                    employeeList = employeeListResponse.getEmployeeList();
                    // The adapter gets the very list object, so isSelected flags set later on
                    // employeeList appear in its rows.
                    adapter.employeeList = employeeList;
                    adapter.notifyDataSetChanged();
                    // Next appears only in the check-in step.
                    buttonNext.setVisibility(visitorDetails == null ? View.GONE : View.VISIBLE);
                } else {
                    // Next is hidden on any refused fetch, even when an earlier fetch had filled
                    // the list.
                    buttonNext.setVisibility(View.GONE);
                    // This exact message is shown inline; any other failure is a toast.
                    if (employeeListResponse.getMessage().equals("No record found")) {
                        textMessage.setText(employeeListResponse.getMessage());
                        textMessage.setVisibility(View.VISIBLE);
                    } else {
                        textMessage.setVisibility(View.GONE);
                        HelperMethod.showToast(getBaseContext(), employeeListResponse.getMessage(), true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            textMessage.setVisibility(View.GONE);
            buttonNext.setVisibility(View.GONE);
            helperMethod.hideProgressDialog();
            // Only a timeout or a lost connection switches to the error view with a retry; any
            // other error only shows a toast and leaves rootView showing, with no retry.
            if (error instanceof TimeoutError) {
                handleErrors("Connection timeout", "WhomToMeet");
            } else if (error instanceof NoConnectionError) {
                handleErrors("No internet connection", "WhomToMeet");
            } else {
                HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built when Volley sends the request, so they carry the token and ids
                // stored at that moment.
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
        // Hiding first keeps a dialog left by an earlier call from staying open under the new one.
        helperMethod.hideProgressDialog();
        helperMethod.showProgressDialog(this, "Please wait...", false);
        // No caching, so a retry always reaches the server.
        request.setShouldCache(false);
        // Earlier pending requests under the same tag are cancelled, so a late answer to an older
        // fetch cannot overwrite this one.
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("whom_to_meet");
        // A 30 s timeout with one retry and a backoff of 1.0: the retry's timeout grows to 60 s,
        // so a TimeoutError can arrive after about 90 s.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request, "whom_to_meet");
    }

    /**
     * Swaps to the no-internet view and shows a snackbar that stays until acted on. Only the
     * "WhomToMeet" key retries.
     */
    public final void handleErrors(String snakbarText, final String api) {
        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);
        Snackbar snackbar = Snackbar.make(actionView, snakbarText, Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", view -> {
                    if (api.equals("WhomToMeet")) {
                        callGetEmployees();
                    }
                });
        // The snackbar's own text view is found by the Material id to recolour it for the black
        // background.
        snackbar.setActionTextColor(Color.YELLOW);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.BLACK);
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Has to run after setContentView, since every findViewById here needs the inflated layout.
     */
    public final void initView() {
        helperMethod = new HelperMethod();
        actionView = findViewById(R.id.actionView);
        rootView = findViewById(R.id.rootView);
        noInternetView = findViewById(R.id.noInternetView);
        recyclerView = findViewById(R.id.recyclerView);
        textMessage = findViewById(R.id.textMessage);
        buttonNext = findViewById(R.id.buttonNext);

        // With "visitorDetails" the office is the one the visitor chose; otherwise it is the
        // browsed office.
        if (getIntent().getSerializableExtra("visitorDetails") != null) {
            visitorDetails = (VisitorPersonModel) getIntent().getSerializableExtra("visitorDetails");
            officeId = visitorDetails.officeId;
            // In browse mode Next gets no listener and also stays hidden.
            buttonNext.setOnClickListener(this);
        } else {
            officeId = getIntent().getStringExtra("officeId");
        }
        // Next stays hidden until a successful fetch decides its visibility.
        buttonNext.setVisibility(View.GONE);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        // An empty list lets the adapter be built before any response arrives.
        employeeList = new ArrayList<>();
        adapter = new WhomToMeetSelectionAdapter(this, employeeList);
        recyclerView.setAdapter(adapter);
        // The fetch comes last, because its response writes into the adapter built above.
        callGetEmployees();
    }

    /**
     * Marks only employees whose id equals hostId and clears all the others.
     */
    public void selectHost(String hostId) {
        // Keeps at most one host per id. For ids "5", "7", "9" and hostId "7", only the second row
        // is marked; an unknown hostId clears all rows, and Next then shows its toast.
        for (EmployeeModel employeeModel : employeeList) {
            employeeModel.isSelected = employeeModel.getId().equals(hostId);
        }
        // A full refresh, because any row may have changed its flag.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_whom_to_meet);
        // Any exception while building the screen is only printed, and the screen stays as far as
        // it got.
        try {
            ActionBar actionBar = getSupportActionBar();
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
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonNext:
                // If no employee is marked, visitorDetails is left unchanged and only the toast
                // below is shown.
                boolean isSelected = false;
                // The first selected employee becomes the visitor's host.
                for (EmployeeModel employeeModel : employeeList) {
                    if (employeeModel.isSelected) {
                        isSelected = true;
                        // The employee's id is stored as the visitor's inviter before it is passed
                        // on to the next step.
                        visitorDetails.setInvitedBy(employeeModel.getId());
                        break;
                    }
                }
                if (isSelected) {
                    // Then on to the NDA, or straight to check-in, as after the office step.
                    if (LocalData.getNDARequired(getBaseContext())) {
                        startActivity(new Intent(getBaseContext(), NDAActivity.class)
                                .putExtra("visitorDetails", visitorDetails));
                    } else {
                        startService(new Intent(getBaseContext(), CheckInService.class)
                                .putExtra("visitorDetails", visitorDetails));
                        // The check-in result reaches the screen that registered for it, which
                        // leaves this flow, so the dialog is not dismissed here.
                        helperMethod.showProgressDialog(this, "Please wait", false);
                    }
                } else {
                    HelperMethod.showToast(getBaseContext(), "Please select whom to meet", true);
                }
                break;
        }
    }
}
