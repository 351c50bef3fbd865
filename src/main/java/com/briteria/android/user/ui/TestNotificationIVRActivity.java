/*
 * Lets a signed-in user store two intercom numbers and trigger a test IVR call and a test approval
 * notification against the backend. initView binds the views, attaches the click handlers and text
 * watchers, and then calls callGetIVRNumbers to load the saved numbers. Every request is a Volley
 * POST built inline with the same header set, a progress dialog, a queue tag and the same retry
 * policy. Each number field's enabled flag doubles as its mode: disabled means a number the server
 * returned is shown and the icon offers editing, while enabled means the number is being edited or
 * none is stored. Timeouts and lost connections go through handleErrors, whose RETRY action
 * reissues the call named by its callAPI key; any other Volley error only shows a toast.
 */
package com.briteria.android.user.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps the views in public fields so that the anonymous listeners and response callbacks created
 * in initView can still read and change them after initView returns.
 */
public class TestNotificationIVRActivity extends AppCompatActivity {

    /**
     * Parent view the snackbar in handleErrors is attached to.
     */
    public CoordinatorLayout actionView;
    public HelperMethod helperMethod;
    /**
     * rootView and noInternetView are always toggled as a pair. Every request path shows rootView
     * and hides noInternetView before it checks connectivity, and handleErrors does the reverse.
     */
    public ScrollView rootView;
    public RelativeLayout noInternetView;
    /**
     * The notification button has no input checks. The IVR button needs a saved first number
     * before it sends anything.
     */
    public Button buttonSendNotification, buttonSendIVR;
    /**
     * Icons beside the two number fields. A tap either unlocks the field for editing or, if the
     * field is already unlocked, validates it and submits both numbers. The drawable shown
     * reflects the state: edit_icon when locked, done_icon or nothing when unlocked.
     */
    public android.widget.ImageView imageFirstEdit, imageSecondEdit;
    /**
     * setEnabled(false) is applied only when a server response carries a stored number.
     * setEnabled(true) is applied when the response slot is null or when the user taps the icon to
     * edit.
     */
    public android.widget.EditText editNumberFirst, editNumberSecond;
    /**
     * Kept as a field, unlike the other hint views, because its text is replaced for the staff and
     * employee roles.
     */
    public android.widget.TextView textNotificationHint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView runs, because every findViewById there resolves
        // against it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_notification_ivr);
        // Any exception from the action bar setup or from initView is caught and printed, so the
        // activity still opens. initView then stops at the throwing statement, and the listeners
        // and initial fetch that come after that point are not set up.
        try {

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // The up arrow enabled here is handled in onOptionsItemSelected.
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            FirebaseAnalytics.getInstance(TestNotificationIVRActivity.this);

            // init view
            initView();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views, registers four click handlers and two text watchers, and starts the first
     * fetch last. Because the fetch comes last, its response finds the fields bound and the
     * watchers attached, so the watchers also react to the values it fills in.
     */
    public final void initView() {
        // One HelperMethod instance is shared by all requests, and every request uses it to show
        // and hide its progress dialog.
        helperMethod = new HelperMethod();
        actionView = findViewById(R.id.actionView);
        rootView = findViewById(R.id.rootView);
        noInternetView = findViewById(R.id.noInternetView);

        buttonSendNotification = findViewById(R.id.buttonSendNotification);
        buttonSendIVR = findViewById(R.id.buttonSendIVR);

        imageFirstEdit = findViewById(R.id.imageFirstEdit);
        imageSecondEdit = findViewById(R.id.imageSecondEdit);
        editNumberFirst = findViewById(R.id.editNumberFirst);
        editNumberSecond = findViewById(R.id.editNumberSecond);
        textNotificationHint = findViewById(R.id.textNotificationHint);
        // These five hint views are locals. Only the two text watchers below, which capture them,
        // can change them.
        android.widget.TextView textNotificationHint1 = findViewById(R.id.textNotificationHint1);
        android.widget.TextView textNotificationHint2 = findViewById(R.id.textNotificationHint2);
        android.widget.TextView textIVRHint = findViewById(R.id.textIVRHint);
        android.widget.TextView textIVRHint1 = findViewById(R.id.textIVRHint1);
        android.widget.TextView textIVRHint2 = findViewById(R.id.textIVRHint2);


        // is user role staff or employee
        if (LocalData.getUserRole(getBaseContext()).equalsIgnoreCase("staff") || LocalData.getUserRole(getBaseContext()).equalsIgnoreCase("employee")) {
            // The role is read twice and compared ignoring case, so "Staff" or "EMPLOYEE" also
            // match. For any other role the hint keeps the text set in the layout.
            textNotificationHint.setText("When a visitor is at the reception");
        }

        /**
         * 1st number edittext onclick
         */
        imageFirstEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enabled flag decides what a tap does. An enabled field is being edited, so
                // the tap validates and submits it. A disabled field shows a saved number, so the
                // tap unlocks it for editing (the else branch below).
                if (editNumberFirst.isEnabled()) {
                    // Only the character count is checked, not the characters. " 987654321" has 10
                    // characters with a leading space, so it passes, and getParams trims it to 9.
                    // "987654321" has 9 characters, so it shows the error and nothing is sent.
                    if (editNumberFirst.getText().toString().length() != 10) {
                        editNumberFirst.setError("Please enter valid 10 digit mobile number");
                        editNumberFirst.requestFocus();
                    } else {
                        // The content view is restored before the connectivity check in case an
                        // earlier handleErrors call had replaced it with noInternetView. If the
                        // check fails, handleErrors swaps the two views straight back.
                        noInternetView.setVisibility(View.GONE);
                        rootView.setVisibility(View.VISIBLE);
                        // Captured so that the nested callbacks can pass the activity to
                        // logOutUser. Inside the anonymous classes, a plain this would refer to
                        // the listener.
                        final TestNotificationIVRActivity activity = TestNotificationIVRActivity.this;
                        // When offline, no request is built at all. handleErrors is called with
                        // the "Update" key, so RETRY reruns the update branch there.
                        if (HelperMethod.isConnected(getBaseContext())) {
                            // Posts both numbers, not only the first, so saving from this icon
                            // also sends whatever the second field holds at send time.
                            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.visitdesk.example/v1/update/flat/intercom/numbers", new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // Volley delivers this callback on the main thread, so the
                                    // view changes below need no hand-off. The dialog is hidden
                                    // first, so that a parse failure further down cannot leave it
                                    // on screen.
                                    helperMethod.hideProgressDialog();
                                    try {
                                        // A body that is not JSON, or that lacks "status",
                                        // "message" or a number key, throws here or below and
                                        // lands in the catch. The catch only prints the trace, so
                                        // the fields keep their previous state and no toast
                                        // appears.
                                        JSONObject jsonObject = new JSONObject(response);
                                        if (jsonObject.getBoolean("status")) {

                                            // getString turns a JSON null into the text "null"
                                            // instead of returning null, which is why that literal
                                            // is the empty-slot test. A missing key throws and
                                            // goes to the catch.
                                            String intercom_number1 = jsonObject.getString("intercom_number1");
                                            // Worked case: "intercom_number1":"9876543210" puts
                                            // that number in the field, locks it and shows
                                            // edit_icon. "intercom_number1":null empties the
                                            // field, unlocks it and clears the icon.
                                            if (intercom_number1 != null && !(intercom_number1.equals("null"))) {
                                                editNumberFirst.setText(intercom_number1);
                                                editNumberFirst.setEnabled(false);
                                                imageFirstEdit.setImageResource(R.drawable.edit_icon);
                                            } else {
                                                // Setting empty text triggers the first field's text
                                                // watcher, which makes the hint views visible again.
                                                editNumberFirst.setText("");
                                                editNumberFirst.setEnabled(true);
                                                // Resource id 0 removes the drawable, so an empty
                                                // slot shows no icon.
                                                imageFirstEdit.setImageResource(0);
                                            }

                                            // The second slot follows the same rule independently.
                                            // One slot can be locked while the other stays
                                            // editable.
                                            String intercom_number2 = jsonObject.getString("intercom_number2");
                                            if (intercom_number2 != null && !(intercom_number2.equals("null"))) {
                                                editNumberSecond.setText(intercom_number2);
                                                editNumberSecond.setEnabled(false);
                                                imageSecondEdit.setImageResource(R.drawable.edit_icon);
                                            } else {
                                                editNumberSecond.setText("");
                                                editNumberSecond.setEnabled(true);
                                                imageSecondEdit.setImageResource(0);
                                            }

                                            // Success toasts pass false as the third argument, and
                                            // failure toasts pass true.
                                            HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), false);
                                        } else {
                                            // A failure whose message matches the
                                            // invalid_user_request string, ignoring case, logs the
                                            // user out through the captured activity. Any other
                                            // failure message is shown as a toast and the fields
                                            // stay unchanged.
                                            if (jsonObject.getString("message").equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                                HelperMethod.logOutUser(activity);
                                            } else {
                                                HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), true);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Only TimeoutError and NoConnectionError open the offline
                                    // view with a RETRY keyed "Update". Other Volley errors, such
                                    // as HTTP error statuses, end with a toast and leave the
                                    // screen as it was.
                                    helperMethod.hideProgressDialog();
                                    if (error instanceof TimeoutError) {
                                        handleErrors("Connection timeout", "Update");
                                    } else if (error instanceof NoConnectionError) {
                                        handleErrors("No internet connection", "Update");
                                    } else {
                                        HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                                    }
                                }
                            }) {
                                @Override
                                public Map<String, String> getHeaders() throws AuthFailureError {
                                    // Volley asks for headers when it performs the request, so the
                                    // stored token, company id, user id and device id are read at
                                    // send time rather than when the request is built.
                                    Map<String, String> params = new HashMap<String, String>();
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
                                    Map<String, String> params = new HashMap<String, String>();
                                    // flat_id is filled from the stored company id. Both numbers
                                    // are read from the fields when Volley builds the body and
                                    // only have surrounding whitespace trimmed.
                                    params.put("flat_id", LocalData.getCompanyId(getBaseContext()));
                                    params.put("intercom_number1", editNumberFirst.getText().toString().trim());
                                    params.put("intercom_number2", editNumberSecond.getText().toString().trim());
                                    return params;
                                }
                            };
                            // The dialog opened here is closed by whichever listener fires,
                            // because both the response and the error listener start with
                            // hideProgressDialog.
                            helperMethod.hideProgressDialog();
                            helperMethod.showProgressDialog(activity, "Please wait...", false);
                            // Responses are kept out of Volley's cache, so every tap reaches the
                            // server.
                            stringRequest.setShouldCache(false);
                            // The cancel and the add use the same tag string, "update_ivr_number",
                            // which is also used by the second icon and the "Update" retry. Keep
                            // the two strings equal, or the cancel no longer matches what is
                            // queued.
                            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("update_ivr_number");
                            // Sets a 30000 ms initial timeout, one retry and a backoff multiplier
                            // of 1.0. Volley grows the timeout by timeout × multiplier on each
                            // retry, so the first attempt waits 30 s and the retry 60 s.
                            // TimeoutError reaches the error listener after about 90 s.
                            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
                            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "update_ivr_number");
                        } else {
                            handleErrors("No internet connection", "Update");
                        }
                    }
                } else {
                    // Reopens the field for editing. The icon becomes done_icon only when the
                    // current text already has 10 characters; otherwise the icon is cleared.
                    editNumberFirst.setEnabled(true);
                    // Example: a saved "9876543210" has 10 characters, so one tap on the edit icon
                    // shows done_icon at once. A second tap resubmits the number unchanged.
                    if (editNumberFirst.getText().toString().length() == 10) {
                        imageFirstEdit.setImageResource(R.drawable.done_icon);
                    } else {
                        imageFirstEdit.setImageResource(0);
                    }
                }
            }
        });

        /**
         * 2nd number edittext onclick
         */
        imageSecondEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the first icon, applied to the second field. It validates only the
                // second field, yet the request still sends both fields, so the first field's
                // current text goes with it.
                if (editNumberSecond.isEnabled()) {
                    // Same count-only rule as the first field: exactly 10 characters, with no
                    // check on which characters they are.
                    if (editNumberSecond.getText().toString().length() != 10) {
                        editNumberSecond.setError("Please enter valid 10 digit mobile number");
                        editNumberSecond.requestFocus();
                    } else {
                        noInternetView.setVisibility(View.GONE);
                        rootView.setVisibility(View.VISIBLE);
                        final TestNotificationIVRActivity activity = TestNotificationIVRActivity.this;
                        if (HelperMethod.isConnected(getBaseContext())) {
                            // Same endpoint and the same "update_ivr_number" tag as the first
                            // icon's request.
                            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.visitdesk.example/v1/update/flat/intercom/numbers", new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // Runs on the main thread. The dialog is hidden before
                                    // parsing, so the catch below does not leave it showing.
                                    helperMethod.hideProgressDialog();
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        if (jsonObject.getBoolean("status")) {

                                            // The response rewrites both fields, not just the
                                            // second. A save from either icon can therefore lock
                                            // or clear the other field as well.
                                            String intercom_number1 = jsonObject.getString("intercom_number1");
                                            if (intercom_number1 != null && !(intercom_number1.equals("null"))) {
                                                editNumberFirst.setText(intercom_number1);
                                                editNumberFirst.setEnabled(false);
                                                imageFirstEdit.setImageResource(R.drawable.edit_icon);
                                            } else {
                                                editNumberFirst.setText("");
                                                editNumberFirst.setEnabled(true);
                                                imageFirstEdit.setImageResource(0);
                                            }

                                            String intercom_number2 = jsonObject.getString("intercom_number2");
                                            if (intercom_number2 != null && !(intercom_number2.equals("null"))) {
                                                editNumberSecond.setText(intercom_number2);
                                                editNumberSecond.setEnabled(false);
                                                imageSecondEdit.setImageResource(R.drawable.edit_icon);
                                            } else {
                                                // An empty server slot empties this field, which
                                                // fires the second field's text watcher and re-shows
                                                // the hints.
                                                editNumberSecond.setText("");
                                                editNumberSecond.setEnabled(true);
                                                imageSecondEdit.setImageResource(0);
                                            }

                                            HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), false);
                                        } else {
                                            // A failure message matching invalid_user_request,
                                            // ignoring case, logs the user out. Any other failure
                                            // is only shown as a toast.
                                            if (jsonObject.getString("message").equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                                HelperMethod.logOutUser(activity);
                                            } else {
                                                HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), true);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Timeouts and lost connections hand the "Update" key to
                                    // handleErrors. That retry re-posts both fields as they are
                                    // then, without this handler's 10-character check.
                                    helperMethod.hideProgressDialog();
                                    if (error instanceof TimeoutError) {
                                        handleErrors("Connection timeout", "Update");
                                    } else if (error instanceof NoConnectionError) {
                                        handleErrors("No internet connection", "Update");
                                    } else {
                                        HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                                    }
                                }
                            }) {
                                @Override
                                public Map<String, String> getHeaders() throws AuthFailureError {
                                    Map<String, String> params = new HashMap<String, String>();
                                    // Same header set as every other request, read when Volley
                                    // performs the call.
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
                                    Map<String, String> params = new HashMap<String, String>();
                                    // The body matches the first icon's request, so the server
                                    // cannot tell which icon triggered the save.
                                    params.put("flat_id", LocalData.getCompanyId(getBaseContext()));
                                    params.put("intercom_number1", editNumberFirst.getText().toString().trim());
                                    params.put("intercom_number2", editNumberSecond.getText().toString().trim());
                                    return params;
                                }
                            };
                            helperMethod.hideProgressDialog();
                            helperMethod.showProgressDialog(activity, "Please wait...", false);
                            stringRequest.setShouldCache(false);
                            // Shares its tag with the first icon's update and with the "Update"
                            // retry.
                            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("update_ivr_number");
                            // 30 s first attempt and one retry at 60 s, as in every request on
                            // this screen.
                            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
                            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "update_ivr_number");
                        } else {
                            handleErrors("No internet connection", "Update");
                        }
                    }
                } else {
                    // Unlocks the second field. done_icon appears only if the text already has 10
                    // characters; otherwise the icon is cleared.
                    editNumberSecond.setEnabled(true);
                    if (editNumberSecond.getText().toString().length() == 10) {
                        imageSecondEdit.setImageResource(R.drawable.done_icon);
                    } else {
                        imageSecondEdit.setImageResource(0);
                    }
                }
            }
        });

        // Only onTextChanged acts, and only once the field has become empty. Typing, or setting a
        // non-empty value, leaves the hint views as they are.
        editNumberFirst.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field instead of s; at this callback both already hold the new text.
                // The user clearing the field and a response handler calling setText("") both end
                // up here.
                if (editNumberFirst.getText().toString().isEmpty()) {
                    // Makes both notification hint lines and both IVR hint lines visible and
                    // resets the IVR hint sentence.
                    textNotificationHint1.setVisibility(View.VISIBLE);
                    textNotificationHint2.setVisibility(View.VISIBLE);
                    textIVRHint.setText("Please enter a mobile number and receive a test call to experience the IVR.");
                    textIVRHint1.setVisibility(View.VISIBLE);
                    textIVRHint2.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same as the first field's watcher. Either field becoming empty shows the same hint
        // views.
        editNumberSecond.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Triggered by the user deleting the text or by a response that reports this slot
                // as null.
                if (editNumberSecond.getText().toString().isEmpty()) {
                    textNotificationHint1.setVisibility(View.VISIBLE);
                    textNotificationHint2.setVisibility(View.VISIBLE);
                    textIVRHint.setText("Please enter a mobile number and receive a test call to experience the IVR.");
                    textIVRHint1.setVisibility(View.VISIBLE);
                    textIVRHint2.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        /**
         * button send ivr test call click
         */
        buttonSendIVR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    // Two gates come before the call. The first field must not be empty, and it
                    // must be locked, meaning it holds a number the server returned. The second
                    // field is not checked.
                    if (editNumberFirst.getText().toString().isEmpty()) {
                        HelperMethod.showToast(getBaseContext(), "Please add primary number", true);
                        editNumberFirst.requestFocus();
                    } else {
                        // An enabled first field means an unconfirmed edit, for example after the
                        // user tapped the edit icon and typed a new number. The call is refused
                        // until the number is saved and the field locks again.
                        if (editNumberFirst.isEnabled()) {
                            editNumberFirst.setError("Please update first number for IVR");
                            editNumberFirst.requestFocus();
                        } else {
                            noInternetView.setVisibility(View.GONE);
                            rootView.setVisibility(View.VISIBLE);
                            final TestNotificationIVRActivity activity = TestNotificationIVRActivity.this;
                            // When offline, handleErrors gets the "IVR" key, and its RETRY sends
                            // this call without the two gates above.
                            if (HelperMethod.isConnected(getBaseContext())) {
                                // The request carries no number in its body. The only inputs the
                                // server receives are the headers identifying company, user and
                                // device.
                                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.visitdesk.example/v1/sample/ivr/call", new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        // Hidden first, so that a parse error in the body does not
                                        // leave the dialog showing.
                                        helperMethod.hideProgressDialog();
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            // Unlike the number responses, this one changes no
                                            // fields. It only reports the server's message.
                                            if (jsonObject.getBoolean("status")) {
                                                HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), false);
                                            } else {
                                                // The same session check as the other responses: a
                                                // message matching invalid_user_request logs the
                                                // user out.
                                                if (jsonObject.getString("message").equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                                    HelperMethod.logOutUser(activity);
                                                } else {
                                                    HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), true);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        helperMethod.hideProgressDialog();
                                        // Timeouts and lost connections open the offline view with
                                        // an "IVR" RETRY. Any other error shows "Server
                                        // unreachable" and leaves the view unchanged.
                                        if (error instanceof TimeoutError) {
                                            handleErrors("Connection timeout", "IVR");
                                        } else if (error instanceof NoConnectionError) {
                                            handleErrors("No internet connection", "IVR");
                                        } else {
                                            HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                                        }
                                    }
                                }) {
                                    @Override
                                    public Map<String, String> getHeaders() throws AuthFailureError {
                                        Map<String, String> params = new HashMap<String, String>();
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
                                        // The body map is empty on purpose for this endpoint; all
                                        // identifying data travels in the headers.
                                        Map<String, String> params = new HashMap<String, String>();
                                        return params;
                                    }
                                };
                                helperMethod.hideProgressDialog();
                                helperMethod.showProgressDialog(activity, "Please wait...", false);
                                stringRequest.setShouldCache(false);
                                // Tagged "test_ivr_call", the same tag the "IVR" retry in
                                // handleErrors uses.
                                VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("test_ivr_call");
                                // Same timing as the other requests: 30 s, then one retry at 60 s.
                                stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
                                VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "test_ivr_call");
                            } else {
                                handleErrors("No internet connection", "IVR");
                            }
                        }
                    }
                }
            }
        });

        /**
         * button send notification click
         */
        buttonSendNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button has no field checks and works whatever state the number fields are
                // in.
                noInternetView.setVisibility(View.GONE);
                rootView.setVisibility(View.VISIBLE);
                final TestNotificationIVRActivity activity = TestNotificationIVRActivity.this;
                if (HelperMethod.isConnected(getBaseContext())) {
                    // A separate endpoint from the IVR call, with its own tag and retry key
                    // "Notification".
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.visitdesk.example/v1/sample/approval/notification", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The dialog is hidden before parsing, so a malformed body still
                            // clears it.
                            helperMethod.hideProgressDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getBoolean("status")) {
                                    HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), false);
                                } else {
                                    // A message matching invalid_user_request logs the user out.
                                    // Any other failure is shown as a toast.
                                    if (jsonObject.getString("message").equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                        HelperMethod.logOutUser(activity);
                                    } else {
                                        HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), true);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            helperMethod.hideProgressDialog();
                            // Timeout and no-connection errors open the offline view with a
                            // "Notification" RETRY that rebuilds this same request.
                            if (error instanceof TimeoutError) {
                                handleErrors("Connection timeout", "Notification");
                            } else if (error instanceof NoConnectionError) {
                                handleErrors("No internet connection", "Notification");
                            } else {
                                HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                            }
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> params = new HashMap<String, String>();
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
                            Map<String, String> params = new HashMap<String, String>();
                            // device_token is read from local storage when Volley builds the body.
                            // It is the only field this request sends.
                            params.put("device_token", LocalData.getDeviceToken(getBaseContext()));
                            return params;
                        }
                    };
                    helperMethod.hideProgressDialog();
                    helperMethod.showProgressDialog(activity, "Please wait...", false);
                    stringRequest.setShouldCache(false);
                    // Tagged "test_approval_notification", shared with the "Notification" retry
                    // branch.
                    VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("test_approval_notification");
                    // One retry with the timeout doubled from 30 s to 60 s, as everywhere else
                    // here.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
                    VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "test_approval_notification");
                } else {
                    handleErrors("No internet connection", "Notification");
                }
            }
        });

        // to get ivr numbers from server
        callGetIVRNumbers();

    }

    /**
     * homebutton click listener
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate. It behaves like the back button,
        // and every other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    // error handling & retry api calling
    public final void handleErrors(String error, final String callAPI) {
        // Replaces the content with noInternetView and posts a snackbar whose RETRY reissues the
        // call named by callAPI. This method never restores the content view itself; each retry
        // branch does that before checking connectivity.
        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);
        // The message passed in is shown unchanged, either "Connection timeout" or "No internet
        // connection" from the callers here.
        String msg = error;
        // LENGTH_INDEFINITE keeps the bar visible until RETRY is tapped or it is dismissed some
        // other way. Tapping the action also dismisses it.
        Snackbar snackbar = Snackbar
                .make(actionView, msg, Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // callAPI is compared ignoring case against four keys. "Settings" calls
                        // callGetIVRNumbers, while "Update", "Notification" and "IVR" rebuild
                        // their requests inline below. Any other key gives a RETRY that does
                        // nothing.
                        if (callAPI.equalsIgnoreCase("Settings")) {
                            callGetIVRNumbers();
                        } else if (callAPI.equalsIgnoreCase("Update")) {
                            // Rebuilds the update request without the icon handlers' 10-character
                            // and enabled-field checks. It sends whatever both fields hold when
                            // Volley builds the body.
                            noInternetView.setVisibility(View.GONE);
                            rootView.setVisibility(View.VISIBLE);
                            final TestNotificationIVRActivity activity = TestNotificationIVRActivity.this;
                            // Still offline means handleErrors is called again and a new snackbar
                            // appears, so RETRY can be repeated until a connection exists.
                            if (HelperMethod.isConnected(getBaseContext())) {
                                // Same endpoint, body and response handling as the two icon
                                // handlers.
                                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.visitdesk.example/v1/update/flat/intercom/numbers", new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        // Closes the dialog opened below before any parsing.
                                        helperMethod.hideProgressDialog();
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            if (jsonObject.getBoolean("status")) {

                                                // "null" text marks an empty slot. That field is
                                                // cleared and unlocked, and its icon is removed.
                                                String intercom_number1 = jsonObject.getString("intercom_number1");
                                                if (intercom_number1 != null && !(intercom_number1.equals("null"))) {
                                                    editNumberFirst.setText(intercom_number1);
                                                    editNumberFirst.setEnabled(false);
                                                    imageFirstEdit.setImageResource(R.drawable.edit_icon);
                                                } else {
                                                    editNumberFirst.setText("");
                                                    editNumberFirst.setEnabled(true);
                                                    imageFirstEdit.setImageResource(0);
                                                }

                                                String intercom_number2 = jsonObject.getString("intercom_number2");
                                                // The second slot is decided on its own; for
                                                // example, number1 can be locked while number2 is
                                                // null and stays editable.
                                                if (intercom_number2 != null && !(intercom_number2.equals("null"))) {
                                                    editNumberSecond.setText(intercom_number2);
                                                    editNumberSecond.setEnabled(false);
                                                    imageSecondEdit.setImageResource(R.drawable.edit_icon);
                                                } else {
                                                    editNumberSecond.setText("");
                                                    editNumberSecond.setEnabled(true);
                                                    imageSecondEdit.setImageResource(0);
                                                }

                                                HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), false);
                                            } else {
                                                // A matching invalid_user_request message logs out.
                                                // Any other message becomes a toast.
                                                if (jsonObject.getString("message").equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                                    HelperMethod.logOutUser(activity);
                                                } else {
                                                    HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), true);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        helperMethod.hideProgressDialog();
                                        if (error instanceof TimeoutError) {
                                            // A repeated timeout leads back into handleErrors with
                                            // the same "Update" key, so the retry cycle continues.
                                            handleErrors("Connection timeout", "Update");
                                        } else if (error instanceof NoConnectionError) {
                                            handleErrors("No internet connection", "Update");
                                        } else {
                                            HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                                        }
                                    }
                                }) {
                                    @Override
                                    public Map<String, String> getHeaders() throws AuthFailureError {
                                        Map<String, String> params = new HashMap<String, String>();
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
                                        Map<String, String> params = new HashMap<String, String>();
                                        // The numbers are read at send time and trimmed. flat_id
                                        // again comes from the stored company id.
                                        params.put("flat_id", LocalData.getCompanyId(getBaseContext()));
                                        params.put("intercom_number1", editNumberFirst.getText().toString().trim());
                                        params.put("intercom_number2", editNumberSecond.getText().toString().trim());
                                        return params;
                                    }
                                };
                                helperMethod.hideProgressDialog();
                                helperMethod.showProgressDialog(activity, "Please wait...", false);
                                stringRequest.setShouldCache(false);
                                // Same tag as the icon handlers' update request.
                                VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("update_ivr_number");
                                stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
                                VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "update_ivr_number");
                            } else {
                                handleErrors("No internet connection", "Update");
                            }
                        } else if (callAPI.equalsIgnoreCase("Notification")) {
                            // Rebuilds the notification request exactly as the button does, with
                            // no field checks involved.
                            noInternetView.setVisibility(View.GONE);
                            rootView.setVisibility(View.VISIBLE);
                            final TestNotificationIVRActivity activity = TestNotificationIVRActivity.this;
                            // Offline again shows a fresh snackbar with the "Notification" key.
                            if (HelperMethod.isConnected(getBaseContext())) {
                                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.visitdesk.example/v1/sample/approval/notification", new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        helperMethod.hideProgressDialog();
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            if (jsonObject.getBoolean("status")) {
                                                // A success only shows the server's message; nothing
                                                // on screen changes.
                                                HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), false);
                                            } else {
                                                if (jsonObject.getString("message").equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                                    HelperMethod.logOutUser(activity);
                                                } else {
                                                    HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), true);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        helperMethod.hideProgressDialog();
                                        if (error instanceof TimeoutError) {
                                            // A failed retry chains back into handleErrors with
                                            // the same key.
                                            handleErrors("Connection timeout", "Notification");
                                        } else if (error instanceof NoConnectionError) {
                                            handleErrors("No internet connection", "Notification");
                                        } else {
                                            HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                                        }
                                    }
                                }) {
                                    @Override
                                    public Map<String, String> getHeaders() throws AuthFailureError {
                                        Map<String, String> params = new HashMap<String, String>();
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
                                        Map<String, String> params = new HashMap<String, String>();
                                        // Only the stored device_token is posted.
                                        params.put("device_token", LocalData.getDeviceToken(getBaseContext()));
                                        return params;
                                    }
                                };
                                helperMethod.hideProgressDialog();
                                helperMethod.showProgressDialog(activity, "Please wait...", false);
                                stringRequest.setShouldCache(false);
                                // Tagged like the button's request.
                                VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("test_approval_notification");
                                stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
                                VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "test_approval_notification");
                            } else {
                                handleErrors("No internet connection", "Notification");
                            }
                        } else if (callAPI.equalsIgnoreCase("IVR")) {
                            // Reissues the test call without the IVR button's checks, so it still
                            // runs if the first field was emptied or unlocked after the original
                            // attempt.
                            noInternetView.setVisibility(View.GONE);
                            rootView.setVisibility(View.VISIBLE);
                            final TestNotificationIVRActivity activity = TestNotificationIVRActivity.this;
                            // When offline, a new snackbar carries the "IVR" key again.
                            if (HelperMethod.isConnected(getBaseContext())) {
                                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.visitdesk.example/v1/sample/ivr/call", new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        helperMethod.hideProgressDialog();
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            // A success shows the server's message and leaves the
                                            // fields alone.
                                            if (jsonObject.getBoolean("status")) {
                                                HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), false);
                                            } else {
                                                if (jsonObject.getString("message").equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                                    HelperMethod.logOutUser(activity);
                                                } else {
                                                    HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), true);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        helperMethod.hideProgressDialog();
                                        if (error instanceof TimeoutError) {
                                            // A failed retry feeds back into handleErrors with
                                            // "IVR".
                                            handleErrors("Connection timeout", "IVR");
                                        } else if (error instanceof NoConnectionError) {
                                            handleErrors("No internet connection", "IVR");
                                        } else {
                                            HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                                        }
                                    }
                                }) {
                                    @Override
                                    public Map<String, String> getHeaders() throws AuthFailureError {
                                        Map<String, String> params = new HashMap<String, String>();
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
                                        Map<String, String> params = new HashMap<String, String>();
                                        // The body stays empty, matching the button's request.
                                        return params;
                                    }
                                };
                                helperMethod.hideProgressDialog();
                                helperMethod.showProgressDialog(activity, "Please wait...", false);
                                stringRequest.setShouldCache(false);
                                // Same "test_ivr_call" tag as the button.
                                VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("test_ivr_call");
                                stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
                                VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "test_ivr_call");
                            } else {
                                handleErrors("No internet connection", "IVR");
                            }
                        }
                    }
                });

        // Gives the bar a black background, a yellow RETRY and white message text.
        snackbar.setActionTextColor(Color.YELLOW);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.BLACK);
        // The message view is found through the app's R class by the snackbar_text id. The cast
        // and setTextColor assume that view exists in the snackbar layout.
        TextView textView = (TextView) sbView.findViewById(com.briteria.android.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    public final void callGetIVRNumbers() {
        // Loads the two stored intercom numbers and sets each field's locked or editable state. It
        // runs once from initView and again from a "Settings" RETRY. The content view is shown
        // first, undoing any earlier offline view.
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        final TestNotificationIVRActivity activity = TestNotificationIVRActivity.this;
        // Offline at screen open means the screen starts on noInternetView, with a RETRY keyed
        // "Settings".
        if (HelperMethod.isConnected(getBaseContext())) {
            // A read endpoint, different from the update endpoint the icons post to.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.visitdesk.example/v1/flat/intercom/numbers", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The dialog is hidden before parsing, so a malformed response still clears
                    // it.
                    helperMethod.hideProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // On success it applies the same null-or-number rule as the update
                        // responses but shows no toast, so an ordinary screen open stays quiet.
                        if (jsonObject.getBoolean("status")) {

                            String intercom_number1 = jsonObject.getString("intercom_number1");
                            // Worked case: "intercom_number1":"9876543210" locks the field with
                            // edit_icon, which is the state the IVR button requires before it will
                            // place a call.
                            if (intercom_number1 != null && !(intercom_number1.equals("null"))) {
                                editNumberFirst.setText(intercom_number1);
                                editNumberFirst.setEnabled(false);
                                imageFirstEdit.setImageResource(R.drawable.edit_icon);
                            } else {
                                // Setting the text to empty fires the text watcher, so an empty
                                // slot at open makes the hint views visible.
                                editNumberFirst.setText("");
                                editNumberFirst.setEnabled(true);
                                imageFirstEdit.setImageResource(0);
                            }

                            String intercom_number2 = jsonObject.getString("intercom_number2");
                            // Second slot, handled independently of the first.
                            if (intercom_number2 != null && !(intercom_number2.equals("null"))) {
                                editNumberSecond.setText(intercom_number2);
                                editNumberSecond.setEnabled(false);
                                imageSecondEdit.setImageResource(R.drawable.edit_icon);
                            } else {
                                editNumberSecond.setText("");
                                editNumberSecond.setEnabled(true);
                                imageSecondEdit.setImageResource(0);
                            }

                        } else {
                            // A message matching invalid_user_request, ignoring case, logs the
                            // user out. Any other failure message is shown as a toast and both
                            // fields keep their layout defaults.
                            if (jsonObject.getString("message").equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                HelperMethod.logOutUser(activity);
                            } else {
                                HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    helperMethod.hideProgressDialog();
                    // Timeouts and lost connections route to the "Settings" key, whose RETRY calls
                    // this method again.
                    if (error instanceof TimeoutError) {
                        handleErrors("Connection timeout", "Settings");
                    } else if (error instanceof NoConnectionError) {
                        handleErrors("No internet connection", "Settings");
                    } else {
                        // Any other error only shows a toast. The fields keep their initial state
                        // and there is no retry.
                        HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // Same header set as the other requests, read when the request is performed.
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
                    Map<String, String> params = new HashMap<String, String>();
                    // The only body field is flat_id, filled from the stored company id.
                    params.put("flat_id", LocalData.getCompanyId(getBaseContext()));
                    return params;
                }
            };
            helperMethod.hideProgressDialog();
            // Passes true as the third argument, where every other request on this screen passes
            // false.
            helperMethod.showProgressDialog(activity, "Please wait...", true);
            stringRequest.setShouldCache(false);
            // Tagged "ivr_numbers", a tag no other request here uses.
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("ivr_numbers");
            // 30 s first attempt, one retry with a 60 s timeout.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "ivr_numbers");
        } else {
            // With no connection at open the content is hidden at once, and RETRY under the
            // "Settings" key is the way back to the number fields.
            handleErrors("No internet connection", "Settings");
        }
    }
}
