package com.briteria.android.receptionist.ui;

/**
 * Returns the check-in screen to number entry: both fields are cleared, numberView is shown and
 * otpView is gone.
 */
public final class CheckInActivityResetRunnable implements Runnable {
    public final CheckInActivity activity;

    @Override
    public final void run() {
        CheckInActivity activity = this.activity;
        activity.textMobileNumber.setText("");
        activity.textOTP.setText("");
        activity.numberView.setVisibility(0);
        activity.otpView.setVisibility(8);
    }

    public CheckInActivityResetRunnable(CheckInActivity checkInActivity) {
        this.activity = checkInActivity;
    }
}
