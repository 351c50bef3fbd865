/*
 * Runs the sign-in screen. A 10-digit mobile number is checked with the server, and the user then
 * either logs in with a password or, when no password is set yet, enters an OTP and picks a
 * password. The login button's label decides whether a tap runs the number check or the login, and
 * the visibility of the resend-OTP link marks OTP mode for both validateForm and callLogin. Each
 * of the four network calls repeats one pattern: connectivity check, a tagged Volley POST with the
 * same headers, a progress dialog, and timeouts or lost connections passed to handleErrors for a
 * retry snackbar. When started with a company list, the activity shows a company picker instead of
 * the form.
 */
package com.briteria.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.RecyclerItemClickListener;
import com.briteria.android.healpers.VolleySingleton;
import com.briteria.android.receptionist.ReceptionistActivity;
import com.briteria.android.receptionist.model.CompanyModel;
import com.briteria.android.user.UserActivity;
import com.briteria.android.user.adapter.CompanySelectionAdapter;
import com.briteria.android.user.response.LoginResponse;
import com.briteria.android.user.ui.MyOfficesActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Fields are public, and the listener objects built with this activity (validate, login,
 * change-password, company item) receive the whole activity.
 */
public class LoginActivity extends AppCompatActivity {

    public EditText editPassword, editOtp, editConfirmPassword;
    /**
     * validated holds the server's "yes" or "no" from the number check and stays empty until the
     * first successful check.
     */
    public String number = "", validated = "";
    public TextView textResendOTP, textRegister, textForgotPassword, textSetPassword;
    public AutoCompleteTextView textUsername;
    public Button buttonLogin;
    public LoginResponse data;
    public RecyclerView recycleView;
    public HelperMethod helperMethod;
    /**
     * True when the server reports that no password is set for the number, which switches the form
     * into OTP-plus-new-password mode.
     */
    public boolean showOTPField = false;
    public CoordinatorLayout actionView;
    public BottomSheetDialog bottomAlertDialog;
    public TextView textTitle, textBody, textSubmit, textCancel;
    public RelativeLayout rootView, noInternetView, loginView, flatView;
    /**
     * Filled only from the launching intent's "companyList" extra and handed as-is to the picker
     * adapter.
     */
    public ArrayList<CompanyModel> companyList;
    public CompanySelectionAdapter adapter;
    public TextInputLayout otpLayout, passwordLayout, confirmPasswordLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        /*Store device unique id*/
        String seedId = "35";

        // Each digit is a build string's length modulo 10, so the seed is "35" plus six digits.
        // For example, a BOARD of length 8 adds '8' and a BRAND of length 12 adds '2'. The same
        // device therefore yields the same seed on every launch.
        seedId += Build.BOARD.length() % 10;
        seedId += Build.BRAND.length() % 10;
        seedId += Build.DEVICE.length() % 10;
        seedId += Build.MANUFACTURER.length() % 10;
        seedId += Build.MODEL.length() % 10;
        seedId += Build.PRODUCT.length() % 10;

        String storeId;
        try {
            // Build.SERIAL is read by reflection. If reading it throws, or it is null so that
            // toString throws, control falls to the catch block.
            storeId = Build.class.getField("SERIAL").get(null).toString();
            // The int hash codes are widened to the long halves of the UUID. String.hashCode is
            // deterministic, so the id stays the same across launches while the build fields and
            // serial are unchanged.
            storeId = "pun-" + new UUID(seedId.hashCode(), storeId.hashCode()).toString();

        } catch (Exception e) {
            // Without a readable serial, only the seed varies, and the low half of the UUID is a
            // fixed value.
            storeId = "pun-" + new UUID(seedId.hashCode(), 1554245944).toString();
        }

        // The id is recomputed and rewritten on every onCreate. The request headers below read it
        // back through LocalData.getDeviceUniqueId.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
        editor.putString("device_unique_id", storeId);
        editor.apply();

        helperMethod = new HelperMethod();
        actionView = findViewById(R.id.actionView);
        rootView = findViewById(R.id.rootView);
        noInternetView = findViewById(R.id.noInternetView);
        ScrollView scrollView = findViewById(R.id.scrollView);
        textUsername = findViewById(R.id.textUsername);
        otpLayout = findViewById(R.id.otpLayout);
        editOtp = findViewById(R.id.editOtp);
        textResendOTP = findViewById(R.id.textResendOTP);
        passwordLayout = findViewById(R.id.passwordLayout);
        editPassword = findViewById(R.id.editPassword);
        confirmPasswordLayout = findViewById(R.id.confirmPasswordLayout);
        editConfirmPassword = findViewById(R.id.editConfirmPassword);
        buttonLogin = findViewById(R.id.buttonLogin);
        textForgotPassword = findViewById(R.id.textForgotPassword);
        textSetPassword = findViewById(R.id.textSetPassword);
        textRegister = findViewById(R.id.textRegister);
        flatView = findViewById(R.id.flatView);
        loginView = findViewById(R.id.loginView);
        recycleView = findViewById(R.id.recycleView);

