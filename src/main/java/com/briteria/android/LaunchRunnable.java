/*
 * Chooses the first screen after the splash. If the stored "user_login" flag is false or absent,
 * it opens the login screen. If a role is stored, it opens the user or receptionist home by that
 * role. If no role is stored, it starts the flat-status check instead. Every screen it opens also
 * finishes the splash activity.
 */
package com.briteria.android;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.briteria.android.healpers.LocalData;
import com.briteria.android.receptionist.ReceptionistActivity;
import com.briteria.android.user.UserActivity;

final class LaunchRunnable implements Runnable {
    private final SplashActivity splashActivity;

    LaunchRunnable(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public void run() {
        if (PreferenceManager.getDefaultSharedPreferences(splashActivity.getBaseContext()).getBoolean("user_login", false)) {
            if (LocalData.getUserRole(splashActivity.getBaseContext()) != null) {
                // The role is matched ignoring case. A role outside these six falls through the
                // switch, so nothing is opened and the splash stays.
                switch (LocalData.getUserRole(splashActivity.getBaseContext()).toLowerCase()) {
                    case "tenant":
                    case "resident":
                    case "admin":
                    case "employee":
                        splashActivity.startActivity(new Intent(splashActivity.getBaseContext(), UserActivity.class));
                        splashActivity.finish();
                        break;
                    case "guard":
                    case "receptionist":
                        splashActivity.startActivity(new Intent(splashActivity.getBaseContext(), ReceptionistActivity.class));
                        splashActivity.finish();
                        break;
                }
            } else {
                splashActivity.callCheckFlatStatus();
            }
        } else {
            // The default of false sends a first run, with no flag stored, to this branch.
            splashActivity.startActivity(new Intent(splashActivity.getBaseContext(), LoginActivity.class));
            splashActivity.finish();
        }
    }
}
