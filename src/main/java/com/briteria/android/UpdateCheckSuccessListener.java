/*
 * Receives the result of a Play in-app update check for the splash screen. When an update is
 * available and the immediate type is allowed, it starts the immediate update flow. Otherwise, or
 * when the flow cannot start, it moves on to the next screen.
 */
package com.briteria.android;

import android.content.IntentSender;
import android.util.Log;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;

final class UpdateCheckSuccessListener implements OnSuccessListener<AppUpdateInfo> {
    private final SplashActivity splashActivity;
    private final AppUpdateManager manager;

    UpdateCheckSuccessListener(SplashActivity splashActivity, AppUpdateManager manager) {
        this.splashActivity = splashActivity;
        this.manager = manager;
    }

    @Override
    public void onSuccess(AppUpdateInfo result) {
        // Both conditions must hold, so an update that allows only the flexible type is treated as
        // no update.
        boolean isUpdateAvailable = result.updateAvailability()
                == UpdateAvailability.UPDATE_AVAILABLE
                && result.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE);
        // Once the flow starts, this handler does not move on; continuing is left to the update
        // flow's result.
        if (isUpdateAvailable) {
            try {
                Log.e("Update", "available! ");
                // Request code 1 identifies the result in the activity's onActivityResult. If the
                // flow cannot start, the exception is printed and launchNextScreen is called.
                manager.startUpdateFlowForResult(result, AppUpdateType.IMMEDIATE, splashActivity, 1);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
                splashActivity.launchNextScreen();
            }
        } else {
            splashActivity.launchNextScreen();
            Log.e("Update", "Not available! ");
        }
    }
}
