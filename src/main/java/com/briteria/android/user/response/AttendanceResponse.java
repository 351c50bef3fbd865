/*
 * Maps an attendance reply: a success flag and message, plus a nested Data object with the month's
 * summary counts, the check-in/check-out log and the per-day attendance entries. Gson fills all of
 * it from JSON.
 */
package com.briteria.android.user.response;

import com.google.gson.annotations.SerializedName;
import com.briteria.android.user.model.AttendanceModel;
import com.briteria.android.user.model.SPInOutModel;

import java.io.Serializable;
import java.util.ArrayList;

public class AttendanceResponse implements Serializable {
    /**
     * A missing status key leaves this at the primitive default false.
     */
    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    /**
     * Null when data is absent, so callers check it before reading the nested fields.
     */
    @SerializedName("data")
    private Data attendanceData;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Data getAttendanceData() {
        return attendanceData;
    }

    public static class Data implements Serializable {

        /**
         * The day counts and the month start day are strings as sent, so they are parsed before
         * any arithmetic.
         */
        @SerializedName("month_start_day")
        private String startDay;

        @SerializedName("total_days")
        private String totalDays;

        @SerializedName("present_days")
        private String presentDays;

        @SerializedName("absent_days")
        private String absentDays;

        @SerializedName("checkin_checkout_log")
        private ArrayList<SPInOutModel> inOutList;

        @SerializedName("attendance")
        private ArrayList<AttendanceModel> attendanceList;

        /**
         * The value comes from status_current_day, despite the field's name.
         */
        @SerializedName("status_current_day")
        private String statusSelectedDay;

        public String getAbsentDays() {
            return absentDays;
        }

        public ArrayList<AttendanceModel> getAttendanceList() {
            return attendanceList;
        }

        public ArrayList<SPInOutModel> getInOutList() {
            return inOutList;
        }

        public String getPresentDays() {
            return presentDays;
        }

        public String getStartDay() {
            return startDay;
        }

        public String getStatusSelectedDay() {
            return statusSelectedDay;
        }
    }


}
