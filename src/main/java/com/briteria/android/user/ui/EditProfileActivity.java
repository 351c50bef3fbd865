/*
 * Lets a user edit name, email, gender, photo and mobile number, and sends the changes to a
 * backend through Volley POST requests that all carry the same headers from LocalData. The intent
 * extras fill the form and become the baseline that the update button compares against. The
 * button's own text picks the stage. An unchanged number goes straight to the profile update,
 * while a new number first requests an OTP, swaps the profile card for the OTP card, and then
 * sends the update with the code. Timeouts and lost connections go to handleErrors, whose RETRY
 * action rebuilds the failed request by name.
 */
package com.briteria.android.user.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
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
import com.mindorks.paracamera.Camera;
import com.briteria.android.R;
import com.briteria.android.healpers.CheckPermission;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.VolleySingleton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The listeners built in initView share state through public fields. The user* strings hold the
 * original values and imageBitmap holds a newly picked photo. The visibility of otpCard and the
 * text of buttonUpdate together mark the current stage. Every network call is built inline as an
 * anonymous StringRequest. The OTP and update requests each appear in several places with
 * identical headers and bodies, so a change to one endpoint's parameters must be made at every
 * copy.
 */
public class EditProfileActivity extends AppCompatActivity {

    /**
     * Only one of the two cards is shown at a time. The update requests and onBackPressed test
     * whether otpCard is VISIBLE to know that the user is at the OTP stage.
     */
    public LinearLayout otpCard, profileCard;
    public TextView textResendOTP;
    public EditText editName, editEmail, editMobile, editOTP;
    /**
     * The gender field is filled from the genders adapter. Its text is sent lowercased, so
     * "Female" goes out as "female".
     */
    public AutoCompleteTextView editGender;
    public CircleImageView imageUser, buttonPickImage;
    public Button buttonUpdate;
    /**
     * Set in onCreate before initView runs, and passed to HelperMethod.setAnalyticsLog when the
     * image button is tapped.
     */
    public FirebaseAnalytics analytics;
    /**
     * handleErrors shows noInternetView and hides rootView. Every request path sets them back the
     * other way before it checks connectivity.
     */
    public RelativeLayout rootView, noInternetView;
    /**
     * Anchor view for the retry snackbar in handleErrors.
     */
    public CoordinatorLayout actionView;
    public CheckPermission checkPermission;
    public HelperMethod helperMethod;
    /**
     * Created anew by each openCamera call and kept so that onActivityResult can read the captured
     * bitmap and onDestroy can delete the image. It stays null until the camera is first opened.
     */
    public Camera camera;
    /**
     * String form of a newly chosen photo, from HelperMethod.getStringImage. Empty means no new
     * photo: the no-updates check tests for length 0, and the empty value is sent as the photo
     * parameter.
     */
    public String imageBitmap = "";
    /**
     * Options for the gender drop-down, handed to the ArrayAdapter at the end of initView.
     */
    public String[] genders = {"Male", "Female"};
    /**
     * Original profile values taken from the intent extras. They are the baseline for the
     * no-updates check and for the mobile-changed test. userMobile is always sent as
     * old_mobile_number, and userId identifies the profile in the update body.
     */
    public String userId = "", userName = "", userEmail = "", userGender = "", userMobile = "", imageUrl = "";
    /**
     * Request codes that tell onActivityResult which picker returned. 1001 is given to the camera
     * builder and 1002 to startActivityForResult for the gallery.
     */
    public int CAPTURE_IMAGE = 1001, CHOOSE_IMAGE = 1002;
    public ScrollView scrollView;

