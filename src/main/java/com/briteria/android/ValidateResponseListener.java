/*
 * Handles the validate response for the login screen. On a true status it records "otp_page",
 * requests an OTP and shows the OTP field only when that value is exactly "yes", and then updates
 * the layout. On a false status it shows the server message.
 */
package com.briteria.android;

import android.util.Log;

import com.android.volley.Response;
import com.briteria.android.healpers.HelperMethod;

import org.json.JSONObject;

final class ValidateResponseListener implements Response.Listener<String> {
    private final LoginActivity loginActivity;

    ValidateResponseListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onResponse(String response) {
        loginActivity.helperMethod.hideProgressDialog();
        Log.e("response ", response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getBoolean and getString throw when a key is missing. A body without "status",
            // "otp_page" or, on failure, "message" therefore ends in the catch, which only prints
            // the trace.
            boolean status = jsonObject.getBoolean("status");
            if (status) {
                loginActivity.validated = jsonObject.getString("otp_page");
                if (loginActivity.validated.equals("yes")) {
                    loginActivity.showOTPField = true;
                    loginActivity.callSendOTP();
                } else {
                    loginActivity.showOTPField = false;
                }
                loginActivity.showHideValidation();
            } else {
                HelperMethod.showToast(loginActivity.getBaseContext(), jsonObject.getString("message"), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
