/*
 * Handles errors the same way as AddErrorListener, but uses the tag "Services", which
 * ErrorActionClickListener maps to callGetLocalServices. The progress dialog is hidden before any
 * branch runs, so it closes whatever the error type.
 */
package com.briteria.android.user.ui;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.briteria.android.healpers.HelperMethod;

public final class AddServiceErrorListener implements Response.ErrorListener {
    public final AddServiceProviderActivity activity;

    public AddServiceErrorListener(AddServiceProviderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        activity.helperMethod.hideProgressDialog();
        if (error instanceof TimeoutError) {
            activity.handleErrors("Connection timeout", "Services");
        } else if (error instanceof NoConnectionError) {
            activity.handleErrors("No internet connection", "Services");
        } else {
            // Other VolleyError types, such as a server error response, end with a toast and carry
            // no tag.
            HelperMethod.showToast(activity.getBaseContext(), "Server unreachable", true);
        }
    }
}
