/*
 * Closes the login activity's bottom dialog, then starts the login request without running
 * validateForm.
 */
package com.briteria.android;

import android.view.View;

final class ValidateClickListener implements View.OnClickListener {
    private final LoginActivity loginActivity;

    ValidateClickListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onClick(View v) {
        loginActivity.bottomAlertDialog.dismiss();
        loginActivity.callLogin();
    }
}
