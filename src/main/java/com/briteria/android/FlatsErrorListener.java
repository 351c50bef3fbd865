/*
 * Handles a failed flats-status request on the splash screen. Timeouts and lost connections go to
 * the activity's error handling tagged "Flats"; any other error shows a toast and closes the
 * splash screen.
 */
package com.briteria.android;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.briteria.android.healpers.HelperMethod;

final class FlatsErrorListener implements Response.ErrorListener {
    private final SplashActivity splashActivity;

    FlatsErrorListener(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // "Flats" is the same tag RetryClickListener compares against before calling
        // callCheckFlatStatus again.
        if (error instanceof TimeoutError)
            splashActivity.handleErrors("Connection timeout", "Flats");
        else if (error instanceof NoConnectionError)
            splashActivity.handleErrors("No internet connection", "Flats");
        else {
            HelperMethod.showToast(splashActivity.getBaseContext(), "Server unreachable", true);
            splashActivity.finish();
        }
    }
}