    /**
     * Switches the screen to the no-internet view and shows an indefinite snackbar whose RETRY
     * action rebuilds a request by name. "OTP" resends the OTP request and "Update" resends the
     * profile update, compared ignoring case; these are the only two values this class passes. The
     * rebuilt requests send their own timeouts or lost connections back here with the same name,
     * so the user can retry again and again. Any other failure ends in a toast with no retry.
     */
    public final void handleErrors(String snakbarText, final String api) {
        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);
        Snackbar snackbar = Snackbar
                .make(actionView, snakbarText, Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // RETRY first restores rootView and then checks connectivity again. If the
                        // device is still offline it calls handleErrors again, which hides
                        // rootView and shows a fresh snackbar.
                        if (api.equalsIgnoreCase("OTP")) {
                            noInternetView.setVisibility(View.GONE);
                            rootView.setVisibility(View.VISIBLE);
                            if (HelperMethod.isConnected(getBaseContext())///If internet is connected or not
                            ) {
                                // Same OTP request as the one in the update button's
                                // changed-number branch. On success it swaps to the OTP card and
                                // turns the button into the validate step.
                                StringRequest sendOTPRequest = new StringRequest(Request.Method.POST, "https://api.backend.example/v1/request/otp/verification",
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                // The progress dialog is hidden first in both
                                                // listeners, so it closes whether or not the reply
                                                // parses.
                                                helperMethod.hideProgressDialog();
                                                Log.e("response ", response);
                                                try {
                                                    JSONObject object = new JSONObject(response);
                                                    // A true status moves to the OTP stage. A reply
                                                    // without a status field throws a JSONException,
                                                    // which is caught below and leaves the screen as it
                                                    // was.
                                                    if (object.getBoolean("status")) {
                                                        HelperMethod.showToast(getBaseContext(), object.getString("message"), false);
                                                        profileCard.setVisibility(View.GONE);
                                                        otpCard.setVisibility(View.VISIBLE);
                                                        // Changing the button text is what routes the next
                                                        // tap to the OTP-validation branch in initView.
                                                        buttonUpdate.setText(getResources().getString(R.string.validate_text));
                                                    } else {
                                                        HelperMethod.showToast(getBaseContext(), object.getString("message"), true);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        },
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                helperMethod.hideProgressDialog();
                                                // Only TimeoutError and NoConnectionError come back
                                                // to handleErrors. Any other VolleyError, such as an
                                                // auth or server error, shows "Server unreachable"
                                                // and offers no retry.
                                                if (error instanceof TimeoutError) {
                                                    handleErrors("Connection timeout", "OTP");
                                                } else if (error instanceof NoConnectionError) {
                                                    handleErrors("No internet connection", "OTP");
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
                                        Map<String, String> params = new HashMap<>();
                                        params.put("mobile_number", editMobile.getText().toString());
                                        params.put("otp_type", "mobile_verification");
                                        return params;
                                    }
                                };
                                // hideProgressDialog runs before showProgressDialog, so each send
                                // goes through a hide and then a show on the same helper instance.
                                helperMethod.hideProgressDialog();
                                // Turns off Volley's response caching for this request, so every
                                // send reaches the network.
                                sendOTPRequest.setShouldCache(false);
                                helperMethod.showProgressDialog(EditProfileActivity.this, "Please wait...", false);
                                // The same "send_otp" tag is passed to cancelPendingRequests and
                                // to addToRequestQueue, so a repeated send targets the earlier
                                // tagged OTP request before the new one is queued.
                                VolleySingleton.getInstance(getApplicationContext()).
                                        cancelPendingRequests("send_otp");
                                // 30,000 ms timeout with one retry. Volley grows the timeout by
                                // the backoff multiplier, so with 1.0 the retry waits 60,000 ms.
                                // The error listener runs only after both attempts fail.
                                sendOTPRequest.setRetryPolicy(new
                                        DefaultRetryPolicy(30 * 1000, 1, 1.0f));
                                // add the request object to the queue to be executed
                                VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(sendOTPRequest, "send_otp");
                            } else {
                                handleErrors("No internet connection", "OTP");
                            }
                        } else if (api.equalsIgnoreCase("Update")) {
                            noInternetView.setVisibility(View.GONE);
                            rootView.setVisibility(View.VISIBLE);
                            // An offline RETRY for an update calls handleErrors with "Update"
                            // again, so the next RETRY repeats this same update.
                            if (HelperMethod.isConnected(getBaseContext())///If internet is connected or not
                            ) {
                                // Same update request as the ones in initView. Its body depends on
                                // whether the OTP card is showing at the moment Volley builds it.
                                StringRequest updateProfileRequest = new StringRequest(Request.Method.POST, "https://api.backend.example/v1/edit/company/user/profile",
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                helperMethod.hideProgressDialog();
                                                Log.e("response ", response);
                                                try {
                                                    JSONObject object = new JSONObject(response);
                                                    if (object.getBoolean("status")) {
                                                        HelperMethod.showToast(getBaseContext(), object.getString("message"), false);
                                                        // The new mobile number and the qrcode from the
                                                        // response's data object are saved locally only when
                                                        // the OTP card is showing, meaning the number was
                                                        // changed and verified. A reply without data.qrcode
                                                        // throws here, is caught, and the activity does not
                                                        // finish.
                                                        if (otpCard.getVisibility() == View.VISIBLE) {
                                                            LocalData.setMobileNumber(
                                                                    getBaseContext(),
                                                                    editMobile.getText().toString()
                                                            );
                                                            LocalData.setQrCode(getBaseContext(), object.getJSONObject("data").getString("qrcode"));
                                                        }
                                                        // Returns RESULT_OK with an empty Intent, so the
                                                        // caller learns the edit succeeded but gets no
                                                        // updated values back.
                                                        setResult(RESULT_OK, new Intent());
                                                        finish();
                                                    } else {
                                                        // A failure whose message equals the
                                                        // invalid_user_request string, ignoring case, logs
                                                        // the user out instead of showing the message.
                                                        if (object.getString("message").equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                                            HelperMethod.logOutUser(EditProfileActivity.this);
                                                        } else {
                                                            HelperMethod.showToast(getBaseContext(), object.getString("message"), true);
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        },
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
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
                                        // With the OTP card showing, the typed number and code are
                                        // sent. Otherwise the stored userMobile and an empty otp
                                        // are sent, so an unchanged number needs no code. Example:
                                        // original 9876543210 changed to 9123456780 with code
                                        // 482913 sends mobile_number 9123456780, otp 482913 and
                                        // old_mobile_number 9876543210.
                                        if (otpCard.getVisibility() == View.VISIBLE) {
                                            params.put("mobile_number", editMobile.getText().toString());
                                            params.put("otp", editOTP.getText().toString());
                                        } else {
                                            params.put("mobile_number", userMobile);
                                            params.put("otp", "");
                                        }
                                        params.put("name", editName.getText().toString());
                                        params.put("email", editEmail.getText().toString());
                                        params.put("gender", editGender.getText().toString().toLowerCase());
                                        params.put("old_mobile_number", userMobile);
                                        // Empty unless a new photo was picked on this screen.
                                        params.put("photo", imageBitmap);
                                        params.put("user_id", userId);
                                        return params;
                                    }
                                };
                                helperMethod.hideProgressDialog();
                                updateProfileRequest.setShouldCache(false);
                                // The update shows "Updating...", while OTP requests show "Please
                                // wait...".
                                helperMethod.showProgressDialog(EditProfileActivity.this, "Updating...", false);
                                VolleySingleton.getInstance(getApplicationContext()).
                                        cancelPendingRequests("update_profile");
                                updateProfileRequest.setRetryPolicy(new
                                        DefaultRetryPolicy(30 * 1000, 1, 1.0f));
                                // add the request object to the queue to be executed
                                VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(updateProfileRequest, "update_profile");
                            } else {
                                handleErrors("No internet connection", "Update");
                            }
                        }
                    }
                });
        // Recolors the snackbar: yellow action text, black background and white message text.
        snackbar.setActionTextColor(Color.YELLOW);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.BLACK);
        // The message TextView is found through the Material snackbar_text id so that its color
        // can be set.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Binds views, fills the form from the intent extras and wires every listener. onCreate calls
     * it after setContentView, because findViewById needs the inflated layout.
     */
    public final void initView() {
        helperMethod = new HelperMethod();
        checkPermission = new CheckPermission(EditProfileActivity.this);
        actionView = findViewById(R.id.actionView);
        scrollView = findViewById(R.id.scrollView);
        rootView = findViewById(R.id.rootView);
        noInternetView = findViewById(R.id.noInternetView);
        buttonUpdate = findViewById(R.id.buttonUpdate);
        profileCard = findViewById(R.id.profileCard);
        imageUser = findViewById(R.id.imageUser);
        buttonPickImage = findViewById(R.id.buttonPickImage);
        editName = findViewById(R.id.editName);
        editMobile = findViewById(R.id.editMobile);
        editEmail = findViewById(R.id.editEmail);
        editGender = findViewById(R.id.editGender);
        otpCard = findViewById(R.id.otpCard);
        editOTP = findViewById(R.id.editOTP);
        textResendOTP = findViewById(R.id.textResendOTP);
        // Extras are read only when the intent carries some. Otherwise the user* fields keep their
        // empty-string defaults and the form starts blank.
        if (getIntent().getExtras() != null) {
            userId = getIntent().getStringExtra("userId");
            userName = getIntent().getStringExtra("userName");
            userEmail = getIntent().getStringExtra("userEmail");
            userGender = getIntent().getStringExtra("userGender");
            userMobile = getIntent().getStringExtra("userMobile");
            imageUrl = getIntent().getStringExtra("imageUrl");
            editName.setText(userName);
            // Setting the selection to the text length puts the cursor after the prefilled text,
            // for example at position 10 for a 10-digit number.
            editName.setSelection(editName.getText().toString().length());
            editEmail.setText(userEmail);
            editEmail.setSelection(editEmail.getText().toString().length());
            // The no-updates check compares gender with userGender ignoring case. A shown value
            // that differs only in letter case from the stored one, such as "Male" against "male",
            // therefore still counts as unchanged.
            editGender.setText(HelperMethod.getUpperCaseWord(userGender));
            editMobile.setText(userMobile);
            editMobile.setSelection(editMobile.getText().toString().length());
            // Picasso loads the photo only when the URL is non-empty. The placeholder drawable is
            // shown while loading and on failure, and the null callback means nothing reacts to
            // the result.
            if (imageUrl != null && !imageUrl.isEmpty()) {
                RequestCreator requestCreator = Picasso.get().load(imageUrl);
                requestCreator.placeholder(R.drawable.placeholder);
                requestCreator.error(R.drawable.placeholder);
                requestCreator.into(imageUser, null);
            }
        }
        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button text marks the stage. update_profile runs the form checks and then
                // either updates directly or requests an OTP. validate_text sends the update with
                // the OTP. Any other text does nothing.
                if (buttonUpdate.getText().equals(getResources().getString(R.string.update_profile))) {
                    // Checks run in this order and stop at the first failure: mobile exactly 10
                    // characters, non-empty name, non-empty gender, then at least one change. For
                    // example, "98765" fails the first check even if the name is also empty. Email
                    // is not checked.
                    if (editMobile.getText().toString().length() != 10) {
                        editMobile.setError("Please enter valid number");
                        editMobile.requestFocus();
                    } else if (editName.getText().toString().isEmpty()) {
                        editName.setError("Please enter full name");
                        editName.requestFocus();
                    } else if (editGender.getText().toString().isEmpty()) {
                        HelperMethod.showToast(getBaseContext(), "Please select gender", true);
                        HelperMethod.scrollToView(scrollView, editGender);
                    } else if (editName.getText().toString().equals(userName) && editMobile.getText().toString().equals(userMobile) && editGender.getText().toString().equalsIgnoreCase(userGender) && editEmail.getText().toString().equals(userEmail) && imageBitmap.length() == 0) {
                        HelperMethod.showToast(getBaseContext(), "No updates found", true);
                    } else if (editMobile.getText().toString().equals(userMobile)) {
                        // Restores the main view in case an earlier failure left the no-internet
                        // view showing.
                        noInternetView.setVisibility(View.GONE);
                        rootView.setVisibility(View.VISIBLE);
                        if (HelperMethod.isConnected(getBaseContext())///If internet is connected or not
                        ) {
                            StringRequest updateProfileRequest = new StringRequest(Request.Method.POST, "https://api.backend.example/v1/edit/company/user/profile",
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            helperMethod.hideProgressDialog();
                                            Log.e("response ", response);
                                            try {
                                                JSONObject object = new JSONObject(response);
                                                if (object.getBoolean("status")) {
                                                    HelperMethod.showToast(getBaseContext(), object.getString("message"), false);
                                                    // On this path the OTP card is hidden, so this block
                                                    // is skipped and nothing is saved locally before
                                                    // finishing.
                                                    if (otpCard.getVisibility() == View.VISIBLE) {
                                                        LocalData.setMobileNumber(
                                                                getBaseContext(),
                                                                editMobile.getText().toString()
                                                        );
                                                        LocalData.setQrCode(getBaseContext(), object.getJSONObject("data").getString("qrcode"));
                                                    }
                                                    setResult(RESULT_OK, new Intent());
                                                    finish();
                                                } else {
                                                    if (object.getString("message").equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                                        HelperMethod.logOutUser(EditProfileActivity.this);
                                                    } else {
                                                        HelperMethod.showToast(getBaseContext(), object.getString("message"), true);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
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
                                    if (otpCard.getVisibility() == View.VISIBLE) {
                                        params.put("mobile_number", editMobile.getText().toString());
                                        params.put("otp", editOTP.getText().toString());
                                    } else {
                                        params.put("mobile_number", userMobile);
                                        params.put("otp", "");
                                    }
                                    params.put("name", editName.getText().toString());
                                    params.put("email", editEmail.getText().toString());
                                    params.put("gender", editGender.getText().toString().toLowerCase());
                                    params.put("old_mobile_number", userMobile);
                                    params.put("photo", imageBitmap);
                                    params.put("user_id", userId);
                                    return params;
                                }
                            };
                            helperMethod.hideProgressDialog();
                            updateProfileRequest.setShouldCache(false);
                            helperMethod.showProgressDialog(EditProfileActivity.this, "Updating...", false);
                            VolleySingleton.getInstance(getApplicationContext()).
                                    cancelPendingRequests("update_profile");
                            updateProfileRequest.setRetryPolicy(new
                                    DefaultRetryPolicy(30 * 1000, 1, 1.0f));
                            // add the request object to the queue to be executed
                            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(updateProfileRequest, "update_profile");
                        } else {
                            handleErrors("No internet connection", "Update");
                        }
                    } else {
                        // Changed mobile: an OTP is first requested for the new number. The update
                        // itself is sent only from the validate branch, after the code has been
                        // typed.
                        noInternetView.setVisibility(View.GONE);
                        rootView.setVisibility(View.VISIBLE);
                        if (HelperMethod.isConnected(getBaseContext())///If internet is connected or not
                        ) {
                            StringRequest sendOTPRequest = new StringRequest(Request.Method.POST, "https://api.backend.example/v1/request/otp/verification",
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            helperMethod.hideProgressDialog();
                                            Log.e("response ", response);
                                            try {
                                                JSONObject object = new JSONObject(response);
                                                // Success moves to the OTP stage. A false status
                                                // leaves the form in place and shows the server's
                                                // message.
                                                if (object.getBoolean("status")) {
                                                    HelperMethod.showToast(getBaseContext(), object.getString("message"), false);
                                                    profileCard.setVisibility(View.GONE);
                                                    otpCard.setVisibility(View.VISIBLE);
                                                    buttonUpdate.setText(getResources().getString(R.string.validate_text));
                                                } else {
                                                    HelperMethod.showToast(getBaseContext(), object.getString("message"), true);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            helperMethod.hideProgressDialog();
                                            if (error instanceof TimeoutError) {
                                                // RETRY from this failure sends another OTP request,
                                                // not an update.
                                                handleErrors("Connection timeout", "OTP");
                                            } else if (error instanceof NoConnectionError) {
                                                handleErrors("No internet connection", "OTP");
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
                                    Map<String, String> params = new HashMap<>();
                                    // The OTP goes to the newly typed number, not to userMobile.
                                    params.put("mobile_number", editMobile.getText().toString());
                                    params.put("otp_type", "mobile_verification");
                                    return params;
                                }
                            };
                            helperMethod.hideProgressDialog();
                            sendOTPRequest.setShouldCache(false);
                            helperMethod.showProgressDialog(EditProfileActivity.this, "Please wait...", false);
                            VolleySingleton.getInstance(getApplicationContext()).
                                    cancelPendingRequests("send_otp");
                            sendOTPRequest.setRetryPolicy(new
                                    DefaultRetryPolicy(30 * 1000, 1, 1.0f));
                            // add the request object to the queue to be executed
                            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(sendOTPRequest, "send_otp");
                        } else {
                            handleErrors("No internet connection", "OTP");
                        }
                    }
                } else if (buttonUpdate.getText().equals(getResources().getString(R.string.validate_text))) {
                    if (editOTP.getText().toString().length() != 6) {
                        editOTP.setError("Please enter valid 6-digit OTP");
                        editOTP.requestFocus();
                    } else {
                        // If the device is offline here, the failure is recorded as "Update", so
                        // RETRY resends the update together with the code already typed.
                        noInternetView.setVisibility(View.GONE);
                        rootView.setVisibility(View.VISIBLE);
                        if (HelperMethod.isConnected(getBaseContext())///If internet is connected or not
                        ) {
                            // This update runs while the OTP card is visible, so its body carries
                            // the typed number and code, and success stores the new number and
                            // qrcode.
                            StringRequest updateProfileRequest = new StringRequest(Request.Method.POST, "https://api.backend.example/v1/edit/company/user/profile",
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            helperMethod.hideProgressDialog();
                                            Log.e("response ", response);
                                            try {
                                                JSONObject object = new JSONObject(response);
                                                if (object.getBoolean("status")) {
                                                    HelperMethod.showToast(getBaseContext(), object.getString("message"), false);
                                                    if (otpCard.getVisibility() == View.VISIBLE) {
                                                        LocalData.setMobileNumber(
                                                                getBaseContext(),
                                                                editMobile.getText().toString()
                                                        );
                                                        LocalData.setQrCode(getBaseContext(), object.getJSONObject("data").getString("qrcode"));
                                                    }
                                                    setResult(RESULT_OK, new Intent());
                                                    finish();
                                                } else {
                                                    if (object.getString("message").equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                                        HelperMethod.logOutUser(EditProfileActivity.this);
                                                    } else {
                                                        HelperMethod.showToast(getBaseContext(), object.getString("message"), true);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            helperMethod.hideProgressDialog();
                                            // A timeout retries the whole update through
                                            // handleErrors. The OTP is read again from editOTP
                                            // when the retried body is built.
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
                                    if (otpCard.getVisibility() == View.VISIBLE) {
                                        params.put("mobile_number", editMobile.getText().toString());
                                        params.put("otp", editOTP.getText().toString());
                                    } else {
                                        params.put("mobile_number", userMobile);
                                        params.put("otp", "");
                                    }
                                    params.put("name", editName.getText().toString());
                                    params.put("email", editEmail.getText().toString());
                                    params.put("gender", editGender.getText().toString().toLowerCase());
                                    params.put("old_mobile_number", userMobile);
                                    params.put("photo", imageBitmap);
                                    params.put("user_id", userId);
                                    return params;
                                }
                            };
                            helperMethod.hideProgressDialog();
                            updateProfileRequest.setShouldCache(false);
                            helperMethod.showProgressDialog(EditProfileActivity.this, "Updating...", false);
                            VolleySingleton.getInstance(getApplicationContext()).
                                    cancelPendingRequests("update_profile");
                            updateProfileRequest.setRetryPolicy(new
                                    DefaultRetryPolicy(30 * 1000, 1, 1.0f));
                            // add the request object to the queue to be executed
                            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(updateProfileRequest, "update_profile");
                        } else {
                            handleErrors("No internet connection", "Update");
                        }
                    }
                }
            }
        });
        // Image button: logs an analytics event, then offers Camera, Gallery and Cancel in a
        // dialog.
        buttonPickImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelperMethod.setAnalyticsLog(analytics, "button", "select_image", "capture_image");
                final CharSequence[] items = {"Camera", "Gallery",
                        "Cancel"};

                AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
                builder.setTitle("Choose Image");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Item 2, Cancel, matches no case, so the dialog simply closes.
                        switch (item) {
                            case 0:
                                // When checkDeviceOS returns true, the camera opens only if
                                // checkCameraPermission also returns true. If it does not, nothing
                                // opens here; a later grant that reaches
                                // onRequestPermissionsResult with code 103 opens it. When
                                // checkDeviceOS returns false, the camera opens without a check.
                                if (checkPermission.checkDeviceOS()) {
                                    if (checkPermission.checkCameraPermission()) {
                                        openCamera();
                                    }
                                } else {
                                    openCamera();
                                }
                                break;
                            case 1:
                                // Same pattern for the gallery. A later grant that arrives with
                                // code 109 in onRequestPermissionsResult opens it.
                                if (checkPermission.checkDeviceOS()) {
                                    if (checkPermission.checkGalleryPermission()) {
                                        openGallery();
                                    }
                                } else {
                                    openGallery();
                                }
                                break;
                        }
                    }
                });
                builder.show();
            }
        });
        // Resend requests the OTP again and re-applies the OTP-stage UI on success. If the OTP
        // card is already showing, that changes nothing visible.
        textResendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noInternetView.setVisibility(View.GONE);
                rootView.setVisibility(View.VISIBLE);
                if (HelperMethod.isConnected(getBaseContext())///If internet is connected or not
                ) {
                    StringRequest sendOTPRequest = new StringRequest(Request.Method.POST, "https://api.backend.example/v1/request/otp/verification",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    helperMethod.hideProgressDialog();
                                    Log.e("response ", response);
                                    try {
                                        JSONObject object = new JSONObject(response);
                                        if (object.getBoolean("status")) {
                                            HelperMethod.showToast(getBaseContext(), object.getString("message"), false);
                                            profileCard.setVisibility(View.GONE);
                                            otpCard.setVisibility(View.VISIBLE);
                                            buttonUpdate.setText(getResources().getString(R.string.validate_text));
                                        } else {
                                            HelperMethod.showToast(getBaseContext(), object.getString("message"), true);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    helperMethod.hideProgressDialog();
                                    if (error instanceof TimeoutError) {
                                        handleErrors("Connection timeout", "OTP");
                                    } else if (error instanceof NoConnectionError) {
                                        handleErrors("No internet connection", "OTP");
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
                            Map<String, String> params = new HashMap<>();
                            // Reads editMobile at send time, so a number edited before resending
                            // is the one that receives the code.
                            params.put("mobile_number", editMobile.getText().toString());
                            params.put("otp_type", "mobile_verification");
                            return params;
                        }
                    };
                    helperMethod.hideProgressDialog();
                    sendOTPRequest.setShouldCache(false);
                    helperMethod.showProgressDialog(EditProfileActivity.this, "Please wait...", false);
                    VolleySingleton.getInstance(getApplicationContext()).
                            cancelPendingRequests("send_otp");
                    sendOTPRequest.setRetryPolicy(new
                            DefaultRetryPolicy(30 * 1000, 1, 1.0f));
                    // add the request object to the queue to be executed
                    VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(sendOTPRequest, "send_otp");
                } else {
                    handleErrors("No internet connection", "OTP");
                }
            }
        });
        // Tapping the field opens the full list. With threshold 1, typing a single character
        // filters it instead.
        editGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editGender.showDropDown();
            }
        });
        // The adapter is built from genders, so the drop-down lists "Male" and "Female".
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_list_item_1, genders);
        editGender.setThreshold(1);
        editGender.setAdapter(adapter);
    }

    /**
     * Handles both pickers, but only for RESULT_OK. A cancelled picker leaves imageBitmap and the
     * preview unchanged. In both branches the bitmap becomes imageBitmap through
     * HelperMethod.getStringImage and is shown in imageUser, which makes the no-updates check see
     * a change.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == CAPTURE_IMAGE) {
                // The captured bitmap comes from the camera field set by openCamera. A null camera
                // or a null bitmap gives a toast instead.
                Bitmap bitmap = camera != null ? camera.getCameraBitmap() : null;
                if (bitmap != null) {
                    imageBitmap = HelperMethod.getStringImage(bitmap);
                    imageUser.setImageBitmap(bitmap);
                } else {
                    HelperMethod.showToast(getBaseContext(),
                            "Picture not taken!", true);
                }
            } else if (requestCode == CHOOSE_IMAGE) {
                try {
                    // Loads the full bitmap from the returned content URI. An IOException is
                    // printed and nothing else changes.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                    if (bitmap != null) {
                        imageBitmap = HelperMethod.getStringImage(bitmap);
                        imageUser.setImageBitmap(bitmap);
                    } else {
                        HelperMethod.showToast(getBaseContext(),
                                "Picture not selected!", true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * At the OTP stage, back returns to the profile card and resets the button text to
     * update_profile. The next tap then re-runs the form checks, and a changed number needs a
     * fresh OTP. Otherwise the activity closes normally.
     */
    @Override
    public void onBackPressed() {
        if (otpCard.getVisibility() == View.VISIBLE) {
            profileCard.setVisibility(View.VISIBLE);
            otpCard.setVisibility(View.GONE);
            buttonUpdate.setText(getResources().getString(R.string.update_profile));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Inflates the layout before initView and enables the up arrow that onOptionsItemSelected
     * handles. analytics is set before initView wires the image button that uses it. Exceptions
     * from this setup are caught and printed, not rethrown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            analytics = FirebaseAnalytics.getInstance(this);
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A camera exists only after openCamera has run; in that case its image is deleted when the
     * activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (camera != null) {
            camera.deleteImage();
        }
    }

    /**
     * The toolbar up arrow goes through onBackPressed, so it also steps back from the OTP card
     * before leaving the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Reacts to permission results by request code: 109 opens the gallery and 103 opens the
     * camera, each only when the first result is granted. An empty results array, which Android
     * delivers when the request is interrupted, does nothing, and other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 109: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                }
            }
            break;
            case 103:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
                break;
        }
    }

    /**
     * Builds a paracamera Camera with orientation correction, JPEG format at compression 75 and
     * image height 250, stored in the "PUN-VM" directory. The name is "PUN_" followed by the
     * current millisecond count, so each shot gets a new name. CAPTURE_IMAGE is the request code,
     * so the photo returns to onActivityResult.
     */
    public final void openCamera() {
        Camera.Builder cameraBuilder = new Camera.Builder()
                .resetToCorrectOrientation(true)
                .setTakePhotoRequestCode(CAPTURE_IMAGE)
                .setDirectory("PUN-VM")
                .setName("PUN_" + System.currentTimeMillis())
                .setImageFormat("jpeg")
                .setCompression(75)
                .setImageHeight(250);
        // The new camera replaces the field before takePicture. onActivityResult and onDestroy
        // always use the camera built most recently. Any exception from takePicture is printed.
        camera = cameraBuilder.build(EditProfileActivity.this);
        try {
            camera.takePicture();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts an ACTION_PICK on the external image store through a chooser titled "Select Image".
     * The picked image's URI returns to onActivityResult under CHOOSE_IMAGE, and a failure to
     * start is printed.
     */
    public final void openGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            Intent chooser = Intent.createChooser(intent, "Select Image");
            startActivityForResult(chooser, CHOOSE_IMAGE);
        } catch (Exception exe) {
            exe.printStackTrace();
        }
    }
}
