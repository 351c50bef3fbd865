/*
 * Handles a failed auto-fill number request by closing the progress dialog and hiding the dial
 * hint. Timeouts and lost connections go to the activity's handleErrors with the "AutoFillNumber"
 * tag; any other Volley error shows a "Server unreachable" toast.
 */
package com.briteria.android.receptionist.ui;

import android.view.View;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.briteria.android.healpers.HelperMethod;

public final class CheckInActivityAutoFillNumberErrorListener implements Response.ErrorListener {
    public final CheckInActivity activity;

    @Override
    public final void onErrorResponse(VolleyError error) {
        activity.helperMethod.hideProgressDialog();
        // Hiding the hint here means an earlier "Call ..." text does not stay on screen after a
        // failed lookup.
        activity.textMobileDialHint.setVisibility(View.GONE);
        if (error instanceof TimeoutError) {
            // "AutoFillNumber" is the same case that CheckInActivityRetryClickListener maps to
            // callGetAutoFillNumber.
            activity.handleErrors("Connection timeout", "AutoFillNumber");
        } else if (error instanceof NoConnectionError) {
            activity.handleErrors("No internet connection", "AutoFillNumber");
        } else {
            HelperMethod.showToast(activity.getBaseContext(), "Server unreachable", true);
        }
    }

    public CheckInActivityAutoFillNumberErrorListener(CheckInActivity checkInActivity) {
        this.activity = checkInActivity;
    }
}
