/*
 * Main button handler on the login screen. The button's current label decides the step: validating
 * the number first, then logging in. Each step runs only after validateForm passes.
 */
package com.briteria.android;

import android.view.View;

final class SubmitClickListener implements View.OnClickListener {
    private final LoginActivity loginActivity;

    SubmitClickListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onClick(View v) {
        // Labels are compared with string resources, so a label that matches neither does nothing.
        if (loginActivity.buttonLogin.getText().toString().equals(loginActivity.getString(R.string.validate_text))) {
            if (loginActivity.validateForm()) {
                // The number is saved only on the validate step.
                loginActivity.number = loginActivity.textUsername.getText().toString();
                loginActivity.callValidate();
            }
        } else {
            if (loginActivity.buttonLogin.getText().toString().equals(loginActivity.getString(R.string.login))) {
                if (loginActivity.validateForm()) {
                    loginActivity.callLogin();
                }
            }
        }
    }
}
