/*
 * Copies the rendered inviteView into inviteImage as a bitmap and then hides the progress dialog.
 */
package com.briteria.android.receptionist.ui;

import com.briteria.android.healpers.HelperMethod;

public final class PrintInviteActivityShowInviteRunnable implements Runnable {
    public final PrintInviteActivity activity;

    @Override
    public final void run() {
        // The method returns only when both logoLoaded and imageLoaded are false, so the card is
        // drawn once at least one of the two has loaded.
        if (true != activity.logoLoaded && true != activity.imageLoaded) {
            return;
        }
        activity.inviteImage.setImageBitmap(HelperMethod.createBitmapFromView(activity.getBaseContext(), activity.inviteView));
        activity.helperMethod.hideProgressDialog();
    }

    public PrintInviteActivityShowInviteRunnable(PrintInviteActivity printInviteActivity) {
        this.activity = printInviteActivity;
    }
}
