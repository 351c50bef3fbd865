/*
 * Handles a failed send-OTP request by closing the progress dialog. Timeouts and lost connections
 * are passed to handleErrors with the "SendOTP" tag, which the retry listener maps to callSendOTP;
 * any other error shows a "Server unreachable" toast.
 */
package com.briteria.android.receptionist.ui;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.briteria.android.healpers.HelperMethod;

public final class CheckInActivitySendOtpErrorListener implements Response.ErrorListener {
    public final CheckInActivity activity;

    @Override
    public final void onErrorResponse(VolleyError error) {
        activity.helperMethod.hideProgressDialog();
        if (error instanceof TimeoutError) {
            activity.handleErrors("Connection timeout", "SendOTP");
            return;
        }
        if (error instanceof NoConnectionError) {
            activity.handleErrors("No internet connection", "SendOTP");
            return;
        }
        HelperMethod.showToast(activity.getBaseContext(), "Server unreachable", true);
    }

    public CheckInActivitySendOtpErrorListener(CheckInActivity checkInActivity) {
        this.activity = checkInActivity;
    }
}