        // One bottom sheet is built here and reused. Tapping outside cannot dismiss it, so only
        // the two text buttons close it.
        bottomAlertDialog = new BottomSheetDialog(this);
        View bottomSheetLayout = getLayoutInflater().inflate(R.layout.custom_alert_dialog, rootView, false);
        bottomAlertDialog.setContentView(bottomSheetLayout);
        bottomAlertDialog.setCanceledOnTouchOutside(false);

        textTitle = bottomSheetLayout.findViewById(R.id.textTitle);
        textBody = bottomSheetLayout.findViewById(R.id.textBody);
        textCancel = bottomSheetLayout.findViewById(R.id.textCancel);
        textSubmit = bottomSheetLayout.findViewById(R.id.textSubmit);

        // A company list in the intent skips the login form and shows the picker straight away.
        // onBackPressed then blocks leaving until a company is chosen.
        if ((getIntent().getSerializableExtra("companyList") != null)) {
            loginView.setVisibility(View.GONE);
            // Unchecked cast: the extra must be an ArrayList of CompanyModel or a
            // ClassCastException is thrown here.
            companyList = (ArrayList<CompanyModel>) getIntent().getSerializableExtra("companyList");
            showCompanySelectionDialog();
            flatView.setVisibility(View.VISIBLE);
        } else {
            loginView.setVisibility(View.VISIBLE);
        }

        textUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Sends the login OTP on every text change that leaves exactly 10 characters.
                // Replacing one digit of a full number therefore sends it again, and so does each
                // edit that brings the length back to 10.
                if (textUsername.getText().toString().length() == 10) {
                    Log.e("autoSendOtp", "autoSendOtp-->called");
                    callSendOTP();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        buttonLogin.setOnClickListener(v -> {
            if (validateForm()) {
                // The label works as the form's mode. validate_text means only the number has been
                // entered. Any other label, which showHideValidation sets to login, sends the
                // login request.
                if (buttonLogin.getText().toString().equals(getString(R.string.validate_text))) {
                    callValidate();
                } else {
                    callLogin();
                }
            }
        });

        // Resets both link labels before requesting a new OTP for the number currently in the
        // field.
        textResendOTP.setOnClickListener(v -> {
            textForgotPassword.setText(getString(R.string.forget_password));
            textResendOTP.setText(getString(R.string.resend_otp));
            callSendOTP();
        });

        // Restores the yes/no labels, because callOnBoardDevice relabels these buttons "Login Now"
        // and "Login Later" before showing the sheet.
        textCancel.setOnClickListener(v -> {
            bottomAlertDialog.cancel();
            textSubmit.setText(getString(R.string.yes));
            textCancel.setText(getString(R.string.no));
        });

        // Submit only closes the sheet and leaves the labels as they are.
        textSubmit.setOnClickListener(v -> {
            bottomAlertDialog.cancel();
        });

        // Forgot password opens the change-password screen, which resets it with an OTP.
        textForgotPassword.setOnClickListener(new ChangePasswordClickListener(this));

        // Registration is a separate screen. The login form stays on the back stack beneath it.
        textRegister.setOnClickListener(v -> {
            Intent intent = new Intent(getBaseContext(), ActOfVisitorRegistration.class);
            startActivity(intent);
        });

    }

    @Override
    public void onBackPressed() {
        // While the company picker is showing, back is ignored, so the user must pick a company to
        // leave.
        if (flatView.getVisibility() == View.VISIBLE) {
            return;
        }
        super.onBackPressed();
    }

