/*
 * Fetches the local services with callGetLocalServices while servicesList is null, and opens
 * selectServiceDialog once a list is stored.
 */
package com.briteria.android.user.ui;

import android.view.View;

public final class ServicesClickListener implements View.OnClickListener {
    public final AddServiceProviderActivity activity;

    public ServicesClickListener(AddServiceProviderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.servicesList == null) {
            activity.callGetLocalServices();
        } else {
            activity.selectServiceDialog();
        }
    }
}
