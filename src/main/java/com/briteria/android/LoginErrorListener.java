/*
 * Handles a failed login request. It hides the progress dialog, then sends timeouts and lost
 * connections to the activity's error handling tagged "Login"; any other error only shows a toast.
 */
package com.briteria.android;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.briteria.android.healpers.HelperMethod;

final class LoginErrorListener implements Response.ErrorListener {
    private final LoginActivity loginActivity;

    LoginErrorListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The dialog is hidden before branching, so it closes whichever kind of error arrives.
        loginActivity.helperMethod.hideProgressDialog();
        if (error instanceof TimeoutError) {
            loginActivity.handleErrors("Connection timeout", "Login");
        } else if (error instanceof NoConnectionError) {
            loginActivity.handleErrors("No internet connection", "Login");
        } else {
            HelperMethod.showToast(loginActivity.getBaseContext(), "Server unreachable", true);
        }
    }
}
