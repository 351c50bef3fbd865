/*
 * Click handler on the login screen that opens the change-password screen with the typed mobile
 * number under the "mobileNumber" extra. It does so only when the number is exactly ten characters
 * long; otherwise it shows a toast and stays on the login screen.
 */
package com.briteria.android;

import android.content.Intent;
import android.view.View;

import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.user.ui.ChangePasswordActivity;

final class ChangePasswordClickListener implements View.OnClickListener {
    private final LoginActivity loginActivity;

    ChangePasswordClickListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onClick(View v) {
        // Only the length is checked, so any ten characters pass, digits or not.
        if (loginActivity.textUsername.getText().toString().length() != 10) {
            HelperMethod.showToast(loginActivity.getBaseContext(), "Please enter valid 10-digit mobile number", true);
        } else {
            loginActivity.startActivity(new Intent(loginActivity.getBaseContext(), ChangePasswordActivity.class)
                    .putExtra("mobileNumber", loginActivity.textUsername.getText().toString()));
        }
    }
}
