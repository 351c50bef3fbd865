/*
 * Enables the check-in button and makes its text white while checkTerms is checked, and otherwise
 * disables it and makes the text light gray.
 */
package com.briteria.android.receptionist.ui;

import android.widget.CompoundButton;

import com.briteria.android.R;

public final class NDAActivityTermsCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final NDAActivity activity;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The code reads checkTerms directly rather than the isChecked argument, so the button
        // always follows that checkbox.
        if (activity.checkTerms.isChecked()) {
            activity.buttonCheckIn.setEnabled(true);
            activity.buttonCheckIn.setTextColor(activity.getResources().getColor(R.color.colorWhite));
            return;
        }
        activity.buttonCheckIn.setEnabled(false);
        activity.buttonCheckIn.setTextColor(activity.getResources().getColor(R.color.colorGrayLight));
    }

    public NDAActivityTermsCheckedListener(NDAActivity nDAActivity) {
        this.activity = nDAActivity;
    }
}
