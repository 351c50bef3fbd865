/*
 * Moves AttendanceActivity's date to the first day of the previous month, stores it back, then
 * calls callGetAttendance.
 */
package com.briteria.android.user.ui;

import android.view.View;

import com.briteria.android.healpers.HttpHeaderParser;

import java.util.Calendar;

public final class PreviousMonthClickListener implements View.OnClickListener {
    public final AttendanceActivity activity;

    public PreviousMonthClickListener(AttendanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(HttpHeaderParser.getServerFormatDate(activity.date));
        calendar.add(Calendar.MONTH, -1);
        // For example, 31 March minus one month is pinned to 28 or 29 February, then set to 1
        // February. January rolls back to December of the previous year.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        activity.date = HttpHeaderParser.getServerFormatDateTime(calendar.getTime());
        activity.callGetAttendance();
    }
}
