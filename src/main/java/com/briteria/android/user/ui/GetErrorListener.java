/*
 * Handles a failed AddServiceProviderActivity request under the tag "Get", which
 * ErrorActionClickListener maps to callGetDocList. The progress dialog is hidden in every case.
 * Timeouts and lost connections go to handleErrors, and other errors only show a toast on the base
 * context.
 */
package com.briteria.android.user.ui;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.briteria.android.healpers.HelperMethod;

public final class GetErrorListener implements Response.ErrorListener {
    public final AddServiceProviderActivity activity;

    public GetErrorListener(AddServiceProviderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        activity.helperMethod.hideProgressDialog();
        if (error instanceof TimeoutError) {
            activity.handleErrors("Connection timeout", "Get");
        } else if (error instanceof NoConnectionError) {
            activity.handleErrors("No internet connection", "Get");
        } else {
            HelperMethod.showToast(activity.getBaseContext(), "Server unreachable", true);
        }
    }
}
