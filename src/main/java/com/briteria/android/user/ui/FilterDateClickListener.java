/*
 * Logs the tap to analytics, then opens the fragment's date selection as a filter pick.
 */
package com.briteria.android.user.ui;

import android.view.View;

import com.briteria.android.healpers.HelperMethod;

public final class FilterDateClickListener implements View.OnClickListener {

    public final ActivityFragment fragment;

    public FilterDateClickListener(ActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        HelperMethod.setAnalyticsLog(fragment.analytics, "button", "filter_date", "show_date_picker_dialog");
        // This is cleared before selectDate, so selectDate starts with reschedule false even if an
        // earlier flow left it true.
        fragment.reschedule = false;
        fragment.selectDate();
    }
}
