/*
 * Click handler on the login screen that opens visitor registration. The login activity is not
 * finished, so it stays on the back stack beneath the new screen.
 */
package com.briteria.android;

import android.content.Intent;
import android.view.View;

final class RegisterClickListener implements View.OnClickListener {
    private final LoginActivity loginActivity;

    RegisterClickListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onClick(View v) {
        loginActivity.startActivity(new Intent(loginActivity.getBaseContext(), ActOfVisitorRegistration.class));
    }
}
