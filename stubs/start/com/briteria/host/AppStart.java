/*
 * The app's start under Robolectric (README: "Start the app"): starts the backend replacement,
 * does the host's part, launches SplashActivity as the launcher would, and follows the screens
 * that the app opens, printing what each one shows. Not part of the app; run it with
 * `mvn -q test -Dtest=AppStart`.
 */
package com.briteria.host;

import android.app.Activity;
import android.content.Intent;

import com.briteria.android.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.startBackend();
        System.out.println("Backend replacement at " + System.getProperty("briteria.backend"));
        AppHost.prepare();
        Activity screen = AppHost.launch(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        for (int hop = 0; hop < 5; hop++) {
            Intent next = AppHost.nextStarted(5000);
            System.out.println(AppHost.describe(screen));
            if (next == null) {
                break;
            }
            screen = AppHost.open(next);
            AppHost.idle(500);
        }
        if (screen.isFinishing()) {
            System.out.println("(" + screen.getClass().getSimpleName() + " closed)");
        }
    }
}
