/*
 * Handles the send-OTP response by parsing the String body as JSON. When "status" is true, it
 * writes an entry prompt that includes the typed number into textOTPHint and toasts the server's
 * "message"; otherwise it only toasts that message.
 */
package com.briteria.android.receptionist.ui;

import android.util.Log;

import com.android.volley.Response;
import com.briteria.android.healpers.HelperMethod;

import org.json.JSONObject;

public final class CheckInActivitySendOtpListener implements Response.Listener {
    public final CheckInActivity activity;

    @Override
    public final void onResponse(Object response) {
        String str = (String) response;
        activity.helperMethod.hideProgressDialog();
        Log.e("response ", str);
        try {
            JSONObject jSONObject = new JSONObject(str);
            if (jSONObject.getBoolean("status")) {
                StringBuilder stringBuilder = new StringBuilder();
                // The number is read from the input when the response arrives, not when the
                // request was sent. For example, an input of "12345" gives "Please enter OTP sent
                // to +91-12345".
                stringBuilder.append("Please enter OTP sent to +91-").append(activity.textMobileNumber.getText().toString());
                activity.textOTPHint.setText(stringBuilder.toString());
                // The success toast passes false as the last argument, while the failure toast
                // below passes true.
                HelperMethod.showToast(activity.getBaseContext(), jSONObject.getString("message"), false);
                return;
            }
            HelperMethod.showToast(activity.getBaseContext(), jSONObject.getString("message"), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CheckInActivitySendOtpListener(CheckInActivity checkInActivity) {
        this.activity = checkInActivity;
    }
}
