/*
 * Returns the check-in screen to number entry by clearing the number and OTP inputs, showing
 * numberView and hiding otpView.
 */
package com.briteria.android.receptionist.ui;

import android.view.View;

public final class CheckInActivityResetRunnable implements Runnable {
    public final CheckInActivity activity;

    @Override
    public final void run() {
        activity.textMobileNumber.setText("");
        activity.textOTP.setText("");
        activity.numberView.setVisibility(View.VISIBLE);
        activity.otpView.setVisibility(View.GONE);
    }

    public CheckInActivityResetRunnable(CheckInActivity checkInActivity) {
        this.activity = checkInActivity;
    }
}
