/*
 * Handles a failed check-visitor request for the check-in screen by closing the progress dialog.
 * Timeouts and lost connections are passed to handleErrors with the "CheckVisitor" tag; any other
 * error shows a "Server unreachable" toast.
 */
package com.briteria.android.receptionist.ui;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.briteria.android.healpers.HelperMethod;

public final class CheckInActivityCheckVisitorErrorListener implements Response.ErrorListener {
    public final CheckInActivity activity;

    @Override
    public final void onErrorResponse(VolleyError error) {
        activity.helperMethod.hideProgressDialog();
        if (error instanceof TimeoutError) {
            // The "CheckVisitor" tag matches the retry case that calls callCheckVisitorDetails.
            activity.handleErrors("Connection timeout", "CheckVisitor");
            return;
        }
        if (error instanceof NoConnectionError) {
            activity.handleErrors("No internet connection", "CheckVisitor");
            return;
        }
        HelperMethod.showToast(activity.getBaseContext(), "Server unreachable", true);
    }

    public CheckInActivityCheckVisitorErrorListener(CheckInActivity checkInActivity) {
        this.activity = checkInActivity;
    }
}
