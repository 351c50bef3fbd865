/*
 * Sends a click on its view to the activity's onBackPressed, as a system back press would.
 */
package com.briteria.android.receptionist.ui;

import android.view.View;

public final class PrintInviteActivityBackClickListener implements View.OnClickListener {
    public final PrintInviteActivity activity;

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }

    public PrintInviteActivityBackClickListener(PrintInviteActivity printInviteActivity) {
        this.activity = printInviteActivity;
    }
}
