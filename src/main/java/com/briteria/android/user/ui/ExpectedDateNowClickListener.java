/*
 * Calls setExpectedDate with the current moment and type 0, the value ServiceDateSetListener
 * treats as the start time rather than the end time.
 */
package com.briteria.android.user.ui;

import android.view.View;

import java.util.Date;

public final class ExpectedDateNowClickListener implements View.OnClickListener {
    public final AddServiceProviderActivity activity;

    public ExpectedDateNowClickListener(AddServiceProviderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.setExpectedDate(new Date(), 0);
    }
}
