/*
 * Retries a failed check-in request when the retry view is clicked. The action string it was built
 * with picks which request method runs again.
 */
package com.briteria.android.receptionist.ui;

import android.view.View;

public final class CheckInActivityRetryClickListener implements View.OnClickListener {
    public final CheckInActivity activity;
    public final String action;

    @Override
    public final void onClick(View view) {
        // The case strings match the tags that the check-in error listeners pass to handleErrors.
        // Switching on a null action throws NullPointerException.
        switch (action) {
            case "AutoFillNumber":
                activity.callGetAutoFillNumber();
                return;
            case "SendOTP":
                activity.callSendOTP();
                return;
            case "VerifyOTP":
                activity.callVerifyOTP();
                return;
            case "CheckVisitor":
                activity.callCheckVisitorDetails();
                return;
            // An unknown tag does nothing.
            default:
                return;
        }
    }

    public CheckInActivityRetryClickListener(CheckInActivity checkInActivity, String str) {
        this.activity = checkInActivity;
        this.action = str;
    }
}
