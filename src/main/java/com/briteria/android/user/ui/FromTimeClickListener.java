/*
 * Passes the stored fromTime, which ServiceDateSetListener writes for type 0, to setExpectedDate
 * with type 1.
 */
package com.briteria.android.user.ui;

import android.view.View;

public final class FromTimeClickListener implements View.OnClickListener {
    public final AddServiceProviderActivity activity;

    public FromTimeClickListener(AddServiceProviderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.setExpectedDate(activity.fromTime, 1);
    }
}
