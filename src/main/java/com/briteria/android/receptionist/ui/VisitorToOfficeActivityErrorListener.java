/*
 * Handles a failed office-list request by hiding the message text and the next button and closing
 * the progress dialog. Timeouts and lost connections go to handleErrors with the "ToOffice" tag,
 * and other errors show a "Server unreachable" toast.
 */
package com.briteria.android.receptionist.ui;

import android.view.View;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.briteria.android.healpers.HelperMethod;

public final class VisitorToOfficeActivityErrorListener implements Response.ErrorListener {
    public final VisitorToOfficeActivity activity;

    @Override
    public final void onErrorResponse(VolleyError error) {
        // The message and the next button are hidden first, so no result from an earlier load
        // stays on screen during the error.
        activity.textMessage.setVisibility(View.GONE);
        activity.buttonNext.setVisibility(View.GONE);
        activity.helperMethod.hideProgressDialog();
        if (error instanceof TimeoutError) {
            activity.handleErrors("Connection timeout", "ToOffice");
            return;
        }
        if (error instanceof NoConnectionError) {
            activity.handleErrors("No internet connection", "ToOffice");
            return;
        }
        HelperMethod.showToast(activity.getBaseContext(), "Server unreachable", true);
    }

    public VisitorToOfficeActivityErrorListener(VisitorToOfficeActivity visitorToOfficeActivity) {
        this.activity = visitorToOfficeActivity;
    }
}