    //Implement for Custom validation for field
    public final boolean validateForm() {
        // In validate mode, only the mobile number format is checked, by
        // HelperMethod.isValidMobileNumber.
        if (buttonLogin.getText().toString().equals(getString(R.string.validate_text))) {
            if (!HelperMethod.isValidMobileNumber(textUsername.getText().toString())) {
                textUsername.requestFocus();
                HelperMethod.showToast(getBaseContext(), "Please enter valid 10-digit mobile number", true);
                return false;
            }
        } else if (buttonLogin.getText().toString().equals(getString(R.string.login))) {
            // A visible resend link means OTP mode. For example, an OTP of "12345" fails the
            // length check below before any password is looked at.
            if (textResendOTP.getVisibility() == View.VISIBLE) {
                if (editOtp.getText().toString().length() != 6) {
                    HelperMethod.showToast(getBaseContext(), "Please enter valid 6-digit OTP", true);
                    editOtp.requestFocus();
                    return false;
                } else if (editPassword.getText().toString().isEmpty() || editPassword.getText().toString().length() < 6) {
                    editPassword.requestFocus();
                    HelperMethod.showToast(getBaseContext(), "Please enter minimum 6 characters password", true);
                    return false;
                } else if (editConfirmPassword.getText().toString().isEmpty() || editConfirmPassword.getText().toString().length() < 6) {
                    editConfirmPassword.requestFocus();
                    HelperMethod.showToast(getBaseContext(), "Please enter minimum 6 characters password", true);
                    return false;
                } else if (!editPassword.getText().toString().equals(editConfirmPassword.getText().toString())) {
                    editConfirmPassword.requestFocus();
                    HelperMethod.showToast(getBaseContext(), "Both passwords are not matching", true);
                    return false;
                }
            } else {
                // In plain password mode any non-empty password passes, and its length is left to
                // the server.
                if (editPassword.getText().toString().isEmpty()) {
                    HelperMethod.showToast(getBaseContext(), "Please enter password", true);
                    editPassword.requestFocus();
                    return false;
                }
            }
        }
        // A label matching neither string skips every check and counts as valid.
        return true;
    }

