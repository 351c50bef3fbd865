/*
 * Handles a failed Volley request for AddServiceProviderActivity. The progress dialog is closed
 * first. Timeouts and lost connections then go to handleErrors with the tag "Add", which matches
 * the ErrorActionClickListener case that calls callCreateUpdateService.
 */
package com.briteria.android.user.ui;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.briteria.android.healpers.HelperMethod;

public final class AddErrorListener implements Response.ErrorListener {
    public final AddServiceProviderActivity activity;

    public AddErrorListener(AddServiceProviderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        activity.helperMethod.hideProgressDialog();
        if (error instanceof TimeoutError) {
            activity.handleErrors("Connection timeout", "Add");
        } else if (error instanceof NoConnectionError) {
            activity.handleErrors("No internet connection", "Add");
        } else {
            HelperMethod.showToast(activity.getBaseContext(), "Server unreachable", true);
        }
    }
}
