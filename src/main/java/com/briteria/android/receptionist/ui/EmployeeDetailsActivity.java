/*
 * Shows the details of the visitor passed in the launching intent and posts a check-in request for
 * that visitor. initView reads the serialized model from the "visitorDetails" extra and fills the
 * photo and the bold-captioned labels. The check-in button goes through onClick to callCheckIn,
 * which sends a Volley POST with auth and device headers and the visitor id and type as form
 * fields. A response with a true status restarts the receptionist screen as a fresh task carrying
 * the server message. Network failures route to handleErrors, which swaps the content for the
 * no-internet view and offers a RETRY snackbar that calls callCheckIn again.
 */
package com.briteria.android.receptionist.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.VolleySingleton;
import com.briteria.android.receptionist.ReceptionistActivity;
import com.briteria.android.user.model.VisitorPersonModel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fields are public and are all assigned in initView, except actionBar, which is set in onCreate;
 * visitorDetails is later read by the request's getParams.
 */
public class EmployeeDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    public HelperMethod helperMethod;
    public ActionBar actionBar;
    public CircleImageView imageView;
    public TextView textName, textGender, textMobile, textRole;
    public Button buttonCheckIn;
    public VisitorPersonModel visitorDetails;
    public CoordinatorLayout actionView;
    public RelativeLayout rootView, noInternetView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_details);
        // Any exception during setup, such as a failed cast of the extra, is only printed, leaving
        // the screen partly filled.
        try {
            actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initView() {

        helperMethod = new HelperMethod();
        actionView = findViewById(R.id.actionView);
        ScrollView scrollView = findViewById(R.id.scrollView);
        rootView = findViewById(R.id.rootView);
        noInternetView = findViewById(R.id.noInternetView);
        imageView = findViewById(R.id.imageView);
        textName = findViewById(R.id.textName);
        textGender = findViewById(R.id.textGender);
        textMobile = findViewById(R.id.textMobile);
        textRole = findViewById(R.id.textRole);
        buttonCheckIn = findViewById(R.id.buttonCheckIn);

        buttonCheckIn.setOnClickListener(this);

        // When the extra is absent, the labels keep their layout text and visitorDetails stays
        // null.
        if (getIntent().getSerializableExtra("visitorDetails") != null) {

            visitorDetails = (VisitorPersonModel) getIntent().getSerializableExtra("visitorDetails");

            // The title is the visitor type passed through HelperMethod.getUpperCaseWord, followed
            // by " Details".
            actionBar.setTitle(HelperMethod.getUpperCaseWord(visitorDetails.getVisitorType())+" Details");

            String imageUrl = visitorDetails.getVisitorImage();
            // The photo is requested only for a non-empty URL; the placeholder shows while loading
            // and on failure, and fit() scales the image to the view's measured size.
            if (imageUrl != null && !imageUrl.isEmpty()) {
                RequestCreator requestCreator = Picasso.get().load(imageUrl);
                requestCreator.placeholder(R.drawable.placeholder);
                requestCreator.error(R.drawable.placeholder);
                requestCreator.fit();
                requestCreator.into(imageView);
            }
            // Each label is a bold caption and a value rendered by Html.fromHtml; a null value is
            // concatenated as the text "null".
            String name = "<b>" + "Name:" + "</b> " + visitorDetails.getVisitorName();

            // An empty gender string later hides the gender label entirely.
            String gender = "";
            if (visitorDetails.getGender() != null && visitorDetails.getGender().length() != 0) {
                gender = "<b>" + "Gender:" + "</b> " + HelperMethod.getUpperCaseWord(visitorDetails.getGender());
            }

            String mobileNumber = "<b>" + "Mobile Number:" + "</b> " + visitorDetails.getMobileNumber();

            // With type "employee" and job "Manager", the role reads the capitalised type followed
            // by " (Manager)"; without a job only the capitalised type is shown.
            String role = "";
            if (visitorDetails.getJob() != null && visitorDetails.getJob().length() != 0) {
                role = "<b>" + "Role:" + "</b> " + HelperMethod.getUpperCaseWord(visitorDetails.getVisitorType()) + " (" + visitorDetails.getJob() + ")";
            } else {
                role = "<b>" + "Role:" + "</b> " + HelperMethod.getUpperCaseWord(visitorDetails.getVisitorType());
            }

            textName.setText(Html.fromHtml(name));
            textGender.setText(Html.fromHtml(gender));
            textGender.setVisibility(gender.length() > 0 ? View.VISIBLE : View.GONE);
            textMobile.setText(Html.fromHtml(mobileNumber));
            textRole.setText(Html.fromHtml(role));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonCheckIn: {
                callCheckIn();
                break;
            }
        }
    }

    /*
     * Call check in on button click
     * */
    public final void callCheckIn() {
        // Restores the normal content before every attempt, so a retry from the error snackbar
        // brings the details back into view.
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        // When offline, no request is built and the retryable error is shown at once.
        if (HelperMethod.isConnected(getBaseContext())) {
            StringRequest request = new StringRequest(Request.Method.POST, "https://visitor-api.example/v1/visitors/checkin",
                    response -> {
                        // The body is expected to be JSON with a boolean "status" and a "message";
                        // a parse failure is only printed, with no feedback on screen.
                        helperMethod.hideProgressDialog();
                        Log.e("response ", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("status")) {
                                setResult(Activity.RESULT_OK);
                                // NEW_TASK with CLEAR_TASK drops the back stack, so back from the
                                // receptionist screen cannot return here.
                                startActivity(new Intent(getBaseContext(), ReceptionistActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                        .putExtra("message", jsonObject.getString("message")));
                            } else {
                                HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), true);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, error -> {
                helperMethod.hideProgressDialog();
                // Only timeouts and missing connections get the retry snackbar; any other error
                // just shows a toast.
                if (error instanceof TimeoutError) {
                    handleErrors("Connection timeout", "GetDetails");
                } else if (error instanceof NoConnectionError) {
                    handleErrors("No internet connection", "GetDetails");
                } else {
                    HelperMethod.showToast(getBaseContext(),"Server unreachable", true);
                }

            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    Map<String, String> param = new HashMap<>();
                    param.put("Authorization", LocalData.getAuthToken(getBaseContext()));
                    param.put("Accept", "application/json");
                    param.put("companyuid", LocalData.getCompanyId(getBaseContext()));
                    param.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                    param.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                    param.put("device_type", "android");
                    return param;
                }

                @Override
                public Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> parmas = new HashMap<>();
                    parmas.put("visitor_id", visitorDetails.getVisitorId());
                    parmas.put("user_type", visitorDetails.getVisitorType());
                    Log.e("Params ", parmas.toString());
                    return parmas;
                }

            };
            // Hides any dialog still showing before opening a new one, so repeated taps do not
            // stack dialogs.
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(this, "Please wait...", false);
            request.setShouldCache(false);
            // Cancelling everything tagged "check_in" before queuing leaves only the newest
            // check-in in flight.
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("check_in");
            // 30,000 ms timeout, one retry and a backoff multiplier of 1.0, so the retry also
            // waits 30 s, about 60 s in the worst case.
            request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000,
                    1,
                    1.0f));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request, "check_in");
        } else {
            handleErrors("No internet connection", "GetDetails");
        }
    }

    /*TO handle errors*/
    public final void handleErrors(String snakbarText, final String api) {
        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);
        // LENGTH_INDEFINITE keeps the message up until the user acts on it or it is replaced.
        Snackbar snackbar = Snackbar
                .make(actionView, snakbarText, Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", view -> {
                    if (api.equals("GetDetails")) {
                        callCheckIn();
                    }
                });
        snackbar.setActionTextColor(Color.YELLOW);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.BLACK);
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;

        }
        return super.onOptionsItemSelected(item);
    }
}
