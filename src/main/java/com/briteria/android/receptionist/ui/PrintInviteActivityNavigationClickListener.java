/*
 * Sends a navigation click to the activity's onBackPressed.
 */
package com.briteria.android.receptionist.ui;

import android.view.View;

public final class PrintInviteActivityNavigationClickListener implements View.OnClickListener {
    public final PrintInviteActivity activity;

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }

    public PrintInviteActivityNavigationClickListener(PrintInviteActivity printInviteActivity) {
        this.activity = printInviteActivity;
    }
}
