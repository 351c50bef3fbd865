/*
 * Turns a fixed action tag into the matching MyDailyHelpFragment request, so one listener class
 * serves several buttons. The tag is stored at construction and read on each click. "Remove" and
 * "EnableDisable" are the tags RemoveErrorListener and EnableDisableErrorListener pass to
 * handleErrors.
 */
package com.briteria.android.user.ui;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {

    public final MyDailyHelpFragment fragment;
    public final String action;

    public ActionClickListener(MyDailyHelpFragment fragment, String action) {
        this.fragment = fragment;
        this.action = action;
    }

    // Retries the request that failed.
    @Override
    public final void onClick(View view) {
        switch (action) {
            case "Remove":
                fragment.callRemoveServiceProvider();
                break;
            case "EnableDisable":
                fragment.callEnableDisableSP();
                break;
            case "MyServices":
                fragment.callGetDailyVisitor();
                break;
            case "Notification":
                fragment.callServiceProviderNotification();
                break;
            // Any other tag falls through here and the click does nothing.
            default:
                break;
        }
    }
}
