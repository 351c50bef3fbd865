/*
 * Handles a failed MyDailyHelpFragment request under the tag "Remove", which ActionClickListener
 * maps to callRemoveServiceProvider. The progress dialog is hidden first. Timeouts and lost
 * connections go to handleErrors, and any other error only shows a toast on the fragment's
 * activity.
 */
package com.briteria.android.user.ui;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.briteria.android.healpers.HelperMethod;

public final class RemoveErrorListener implements Response.ErrorListener {

    public final MyDailyHelpFragment fragment;

    public RemoveErrorListener(MyDailyHelpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        fragment.helperMethod.hideProgressDialog();
        if (error instanceof TimeoutError) {
            fragment.handleErrors("Connection timeout", "Remove");
        } else if (error instanceof NoConnectionError) {
            fragment.handleErrors("No internet connection", "Remove");
        } else {
            HelperMethod.showToast(fragment.getActivity(), "Server unreachable", true);
        }
    }
}
