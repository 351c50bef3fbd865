/*
 * Registration screen that checks the name, ten-digit mobile number and email on the device, then
 * posts them with the stored session headers through the shared Volley queue under the tag
 * "register". A progress dialog owned by helperMethod is shown before the request is queued and
 * hidden in both the response and error callbacks. The JSON reply's boolean "status" decides
 * whether the screen closes. A timeout, no connection or being offline swaps the form for the
 * no-internet view, whose snackbar RETRY calls callRegister again.
 */
package com.briteria.android;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registration screen opened from login. It sends the name, mobile number and email to the
 * server, shows the server's message, and returns to login once the registration is accepted.
 */
public class ActOfVisitorRegistration extends AppCompatActivity {

    /**
     * These are assigned in onCreate, and callRegister and handleErrors read them, so neither may
     * run before onCreate.
     */
    public TextInputEditText editName, editMobileNumber, editEmail;
    public Button buttonRegister;
    /**
     * One instance holds the single progress dialog for this screen, so every hide call closes the
     * dialog opened in callRegister.
     */
    public HelperMethod helperMethod;
    public CoordinatorLayout actionView;
    public RelativeLayout rootView, noInternetView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_of_visitor_registration);
        // The action bar can be null under a theme without one. The Up arrow it enables is handled
        // in onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        helperMethod = new HelperMethod();
        actionView = findViewById(R.id.actionView);
        rootView = findViewById(R.id.rootView);
        noInternetView = findViewById(R.id.noInternetView);
        editName = findViewById(R.id.editName);
        editMobileNumber = findViewById(R.id.editMobileNumber);
        editEmail = findViewById(R.id.editEmail);
        buttonRegister = findViewById(R.id.buttonRegister);

        // A request is sent only when every field passes validateForm.
        buttonRegister.setOnClickListener(v -> {
            if (validateForm()) {
                callRegister();
            }
        });
    }

    /**
     * Checks run in field order and stop at the first failure, which gets focus and a long toast.
     * The mobile number is not trimmed, so " 9876543210" has eleven characters and fails the
     * ten-digit check.
     */
    public final boolean validateForm() {
        if (editName.getText().toString().trim().isEmpty()) {
            editName.requestFocus();
            HelperMethod.showToast(getBaseContext(), "Please enter your name", true);
            return false;
        } else if (!HelperMethod.isValidMobileNumber(editMobileNumber.getText().toString())) {
            editMobileNumber.requestFocus();
            HelperMethod.showToast(getBaseContext(), "Please enter valid 10-digit mobile number", true);
            return false;
        } else if (!HelperMethod.isValidEmail(editEmail.getText().toString())) {
            editEmail.requestFocus();
            HelperMethod.showToast(getBaseContext(), "Please enter a valid email address", true);
            return false;
        }
        return true;
    }

    //Submit the registration
    public final void callRegister() {
        // This restores the form on every call, including a RETRY from handleErrors, so a retry
        // hides the no-internet view.
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);

        // When offline, no request is built and the no-internet view with RETRY is shown at once.
        if (HelperMethod.isConnected(getBaseContext())) {
            StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/v1/register", response -> {
                helperMethod.hideProgressDialog();
                Log.e("response ", response);
                try {
                    // The reply must be a JSON object with "status" and "message". Text that is
                    // not JSON, or a missing key, throws and lands in the catch below as "Server
                    // unreachable".
                    JSONObject jsonObject = new JSONObject(response);
                    // The server message is shown either way; an accepted registration goes back
                    // to login.
                    if (jsonObject.getBoolean("status")) {
                        HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), false);
                        finish();
                    } else {
                        HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                }
            }, error -> {
                helperMethod.hideProgressDialog();
                // Only a timeout or a lost connection leads to the retry view. Any other error
                // just shows a toast and leaves the form as it is.
                if (error instanceof TimeoutError) {
                    handleErrors("Connection timeout");
                } else if (error instanceof NoConnectionError) {
                    handleErrors("No internet connection");
                } else {
                    HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // A null token or user id is sent as an empty header value.
                    params.put("Authorization", (LocalData.getAuthToken(getBaseContext()) != null) ? LocalData.getAuthToken(getBaseContext()) : "");
                    params.put("Accept", "application/json");
                    params.put("logged_user_id", (LocalData.getUserId(getBaseContext()) != null) ? LocalData.getUserId(getBaseContext()) : "");
                    params.put("companyuid", ((LocalData.getCompanyId(getBaseContext()).length() != 0) ? LocalData.getCompanyId(getBaseContext()) : ""));
                    params.put("device_unique_id", (LocalData.getDeviceUniqueId(getBaseContext())));
                    params.put("device_type", "android");
                    return params;
                }

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // Name and email are sent trimmed. The mobile number is sent as typed, which
                    // validateForm has already limited to ten digits.
                    params.put("name", editName.getText().toString().trim());
                    params.put("mobile_number", editMobileNumber.getText().toString());
                    params.put("email", editEmail.getText().toString().trim());
                    return params;
                }
            };

            helperMethod.hideProgressDialog();
            // The dialog cannot be closed with Back while the request is pending.
            helperMethod.showProgressDialog(ActOfVisitorRegistration.this, "Please wait...", false);
            request.setShouldCache(false);
            // Requests still pending under the "register" tag are cancelled before this one is
            // added under the same tag.
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("register");
            // Each attempt waits 30000 ms, with Volley's default retry count and backoff
            // multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request, "register");
        } else {
            handleErrors("No internet connection");
        }
    }

    /**
     * Swaps the form for the no-internet view; RETRY sends the registration again.
     */
    public final void handleErrors(String snakbarText) {
        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);
        // LENGTH_INDEFINITE keeps the bar up until RETRY is tapped or it is dismissed.
        Snackbar snackbar = Snackbar.make(actionView, snakbarText, Snackbar.LENGTH_INDEFINITE).setAction("RETRY", view -> callRegister());
        snackbar.setActionTextColor(Color.YELLOW);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(Color.BLACK);
        // snackbar_text is the message view inside the Material snackbar. It is recoloured white
        // to stay readable on the black background.
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow enabled in onCreate, and it behaves like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
