/*
 * Checks a visitor out by mobile number, typed on an on-screen digit keypad or filled in from a QR
 * scan result. A valid number starts callCheckVisitorDetails, which POSTs the number and stores
 * the first returned visitor in visitorDetails. On success it chains straight into callCheckout,
 * which POSTs that visitor's check-in id and type, then either opens a feedback web page or
 * returns the server message as the result before closing the screen. Timeouts and lost
 * connections go through handleErrors, which swaps in the no-internet layout and offers a RETRY
 * that re-runs whichever of the two calls failed.
 */
package com.briteria.android.receptionist.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.briteria.android.healpers.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.briteria.android.R;
import com.briteria.android.healpers.CheckPermission;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.VolleySingleton;
import com.briteria.android.receptionist.response.CheckVisitorDetailsResponse;
import com.briteria.android.user.model.VisitorPersonModel;
import com.briteria.android.user.ui.WebViewActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheckOutActivity extends AppCompatActivity implements View.OnClickListener {

    public AutoCompleteTextView textMobileNumber;
    public Button buttonQrCode, buttonCheckOut;
    public TextView textOne, textTwo, textThree, textFour, textFive, textSix, textSeven, textEight, textNine, textZero;
    public ImageView imageBack, imageDone;
    /**
     * Set only by a successful lookup in callCheckVisitorDetails and read by callCheckout, so a
     * checkout (including one retried from the snackbar) always acts on the last visitor found.
     */
    public VisitorPersonModel visitorDetails;
    public HelperMethod helperMethod;
    /**
     * Request code passed to startActivityForResult for the scanner and matched again in
     * onActivityResult.
     */
    public int SCAN_QR_CODE = 10001;
    public CheckPermission checkPermission;
    public CoordinatorLayout actionView;
    public RelativeLayout rootView, noInternetView;

    //----- Check Visitor Details -----//
    public final void callCheckVisitorDetails() {

        // Undo any earlier handleErrors, so a RETRY from the snackbar brings the form back before
        // the new request starts.
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);

        if (HelperMethod.isConnected(getBaseContext())) {

            String url = "https://backend.example/v1/visitors/details/mobile/number";

            StringRequest addContactRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            helperMethod.hideProgressDialog();
                            Log.e("response ", response);
                            try {

                                Gson gson = new Gson();
                                CheckVisitorDetailsResponse checkVisitorDetailsResponse = gson.fromJson(response, CheckVisitorDetailsResponse.class);
                                // A true status leads straight into the checkout call, so one
                                // button press does both the lookup and the check-out.
                                if (checkVisitorDetailsResponse.isStatus()) {
                                    // Only the first matching visitor is used; an empty list makes
                                    // get(0) throw, which the catch below turns into the generic
                                    // toast.
                                    visitorDetails = checkVisitorDetailsResponse.getVisitorList().get(0);
                                    callCheckout();
                                } else {
                                    // The number is cleared on a negative answer so the
                                    // receptionist can type a new one from scratch.
                                    textMobileNumber.setText("");
                                    HelperMethod.showToast(getBaseContext(), checkVisitorDetailsResponse.getMessage(), true);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                HelperMethod.showToast(getBaseContext(), "Unable to find visitor details, please try again", true);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            helperMethod.hideProgressDialog();
                            // Only timeouts and missing connections get the retry snackbar; any
                            // other Volley error shows a toast and leaves the form on screen.
                            if (error instanceof TimeoutError) {
                                handleErrors("Connection timeout", "CheckVisitor");
                            } else if (error instanceof NoConnectionError) {
                                handleErrors("No internet connection", "CheckVisitor");
                            } else {
                                HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                            }
                        }
                    }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    HashMap<String, String> params = new HashMap<>();

                    params.put("Authorization", LocalData.getAuthToken(getBaseContext()));
                    params.put("Accept", "application/json");
                    params.put("companyuid", LocalData.getCompanyId(getBaseContext()));
                    params.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                    params.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                    params.put("device_type", "android");

                    return params;
                }

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // Read when Volley builds the body, so it carries whatever the field holds at
                    // send time.
                    params.put("mobile_number", textMobileNumber.getText().toString());
                    params.put("user_type", "");
                    // The current time, formatted by HttpHeaderParser for the server.
                    params.put("date_range", HttpHeaderParser.getServerFormatDateTime(new Date()));
                    Log.e("params ", params.toString());
                    return params;
                }
            };

            helperMethod.hideProgressDialog();
            // Any dialog still showing is hidden first, then a non-cancelable one is shown; both
            // callbacks hide it again.
            helperMethod.showProgressDialog(this, "Please wait...", false);
            addContactRequest.setShouldCache(false);
            // The same tag is used to cancel pending requests and then to queue this one.
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("check_user_details");
            // Thirty-second timeout with one retry; with the default multiplier of 1 the retry
            // waits 30 + 30 = 60 seconds before failing.
            addContactRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(addContactRequest, "check_user_details");

        } else {
            // Offline before sending: no dialog is shown and the user gets the same retry snackbar
            // as a failed request.
            handleErrors("No internet connection", "CheckVisitor");
        }

    }

    //----- Call checkout -----//
    public final void callCheckout() {

        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);

        if (HelperMethod.isConnected(getBaseContext())) {

            String url = "https://backend.example/v1/visitors/checkout";

            StringRequest addContactRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            helperMethod.hideProgressDialog();
                            Log.e("response ", response);
                            try {

                                JSONObject jsonObject = new JSONObject(response);
                                // A missing "status" or "message" key throws JSONException, which
                                // ends in the "Unable to confirm check-out" toast.
                                if (jsonObject.getBoolean("status")) {
                                    // Feedback is shown only when the visitor type contains
                                    // "visitor" and the shared preference feedback_required is
                                    // true (it defaults to false). For example type "visitor" with
                                    // the flag set opens the form; any other case returns the
                                    // server message with RESULT_OK.
                                    if (visitorDetails.getVisitorType().contains("visitor") && PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("feedback_required", false)) {
                                        startActivity(new Intent(getBaseContext(), WebViewActivity.class)
                                                .putExtra("title", "Feedback")
                                                .putExtra("disableBack", true)
                                                .putExtra("webUrl", "https://backend.example//webview/feedback/form?user_id=" + visitorDetails.getVisitorId() + "&company_uid=" + LocalData.getCompanyId(getBaseContext())));
                                    } else
                                        setResult(RESULT_OK, new Intent().putExtra("message", jsonObject.getString("message")));
                                    // Runs on both branches, so this screen closes after a
                                    // successful check-out whether or not the feedback page was
                                    // opened; on the feedback path no result is set here.
                                    CheckOutActivity.this.onBackPressed();
                                } else
                                    HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), true);

                            } catch (Exception e) {
                                e.printStackTrace();
                                HelperMethod.showToast(getBaseContext(), "Unable to confirm check-out, please try again", true);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            helperMethod.hideProgressDialog();
                            if (error instanceof TimeoutError) {
                                handleErrors("Connection timeout", "Checkout");
                            } else if (error instanceof NoConnectionError) {
                                handleErrors("No internet connection", "Checkout");
                            } else {
                                HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                            }
                        }
                    }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    HashMap<String, String> params = new HashMap<>();

                    params.put("Authorization", LocalData.getAuthToken(getBaseContext()));
                    params.put("Accept", "application/json");
                    params.put("companyuid", LocalData.getCompanyId(getBaseContext()));
                    params.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                    params.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                    params.put("device_type", "android");

                    return params;
                }

                @Override
                public Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<>();
                    // Check-in id and visitor type come from the lookup, not from the typed
                    // number, so editing the field after a lookup does not change what is checked
                    // out.
                    params.put("checkin_id", visitorDetails.getCheckInId());
                    params.put("user_type", visitorDetails.getVisitorType());
                    Log.e("Params ", params.toString());
                    return params;
                }
            };

            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(this, "Please wait...", false);
            addContactRequest.setShouldCache(false);
            // Uses its own tag, separate from the lookup's, so cancelling pending checkouts leaves
            // a lookup request alone.
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("check_out");
            addContactRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(addContactRequest, "check_out");

        } else {
            handleErrors("No internet connection", "Checkout");
        }

    }

    //----- Handle error -----//
    public final void handleErrors(String snakbarText, final String api) {
        // Hides the form and shows the offline layout; either call method reverses this when it
        // runs again.
        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);
        // LENGTH_INDEFINITE keeps the snackbar up until the user taps RETRY or it is replaced.
        Snackbar snackbar = Snackbar.make(actionView, snakbarText, Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", view -> {
                    if (api.equals("CheckVisitor"))
                        callCheckVisitorDetails();
                    else if (api.equals("Checkout"))
                        callCheckout();
                });
        snackbar.setActionTextColor(Color.YELLOW);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.BLACK);
        // The snackbar's built-in message view is looked up by id to recolor its text to white on
        // the black background.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Must run after setContentView, since every lookup here finds views in activity_check_out.
     */
    public final void initView() {
        helperMethod = new HelperMethod();
        actionView = findViewById(R.id.actionView);
        rootView = findViewById(R.id.rootView);
        noInternetView = findViewById(R.id.noInternetView);
        textMobileNumber = findViewById(R.id.textMobileNumber);
        buttonQrCode = findViewById(R.id.buttonQrCode);
        buttonCheckOut = findViewById(R.id.buttonCheckOut);
        textOne = findViewById(R.id.textOne);
        textTwo = findViewById(R.id.textTwo);
        textThree = findViewById(R.id.textThree);
        textFour = findViewById(R.id.textFour);
        textFive = findViewById(R.id.textFive);
        textSix = findViewById(R.id.textSix);
        textSeven = findViewById(R.id.textSeven);
        textEight = findViewById(R.id.textEight);
        textNine = findViewById(R.id.textNine);
        textZero = findViewById(R.id.textZero);
        imageBack = findViewById(R.id.imageBack);
        imageDone = findViewById(R.id.imageDone);
        checkPermission = new CheckPermission(this);

        // Fourteen views share this activity as listener; onClick tells them apart by view id.
        buttonQrCode.setOnClickListener(this);
        buttonCheckOut.setOnClickListener(this);
        textOne.setOnClickListener(this);
        textTwo.setOnClickListener(this);
        textThree.setOnClickListener(this);
        textFour.setOnClickListener(this);
        textFive.setOnClickListener(this);
        textSix.setOnClickListener(this);
        textSeven.setOnClickListener(this);
        textEight.setOnClickListener(this);
        textNine.setOnClickListener(this);
        textZero.setOnClickListener(this);
        imageBack.setOnClickListener(this);
        imageDone.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow, enabled in onCreate, behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The check-out button and the done key run the same validation, so both start the
            // lookup only for a number HelperMethod accepts.
            case R.id.buttonCheckOut:
                if (HelperMethod.isValidMobileNumber(textMobileNumber.getText().toString()))
                    callCheckVisitorDetails();
                else
                    HelperMethod.showToast(getBaseContext(), "Enter valid mobile number", true);
                break;
            case R.id.buttonQrCode:
                // When the OS check passes, the scanner opens only if the camera check also
                // passes; otherwise nothing opens here, and onRequestPermissionsResult can open it
                // once a grant arrives.
                if (checkPermission.checkDeviceOS()) {
                    if (checkPermission.checkCameraPermission()) {
                        startActivityForResult(new Intent(getBaseContext(), QRTestActivity.class), SCAN_QR_CODE);
                    }
                } else
                    startActivityForResult(new Intent(getBaseContext(), QRTestActivity.class), SCAN_QR_CODE);
                break;
            // Backspace key: trims the text and drops its last character, e.g. "987" becomes "98";
            // an empty field is left unchanged.
            case R.id.imageBack:
                String trimmedString = textMobileNumber.getText().toString().trim();
                if (trimmedString.length() > 0) {
                    textMobileNumber.setText(trimmedString.substring(0, trimmedString.length() - 1));
                    // Keeps the cursor at the end so the next digit appends after the last one.
                    textMobileNumber.setSelection(textMobileNumber.getText().length());
                }
                break;
            case R.id.imageDone:
                if (HelperMethod.isValidMobileNumber(textMobileNumber.getText().toString()))
                    callCheckVisitorDetails();
                else
                    HelperMethod.showToast(getBaseContext(), "Enter valid mobile number", true);
                break;
            // Only the ten digit TextViews reach this branch, since the other four listened views
            // each have their own case.
            default:
                // digit keys append their own text to the number
                String numberValue = textMobileNumber.getText().toString().trim() + ((TextView) view.findViewById(view.getId())).getText().toString();
                textMobileNumber.setText(numberValue);
                textMobileNumber.setSelection(textMobileNumber.getText().length());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_out);

        // If initView throws, the error is only printed, and the screen may be left with some
        // views or listeners unset.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for SCAN_QR_CODE is handled; a cancelled scan leaves the field
        // as it was.
        if (resultCode == RESULT_OK && requestCode == SCAN_QR_CODE) {
            if (data.getStringExtra("Number") != null) {
                // The scanned value replaces the field entirely and starts the lookup at once if
                // it passes the same mobile-number check as typed input.
                textMobileNumber.setText(data.getStringExtra("Number"));
                if (HelperMethod.isValidMobileNumber(textMobileNumber.getText().toString()))
                    callCheckVisitorDetails();
                else
                    HelperMethod.showToast(getBaseContext(), "Invalid QR code", true);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 103 is handled; when the first permission was granted the scanner
        // opens just as a button press would, otherwise a toast points to the settings.
        if (requestCode == 103) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(getBaseContext(), QRTestActivity.class), SCAN_QR_CODE);
            } else {
                Toast.makeText(getBaseContext(), "Please enable required permission from settings", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
