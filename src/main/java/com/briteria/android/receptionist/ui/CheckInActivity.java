/*
 * Runs the reception check-in screen, where the visitor's mobile number is entered by on-screen
 * keypad, by QR scan or by a broadcast, then looked up on the server. initView binds the views and
 * starts the auto-fill request. callCheckVisitorDetails sends the lookup, and handleVisitor then
 * either sends an OTP and switches to the OTP panel or goes straight to the next screen. Each
 * call* method shares one retry path in handleErrors, keyed by an api name. The shared field
 * visitorDetails must be set before handleVisitor or launchNextScreenAndClearNumberOTP run, since
 * both read it.
 */
package com.briteria.android.receptionist.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.briteria.android.R;
import com.briteria.android.healpers.CheckPermission;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.RecyclerItemClickListener;
import com.briteria.android.healpers.VolleySingleton;
import com.briteria.android.receptionist.adapter.VisitorListAdapter;
import com.briteria.android.receptionist.response.CheckVisitorDetailsResponse;
import com.briteria.android.user.model.VisitorPersonModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheckInActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so other classes can read it without an instance; it is set in onStart and cleared
     * in onDestroy, so it stays true while the activity is stopped but not yet destroyed.
     */
    public static boolean isActive = false;
    public CoordinatorLayout actionView;
    public RelativeLayout rootView, noInternetView;
    public Button buttonQrCode, buttonNext;

    public LinearLayout numberView, otpView;
    public TextView textMobileDialHint, textOTPHint, textOne, textTwo, textThree, textFour, textFive, textSix, textSeven, textEight, textNine, textZero;
    public AutoCompleteTextView textMobileNumber, textOTP;
    public Button buttonResend, buttonSkip;
    public ImageView imageBack, imageDone;

    public CheckPermission checkPermission;
    /**
     * Request code matched in onActivityResult to pick up the scanned number; the permission grant
     * in onRequestPermissionsResult uses it too.
     */
    public int SCAN_QR_CODE = 10001;
    /**
     * Chosen visitor whose rules and type drive the OTP decision and the next screen;
     * showVisitorListDialog assigns it from visitorList.
     */
    public VisitorPersonModel visitorDetails;
    /**
     * Candidates shown by showVisitorListDialog; the tapped row position indexes straight into
     * this list.
     */
    public ArrayList<VisitorPersonModel> visitorList;
    public CheckVisitorDetailsResponse data;
    public HelperMethod helperMethod;
    /**
     * Read from the launching intent's "visitorType" extra and sent as user_type in the details
     * lookup; it is null when the extra is absent.
     */
    public String visitorType;

    /**
     * The receiver is built here so it already exists when onCreate registers it.
     */
    public CheckInActivity() {
        HttpHeaderParser.getServerFormatDateTime(new Date());
        // Fills in the mobile number sent with the skip-OTP broadcast
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only a non-null extra overwrites the field, so a broadcast without
                // "mobile_number" leaves the current number untouched.
                if (intent.getStringExtra("mobile_number") != null) {
                    textMobileNumber.setText(intent.getStringExtra("mobile_number"));
                }
            }
        };
    }

    /**
     * Registered in onCreate for "SKIP.OTP.ACTION" as not exported, so broadcasts from other apps
     * do not reach it; onDestroy unregisters it.
     */
    public BroadcastReceiver receiver;

    @Override
    public void onResume() {
        super.onResume();
        // Input comes from the digit views rather than the soft keyboard, so the keyboard is
        // hidden on every resume.
        HelperMethod.hideKeyboard(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared here rather than in onStop, so the flag covers the whole time from the first
        // start until destruction.
        isActive = false;
        // Releases the receiver that onCreate registered.
        unregisterReceiver(receiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in);
        // Registered before the try block, so onDestroy's unregisterReceiver always has a matching
        // registration even if the view setup below throws.
        ContextCompat.registerReceiver(this, receiver, new IntentFilter("SKIP.OTP.ACTION"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Any exception from view setup is only printed, and the activity stays open.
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
        // The action bar's Up arrow behaves exactly like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only request code 103 is handled here; a grant for it opens the QR scanner for
        // SCAN_QR_CODE.
        if (requestCode == 103) {

            // Only the first grant result is checked, and an empty array counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(getBaseContext(), QRTestActivity.class), SCAN_QR_CODE);
            } else {
                Toast.makeText(getBaseContext(), "Please enable required permission from settings", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Must run after setContentView, because every field comes from findViewById. All buttons and
     * keypad views route to onClick on this activity.
     */
    public final void initView() {
        helperMethod = new HelperMethod();

        actionView = findViewById(R.id.actionView);
        rootView = findViewById(R.id.rootView);
        noInternetView = findViewById(R.id.noInternetView);

        numberView = findViewById(R.id.numberView);
        textMobileDialHint = findViewById(R.id.textMobileDialHint);
        // Looked up but held only in a local, so nothing else in the class touches it.
        TextView textMobileHint = findViewById(R.id.textMobileHint);
        textMobileNumber = findViewById(R.id.textMobileNumber);
        buttonQrCode = findViewById(R.id.buttonQrCode);
        buttonNext = findViewById(R.id.buttonNext);

        otpView = findViewById(R.id.otpView);
        textOTPHint = findViewById(R.id.textOTPHint);
        textOTP = findViewById(R.id.textOTP);
        buttonResend = findViewById(R.id.buttonResend);
        buttonSkip = findViewById(R.id.buttonSkip);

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

        buttonQrCode.setOnClickListener(this);
        buttonNext.setOnClickListener(this);
        buttonResend.setOnClickListener(this);
        buttonSkip.setOnClickListener(this);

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

        checkPermission = new CheckPermission(this);
        visitorType = getIntent().getStringExtra("visitorType");

        // Called last, because it uses helperMethod, rootView and noInternetView, which are only
        // assigned above.
        callGetAutoFillNumber();
    }

    @Override
    public void onClick(View v) {
        // The digit views have no case of their own, so any click not matched here falls to
        // default as a keypad press.
        switch (v.getId()) {
            case R.id.buttonQrCode:
                // When checkDeviceOS is true, the scanner starts only if checkCameraPermission
                // returns true. When it is false, the scanner opens with no permission check.
                if (checkPermission.checkDeviceOS()) {
                    if (checkPermission.checkCameraPermission()) {
                        startActivityForResult(new Intent(getBaseContext(), QRTestActivity.class), SCAN_QR_CODE);
                    }
                } else {
                    startActivityForResult(new Intent(getBaseContext(), QRTestActivity.class), SCAN_QR_CODE);
                }
                break;
            case R.id.buttonNext:
                // The number is validated locally before any network call, so an invalid entry
                // only shows a toast.
                if (HelperMethod.isValidMobileNumber(textMobileNumber.getText().toString())) {
                    callCheckVisitorDetails();
                } else {
                    HelperMethod.showToast(getBaseContext(), "Enter valid mobile number", true);
                }
                break;
            case R.id.buttonResend:
                callSendOTP();
                break;
            // Skip goes on without verifying the OTP; handleVisitor enables this button only when
            // the rules allow skipping.
            case R.id.buttonSkip:
                launchNextScreenAndClearNumberOTP();
                break;
            case R.id.imageBack:
                // The panel that is showing decides which field loses its last character: with the
                // OTP panel gone, the number is edited. Input is trimmed first, so "98765" becomes
                // "9876", and the cursor is put back at the end.
                if (otpView.getVisibility() == View.GONE) {
                    String strNumber = textMobileNumber.getText().toString().trim();
                    if (strNumber.length() > 0) {
                        textMobileNumber.setText(strNumber.substring(0, strNumber.length() - 1));
                        textMobileNumber.setSelection(textMobileNumber.getText().length());
                    }
                } else {
                    String strNumber = textOTP.getText().toString().trim();
                    if (strNumber.length() > 0) {
                        textOTP.setText(strNumber.substring(0, strNumber.length() - 1));
                        textOTP.setSelection(textOTP.getText().length());
                    }
                }
                break;
            case R.id.imageDone:
                // Done either starts the number lookup or verifies the OTP, depending on which
                // panel is visible.
                if (otpView.getVisibility() == View.GONE) {
                    if (HelperMethod.isValidMobileNumber(textMobileNumber.getText().toString())) {
                        callCheckVisitorDetails();
                    } else {
                        HelperMethod.showToast(getBaseContext(), "Enter valid mobile number", true);
                    }
                } else {
                    callVerifyOTP();
                }
                break;
            default:
                // Keypad digit: append it to the number or to the OTP
                if (otpView.getVisibility() == View.GONE) {
                    // findViewById on a view matches the view itself by its own id, so this reads
                    // the tapped digit's label. For example, "987" plus a tap on 5 gives "9875".
                    String strNumber = textMobileNumber.getText().toString().trim() + ((TextView) v.findViewById(v.getId())).getText().toString();
                    textMobileNumber.setText(strNumber);
                    textMobileNumber.setSelection(textMobileNumber.getText().length());

                } else {
                    String strOTP = textOTP.getText().toString().trim() + ((TextView) v.findViewById(v.getId())).getText().toString();
                    textOTP.setText(strOTP);
                    textOTP.setSelection(textOTP.getText().length());
                    // Verification fires automatically when the sixth digit is appended; for
                    // example, "12345" plus 6 sends "123456". A seventh tap gives length 7 and
                    // does not trigger it.
                    if (strOTP.length() == 6) {
                        callVerifyOTP();
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan for SCAN_QR_CODE is used. A null "Number" extra is ignored
        // silently.
        if (resultCode == Activity.RESULT_OK && requestCode == SCAN_QR_CODE) {
            if (data.getStringExtra("Number") != null) {
                textMobileNumber.setText(data.getStringExtra("Number"));
                // A scanned number goes through the same validation as a typed one before the
                // lookup.
                if (HelperMethod.isValidMobileNumber(textMobileNumber.getText().toString())) {
                    callCheckVisitorDetails();
                } else {
                    HelperMethod.showToast(getBaseContext(), "Invalid QR code", true);
                }
            }
        }
    }

    /**
     * Hides the form and shows the no-internet view with an indefinite snackbar. RETRY re-runs the
     * call named by api, and each call* method first restores rootView and hides noInternetView,
     * which undoes this screen. An api name not listed in the switch makes RETRY do nothing.
     */
    public final void handleErrors(String message, final String api) {
        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);
        Snackbar snackbar = Snackbar.make(actionView, message, Snackbar.LENGTH_INDEFINITE).setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (api) {
                            case "CheckVisitor":
                                callCheckVisitorDetails();
                                break;

                            case "AutoFillNumber":
                                callGetAutoFillNumber();
                                break;

                            case "SendOTP":
                                callSendOTP();
                                break;

                            case "VerifyOTP":
                                callVerifyOTP();
                                break;
                        }
                    }
                });

        snackbar.setActionTextColor(Color.YELLOW);

        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.BLACK);
        // The snackbar text view is found by its id in the app's merged resources, so it can be
        // recoloured white on the black background.
        TextView textView = sbView.findViewById(com.briteria.android.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * POSTs the number, visitor type and current time as form parameters. The response and error
     * go to the listener objects built with this activity. When offline, it shows the retry screen
     * tagged "CheckVisitor" instead.
     */
    public final void callCheckVisitorDetails() {
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);

        if (HelperMethod.isConnected(getBaseContext())) {

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://visitor-desk.example/v1/visitors/details/mobile/number",
                    new CheckInActivityCheckVisitorListener(this), new CheckInActivityCheckVisitorErrorListener(this)) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();

                    // Volley calls getHeaders when it sends the request, so the stored token and
                    // ids are read at send time, not at construction.
                    headers.put("Authorization", LocalData.getAuthToken(getBaseContext()));
                    headers.put("Accept", "application/json");
                    headers.put("companyuid", LocalData.getCompanyId(getBaseContext()));
                    headers.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                    headers.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                    headers.put("device_type", "android");

                    // The auth token is kept out of the log
                    Map<String, String> loggedHeaders = new HashMap<>(headers);
                    // Removing from the copy keeps the Authorization header in the map that is
                    // actually returned and sent.
                    loggedHeaders.remove("Authorization");
                    Log.e("headers ", loggedHeaders.toString());
                    return headers;
                }


                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();

                    // Read when Volley builds the body, so the field's value at send time is what
                    // goes out.
                    params.put("mobile_number", textMobileNumber.getText().toString());
                    params.put("user_type", visitorType);
                    // The current time, formatted by HttpHeaderParser, is sent as date_range.
                    params.put("date_range", HttpHeaderParser.getServerFormatDateTime(new Date()));

                    Log.e("params ", params.toString());
                    return params;
                }
            };
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(CheckInActivity.this, "Please wait...", false);
            stringRequest.setShouldCache(false);
            // Pending requests under this tag are cancelled before the new one is queued under the
            // same tag, so repeated taps leave one lookup in flight.
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("check_user_details");
            // 30000 ms initial timeout, one retry and a backoff multiplier of 1.0: Volley adds
            // timeout times multiplier on retry, so the second attempt waits 30000 + 30000 = 60000
            // ms.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "check_user_details");
        } else {
            handleErrors("No internet connection", "CheckVisitor");
        }
    }

    /**
     * GETs the auto-fill number for the stored company. It sends no body parameters, and its
     * response goes to the listener objects built with this activity.
     */
    public final void callGetAutoFillNumber() {
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);

        if (HelperMethod.isConnected(getBaseContext())) {
            // The company id is concatenated into the query string as-is, with no URL encoding.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://visitor-desk.example//get/serv/dial/number?company_uid=" + LocalData.getCompanyId(getBaseContext()),
                    new CheckInActivityAutoFillNumberListener(this), new CheckInActivityAutoFillNumberErrorListener(this)) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();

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
            helperMethod.showProgressDialog(CheckInActivity.this, "Please wait...", true);
            stringRequest.setShouldCache(false);
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("skip_otp_dial_number");
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "skip_otp_dial_number");
        } else {
            handleErrors("No internet connection", "AutoFillNumber");
        }
    }

    /**
     * Reads the visitor's rules. When OTP is mandatory, it swaps the number panel for the OTP
     * panel, sets Skip by the skip rule and requests an OTP; otherwise it launches the next screen
     * at once. visitorDetails and its rules must be non-null.
     */
    public final void handleVisitor() {
        if (visitorDetails.getVisitorRules().isOtpMandatory()) {
            numberView.setVisibility(View.GONE);

            buttonSkip.setEnabled(visitorDetails.getVisitorRules().isOtpSkip());
            // The Skip text is colorWhite when skipping is allowed and colorText when it is not,
            // matching the enabled state set just above.
            buttonSkip.setTextColor(visitorDetails.getVisitorRules().isOtpSkip() ? ContextCompat.getColor(getBaseContext(), R.color.colorWhite) : ContextCompat.getColor(getBaseContext(), R.color.colorText));

            otpView.setVisibility(View.VISIBLE);
            callSendOTP();
        } else {
            launchNextScreenAndClearNumberOTP();
        }
    }

    /**
     * Requests an OTP of type "checkin" for the current number. The Resend button and
     * handleVisitor both call it, and the tag cancel below keeps a second request from running
     * alongside the first.
     */
    public final void callSendOTP() {
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);

        if (HelperMethod.isConnected(getBaseContext())) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://visitor-desk.example/v1/request/otp/verification",
                    new CheckInActivitySendOtpListener(this), new CheckInActivitySendOtpErrorListener(this)) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();

                    headers.put("Authorization", LocalData.getAuthToken(getBaseContext()));
                    headers.put("Accept", "application/json");
                    headers.put("companyuid", LocalData.getCompanyId(getBaseContext()));
                    headers.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                    headers.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                    headers.put("device_type", "android");

                    return headers;
                }


                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();

                    params.put("otp_type", "checkin");
                    params.put("mobile_number", textMobileNumber.getText().toString());
                    return params;
                }
            };
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(CheckInActivity.this, "Please wait...", false);
            stringRequest.setShouldCache(false);
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("send_otp");
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "send_otp");
        } else {
            handleErrors("No internet connection", "SendOTP");
        }
    }

    /**
     * POSTs the entered OTP with the number and handles the reply inline.
     */
    public final void callVerifyOTP() {
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);

        if (HelperMethod.isConnected(getBaseContext())) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://visitor-desk.example//v1/read/verification/otp",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            helperMethod.hideProgressDialog();
                            Log.e("response ", response);

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A reply whose "status" is true moves on to the next screen, and
                                // false shows the server's "message". A reply without these keys
                                // throws, which is only printed, so the user sees nothing beyond
                                // the dialog closing.
                                if (jsonObject.getBoolean("status")) {
                                    launchNextScreenAndClearNumberOTP();
                                } else {
                                    HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    helperMethod.hideProgressDialog();
                    // Only timeouts and connection failures get the RETRY snackbar; every other
                    // error shows a toast and offers no retry.
                    if (error instanceof TimeoutError) {
                        handleErrors("Connection timeout", "VerifyOTP");
                    } else if (error instanceof NoConnectionError) {
                        handleErrors("No internet connection", "VerifyOTP");
                    } else {
                        HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();

                    headers.put("Authorization", LocalData.getAuthToken(getBaseContext()));
                    headers.put("Accept", "application/json");
                    headers.put("companyuid", LocalData.getCompanyId(getBaseContext()));
                    headers.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                    headers.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                    headers.put("device_type", "android");

                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();

                    params.put("otp", textOTP.getText().toString());
                    params.put("mobile_number", textMobileNumber.getText().toString());

                    // The OTP is kept out of the log
                    Map<String, String> loggedParams = new HashMap<>(params);
                    // Removed from a copy, so the OTP still goes out in the returned parameters
                    // but not in the log.
                    loggedParams.remove("otp");
                    Log.e("Parmas ", loggedParams.toString());
                    return params;
                }
            };
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(CheckInActivity.this, "Please wait...", false);
            stringRequest.setShouldCache(false);
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("verify_otp");
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "verify_otp");
        } else {
            handleErrors("No internet connection", "VerifyOTP");
        }
    }

    public final void launchNextScreenAndClearNumberOTP() {
        // Any type containing "visitor" opens VisitorBasicInfoActivity, and every other type opens
        // EmployeeDetailsActivity. FORWARD_RESULT hands this activity's result target to the
        // started screen.
        Intent intent = visitorDetails.getVisitorType().contains("visitor") ? new Intent(getBaseContext(), VisitorBasicInfoActivity.class) : new Intent(getBaseContext(), EmployeeDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra("visitorDetails", visitorDetails);
        startActivity(intent);

        // Reset the form shortly after the next screen has been started
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 100 ms the form is reset to an empty number on the number panel, so a
                // return to this screen starts a fresh check-in.
                textMobileNumber.setText("");
                textOTP.setText("");
                textOTP.setSelection(0);

                numberView.setVisibility(View.VISIBLE);
                otpView.setVisibility(View.GONE);
            }
        }, 100);
    }

    /**
     * Lists visitorList in a dialog with no title. Touching outside does not close it, and tapping
     * a row picks that visitor, runs handleVisitor and then dismisses.
     */
    public final void showVisitorListDialog() {
        Dialog dialog = new Dialog(CheckInActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.visitor_list_dialog);
        dialog.setCanceledOnTouchOutside(false);

        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        recyclerView.setAdapter(new VisitorListAdapter(CheckInActivity.this, visitorList));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getBaseContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter was built from this same list, so the row position maps to the same
                // visitor as long as the list is not replaced while the dialog is open.
                visitorDetails = visitorList.get(position);
                handleVisitor();
                dialog.dismiss();
            }
        }));

        dialog.show();
    }
}
