/*
 * Launches the splash screen against a started backend and checks that the first screen it opens
 * is the login screen; the backend is started and the host prepared before the launch, and the
 * test then waits for the next started intent.
 */
package com.briteria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.briteria.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void startAgainstTheBackendOpensTheNextScreen() throws Exception {
        AppHost.startBackend();
        AppHost.prepare();
        AppHost.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));

        Intent next = AppHost.nextStarted(5000);

        assertNotNull("Splash opened no screen", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
