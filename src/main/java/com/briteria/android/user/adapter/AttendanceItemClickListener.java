/*
 * Handles a tap on a day cell of the attendance calendar grid. It maps the grid position to a day
 * record and, for qualifying days, stores that day's date on the activity and asks it to load
 * attendance.
 */
package com.briteria.android.user.adapter;

import android.view.View;

import com.briteria.android.user.model.AttendanceModel;
import com.briteria.android.user.ui.AttendanceActivity;

public final class AttendanceItemClickListener implements View.OnClickListener {
    private final AttendanceAdapter adapter;
    private final int position;

    public AttendanceItemClickListener(AttendanceAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.context instanceof AttendanceActivity) {
            int monthStartDay = adapter.monthStartDay;
            // cells before the first day of the month are empty
            if (position >= monthStartDay) {
                // The grid position is offset by the leading empty cells, e.g. with monthStartDay
                // 3, position 5 reads list index 2.
                AttendanceModel model = adapter.attendanceList.get(position - monthStartDay);
                // Only days whose status is "p" or "a" trigger a load; any other status leaves the
                // activity untouched.
                if (model.getStatus().equals("p") || model.getStatus().equals("a")) {
                    ((AttendanceActivity) adapter.context).date = model.getDate();
                    ((AttendanceActivity) adapter.context).callGetAttendance();
                }
            }
        }
    }
}
