/*
 * Shows an alert with the given message and an OK button that only closes it. It uses
 * PrintInviteActivityDialogOkListener.INSTANCE, and builder.show() both creates the dialog and
 * displays it.
 */
package com.briteria.android.receptionist.ui;

import android.app.AlertDialog;

public final class PrintInviteActivityShowAlertRunnable implements Runnable {
    public final PrintInviteActivity activity;
    public final String msg;

    @Override
    public final void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg);
        builder.setPositiveButton("OK", PrintInviteActivityDialogOkListener.INSTANCE);
        builder.create();
        builder.show();
    }

    public PrintInviteActivityShowAlertRunnable(PrintInviteActivity printInviteActivity, String str) {
        this.activity = printInviteActivity;
        this.msg = str;
    }
}