    //Show/Hide Otp in inputfield
    public final void showHideValidation() {
        // OTP mode: the server knows the number ("yes") and has no password for it. The OTP, new
        // password and confirmation fields are shown, and the forgot-password link is hidden.
        if (validated.equals("yes") && showOTPField) {
            otpLayout.setVisibility(View.VISIBLE);
            textResendOTP.setVisibility(View.VISIBLE);
            textSetPassword.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.VISIBLE);
            confirmPasswordLayout.setVisibility(View.VISIBLE);
            textForgotPassword.setVisibility(View.GONE);
            editOtp.requestFocus();
        } else if (validated.equals("no") || !showOTPField) {
            otpLayout.setVisibility(View.GONE);
            textResendOTP.setVisibility(View.GONE);
            textSetPassword.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.VISIBLE);
            confirmPasswordLayout.setVisibility(View.GONE);
            textForgotPassword.setVisibility(View.VISIBLE);
            // For example, validated "yes" with password_set "yes" makes showOTPField false. With
            // a 10-character number the password field then stays visible and takes focus. With a
            // shorter number the password field and the forgot link are hidden.
            if (showOTPField || textUsername.getText().toString().length() == 10) {
                passwordLayout.setVisibility(View.VISIBLE);
                textForgotPassword.setVisibility(View.VISIBLE);
                editPassword.requestFocus();
            } else {
                passwordLayout.setVisibility(View.GONE);
                textForgotPassword.setVisibility(View.GONE);
            }
        }
        // The label switches to login in every case, so the next tap runs callLogin.
        buttonLogin.setText(getString(R.string.login));
    }

    //Validate the given username
    public final void callValidate() {
        // Undoes the error layout from handleErrors, which matters when this call is a snackbar
        // retry.
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        if (HelperMethod.isConnected(getBaseContext())) {
            /*Call volley*/
            StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/v1/check/visitor/exists", response -> {
                Log.e("Response ", response);
                helperMethod.hideProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a true status updates the state. A false status shows the server's
                    // message through ValidateResponseListener; a body that fails to parse leaves
                    // the form unchanged apart from the hidden progress dialog.
                    if (jsonObject.getBoolean("status")) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        validated = jsonData.getString("validated");
                        // For example, data {"validated":"yes","password_set":"no"} gives
                        // validated "yes" and showOTPField true, and showHideValidation opens OTP
                        // mode.
                        showOTPField = (jsonData.getString("password_set").equals("no"));
                        buttonLogin.setText(getString(R.string.login));
                        showHideValidation();
                    } else {
                        new ValidateResponseListener(this).onResponse(response);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> {
                // The progress dialog is closed before any error handling so it cannot stay over
                // the retry snackbar.
                helperMethod.hideProgressDialog();
                /*Error handler*/
                if (error instanceof TimeoutError) {
                    handleErrors("Connection timeout", "Validate");
                } else if (error instanceof NoConnectionError) {
                    handleErrors("No internet connection", "Validate");
                } else {
                    // Other errors, such as server or parse errors, only show a toast. The form
                    // stays visible and there is no retry action.
                    HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // A missing auth token or user id is sent as an empty header, so the request
                    // can be made before anyone has logged in.
                    params.put("Authorization", (LocalData.getAuthToken(getBaseContext()) != null) ? LocalData.getAuthToken(getBaseContext()) : "");
                    params.put("Accept", "application/json");
                    params.put("logged_user_id", (LocalData.getUserId(getBaseContext()) != null) ? LocalData.getUserId(getBaseContext()) : "");
                    // The company id is read through LocalData and its length is checked, so an
                    // empty id is sent as an empty companyuid header.
                    params.put("companyuid", ((LocalData.getCompanyId(getBaseContext()).length() != 0) ? LocalData.getCompanyId(getBaseContext()) : ""));
                    params.put("device_unique_id", (LocalData.getDeviceUniqueId(getBaseContext())));
                    params.put("device_type", "android");
                    return params;
                }

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("mobile_number", textUsername.getText().toString());
                    return params;
                }
            };

            // Closing any open dialog first keeps a single progress dialog on screen when calls
            // overlap.
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(LoginActivity.this, "Please wait...", false);
            request.setShouldCache(false);
            // Pending requests under the "validate" tag are cancelled first, and the new request
            // is queued under the same tag.
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("validate");
            // A 30 000 ms initial timeout, with Volley's default retry count and backoff
            // multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request, "validate");
        } else {
            handleErrors("No internet connection", "Validate");
        }
    }

    //Submit Login to get response
    public final void callLogin() {
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);

        if (HelperMethod.isConnected(getBaseContext())) {
            /*Call volley*/
            // LoginResponseListener stores the user and company, or on-boards this device when
            // the server asks for it.
            StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/v1/login",
                    new LoginResponseListener(this), error -> {
                /*Error handler*/
                helperMethod.hideProgressDialog();
                if (error instanceof TimeoutError) {
                    handleErrors("Connection timeout", "Login");
                } else if (error instanceof NoConnectionError) {
                    handleErrors("No internet connection", "Login");
                } else {
                    HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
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
                    // The body is built when Volley sends the request, so it carries the field
                    // values at that moment and not at the time of the tap.
                    params.put("username", textUsername.getText().toString());
                    // The same OTP-mode test as validateForm: in OTP mode the chosen new password
                    // goes with the OTP.
                    if (textResendOTP.getVisibility() == View.VISIBLE) {
                        params.put("otp", editOtp.getText().toString());
                        params.put("password", editPassword.getText().toString());
                    } else {
                        params.put("password", editPassword.getText().toString());
                    }
                    // The device token from LocalData is sent with every login in both modes.
                    params.put("device_token", LocalData.getDeviceToken(getBaseContext()));
                    return params;
                }
            };

            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(LoginActivity.this, "Logging in...", false);
            request.setShouldCache(false);
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("login");
            request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request, "login");
        } else {
            handleErrors("No internet connection", "Login");
        }
    }

    //Submit on board device
    public final void callOnBoardDevice() {
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);

        if (HelperMethod.isConnected(getBaseContext())) {
            /*Call volley*/
            StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/v1/deviceauth/create/token", response -> {
                helperMethod.hideProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("status")) {
                        // The server's "data" value is shown in bold black inside the sheet's
                        // message for the user to read.
                        String message = "Use <font color='#000000'><b>" + jsonObject.getString("data") + "</b></font> to on-board device";
                        textTitle.setText("On-board Device");
                        textBody.setText(Html.fromHtml(message));
                        // These labels stay until textCancel restores yes/no. Submit alone does
                        // not reset them.
                        textSubmit.setText("Login Now");
                        textCancel.setText("Login Later");
                        bottomAlertDialog.show();
                        HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), false);
                    } else {
                        // A false status shows only the server's message and leaves the sheet
                        // closed.
                        HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> {
                helperMethod.hideProgressDialog();
                /*Error handler*/
                if (error instanceof TimeoutError) {
                    handleErrors("Connection timeout", "OnBoard");
                } else if (error instanceof NoConnectionError) {
                    handleErrors("No internet connection", "OnBoard");
                } else {
                    HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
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
                    // The same stored id is sent in both the device_unique_id header and the body.
                    params.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                    return params;
                }
            };

            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(LoginActivity.this, "Please wait...", false);
            request.setShouldCache(false);
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("on_board_device");
            request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request, "on_board_device");
        } else {
            handleErrors("No internet connection", "OnBoard");
        }
    }

    /**
     * Marks the user as logged in and then opens the home screen for the stored role. Any role
     * leaves this activity finished.
     */
    public final void openActivityRoleVise() {
        HelperMethod.hideKeyboard(this);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
        // The flag is written before routing, so it is stored even for an unknown role that only
        // finishes.
        editor.putBoolean("user_login", true);
        editor.apply();

        /*Switch for open activity according to role*/
        if (LocalData.getUserRole(getBaseContext()) != null) {
            // Lowercased first, so "Guard" matches "guard" and opens ReceptionistActivity.
            switch (LocalData.getUserRole(getBaseContext()).toLowerCase()) {
                case "resident":
                case "tenant":
                case "employee":
                case "admin":
                    startActivity(new Intent(getBaseContext(), UserActivity.class));
                    finish();
                    break;
                case "guard":
                case "receptionist":
                    startActivity(new Intent(getBaseContext(), ReceptionistActivity.class));
                    finish();
                    break;
                // An unknown role closes the login screen without opening another one.
                default:
                    finish();
                    break;
            }
        } else {
            // With no stored role, the office list is opened.
            startActivity(new Intent(getBaseContext(), MyOfficesActivity.class));
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button goes through onBackPressed, so it is blocked the same way while
        // the picker is showing.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void showCompanySelectionDialog() {
        loginView.setVisibility(View.GONE);
        flatView.setVisibility(View.VISIBLE);
        // Sets up the list in a single vertical column. The rows come from companyList, which must
        // be set before this call.
        recycleView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
        recycleView.setLayoutManager(layoutManager);
        adapter = new CompanySelectionAdapter(this, companyList);
        recycleView.setAdapter(adapter);

        // The tapped position indexes companyList, which the adapter is given as its data. The
        // company and its settings are stored before routing by role.
        recycleView.addOnItemTouchListener(new RecyclerItemClickListener(this, new LoginCompanyItemClickListener(this)));

    }

    /**
     * Swaps to the no-internet layout and shows a snackbar that stays until dismissed, with a
     * RETRY action. The api string picks which call to repeat, and that call hides the layout
     * again.
     */
    public final void handleErrors(String snakbarText, final String api) {
        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);
        Snackbar snackbar = Snackbar.make(actionView, snakbarText, Snackbar.LENGTH_INDEFINITE).setAction("RETRY", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keys must match the strings the callers pass: "Validate", "Login", "OnBoard"
                // and "SendTop". Any other string gives a RETRY that does nothing.
                if (api.equals("Validate")) {
                    callValidate();
                } else if (api.equals("Login")) {
                    callLogin();
                } else if (api.equals("OnBoard")) {
                    callOnBoardDevice();
                } else if (api.equals("SendTop")) {
                    callSendOTP();
                }
            }
        });
        // Yellow action text on a black bar with white message text.
        snackbar.setActionTextColor(Color.YELLOW);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(Color.BLACK);
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Requests a login OTP for the number in the username field. It runs on its own through the
     * text watcher as soon as 10 characters are typed, and also from the resend link.
     */
    public final void callSendOTP() {
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        if (HelperMethod.isConnected(getBaseContext())) {
            /*Call volley*/
            StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/v1/request/otp/verification", response -> {
                helperMethod.hideProgressDialog();
                Log.e("response ", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The server's message is shown in both cases. The last toast argument is
                    // false on a true status and true otherwise.
                    if (jsonObject.getBoolean("status")) {
                        HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), false);
                    } else {
                        HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> {
                helperMethod.hideProgressDialog();
                /*Error handler*/
                if (error instanceof TimeoutError) {
                    handleErrors("Connection timeout", "SendTop");
                } else if (error instanceof NoConnectionError) {
                    handleErrors("No internet connection", "SendTop");
                } else {
                    HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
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
                    // otp_type is fixed to "login" here, so this call only requests OTPs for
                    // signing in.
                    params.put("otp_type", "login");
                    params.put("mobile_number", textUsername.getText().toString());
                    return params;
                }
            };

            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(LoginActivity.this, "Please wait...", false);
            request.setShouldCache(false);
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("send_otp");
            request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request, "send_otp");
        } else {
            handleErrors("No internet connection", "SendTop");
        }
    }
}
