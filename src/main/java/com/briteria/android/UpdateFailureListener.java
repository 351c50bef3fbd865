/*
 * Handles a failed update check by moving the splash screen on to the next screen, so a failed
 * check does not stop startup. It logs the failure without the exception.
 */
package com.briteria.android;

import android.util.Log;

import com.google.android.play.core.tasks.OnFailureListener;

final class UpdateFailureListener implements OnFailureListener {
    private final SplashActivity splashActivity;

    UpdateFailureListener(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public void onFailure(Exception e) {
        splashActivity.launchNextScreen();
        Log.e("Update", "Failed! ");
    }
}
