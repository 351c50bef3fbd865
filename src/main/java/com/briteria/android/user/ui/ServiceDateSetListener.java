/*
 * Stores a date picked in the dialog on AddServiceProviderActivity and shows it, formatted by
 * getDateString, in the matching text field.
 */
package com.briteria.android.user.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.briteria.android.healpers.HttpHeaderParser;

import java.util.Calendar;
import java.util.Date;

public final class ServiceDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final AddServiceProviderActivity activity;
    public final int timeType;

    public ServiceDateSetListener(AddServiceProviderActivity activity, int timeType) {
        this.activity = activity;
        this.timeType = timeType;
    }

    // timeType 0 sets the start time, any other value the end time.
    @Override
    public final void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // This changes only the date, so the hour and minute of the callback moment stay in the
        // result. The month is zero-based in both DatePicker and Calendar, so it passes through
        // unchanged.
        calendar.set(year, month, dayOfMonth);
        if (timeType == 0) {
            Date date = activity.fromTime = calendar.getTime();
            activity.editStartTime.setText(HttpHeaderParser.getDateString(date));
        } else {
            Date date = activity.toTime = calendar.getTime();
            activity.editEndTime.setText(HttpHeaderParser.getDateString(date));
        }
    }
}
