/*
 * Sends a click on its view to the success screen's onBackPressed.
 */
package com.briteria.android.receptionist.ui;

import android.view.View;

public final class ShowInOutSuccessActivityBackClickListener implements View.OnClickListener {
    public final ShowInOutSuccessActivity activity;

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }

    public ShowInOutSuccessActivityBackClickListener(ShowInOutSuccessActivity showInOutSuccessActivity) {
        this.activity = showInOutSuccessActivity;
    }
}
