/*
 * Retry-button handler for the splash screen. The action tag given at construction picks which
 * call is repeated.
 */
package com.briteria.android;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
    private final SplashActivity splashActivity;
    private final String action;

    RetryClickListener(SplashActivity splashActivity, String action) {
        this.splashActivity = splashActivity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        // Tags are compared ignoring case. Any other tag makes the click do nothing.
        if (action.equalsIgnoreCase("Flats"))
            splashActivity.callCheckFlatStatus();
        else if (action.equalsIgnoreCase("CheckInternet")) {
            splashActivity.checkInternetConnection();
        }
    }
}
