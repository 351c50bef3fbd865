/*
 * Click handler that closes the login activity's bottom OTP dialog without sending or checking
 * anything. The dialog field must be set before a click arrives.
 */
package com.briteria.android;

import android.view.View;

final class OtpDismissClickListener implements View.OnClickListener {
    private final LoginActivity loginActivity;

    OtpDismissClickListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onClick(View v) {
        loginActivity.bottomAlertDialog.dismiss();
    }
}
