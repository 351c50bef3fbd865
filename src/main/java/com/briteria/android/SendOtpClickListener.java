/*
 * Click handler that asks the login activity to send an OTP, with no checks of its own before the
 * request.
 */
package com.briteria.android;

import android.view.View;

final class SendOtpClickListener implements View.OnClickListener {
    private final LoginActivity loginActivity;

    SendOtpClickListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onClick(View v) {
        loginActivity.callSendOTP();
    }
}
