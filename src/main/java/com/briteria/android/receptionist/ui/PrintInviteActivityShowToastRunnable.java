/*
 * Shows the given text as a toast, passing false as the flag, through the activity's base context.
 * It is wrapped as a Runnable so that it can be posted to run later.
 */
package com.briteria.android.receptionist.ui;

import com.briteria.android.healpers.HelperMethod;

public final class PrintInviteActivityShowToastRunnable implements Runnable {
    public final PrintInviteActivity activity;
    public final String str;

    @Override
    public final void run() {
        HelperMethod.showToast(this.activity.getBaseContext(), this.str, false);
    }

    public PrintInviteActivityShowToastRunnable(PrintInviteActivity printInviteActivity, String str) {
        this.activity = printInviteActivity;
        this.str = str;
    }
}
