/*
 * Maps an action tag to an AddServiceProviderActivity call. "Add", "Get" and "Services" are the
 * tags AddErrorListener, GetErrorListener and AddServiceErrorListener pass to handleErrors, and
 * "Employees" leads to callGetEmployeeList.
 */
package com.briteria.android.user.ui;

import android.view.View;

public final class ErrorActionClickListener implements View.OnClickListener {
    public final AddServiceProviderActivity activity;
    public final String action;

    public ErrorActionClickListener(AddServiceProviderActivity activity, String action) {
        this.activity = activity;
        this.action = action;
    }

    // Retries the request that failed.
    @Override
    public final void onClick(View view) {
        switch (action) {
            case "Add":
                activity.callCreateUpdateService();
                break;
            case "Get":
                activity.callGetDocList();
                break;
            case "Employees":
                activity.callGetEmployeeList();
                break;
            case "Services":
                activity.callGetLocalServices();
                break;
            // An unknown tag leaves the click without effect.
            default:
                break;
        }
    }
}
