package com.briteria.android.healpers;

import android.text.format.DateUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The app's date and time helpers (not Volley's HttpHeaderParser, which only parses HTTP cache
 * headers). The server reads and writes date-times as "yyyy-MM-dd HH:mm:ss", always with ASCII
 * digits; screens show dates such as "05 Mar 2024", weekdays as "Tue, 05 Mar 2024" and times in
 * 12-hour form such as "11:03 AM", in the device language.
 * <p>
 * The ...FromString display helpers return their argument unchanged when it is not in server
 * format, so a row shows the raw text instead of failing.
 */
public class HttpHeaderParser {
    private static final String SERVER_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "dd MMM yyyy";
    private static final String DAY_DATE = "EEE, dd MMM yyyy";
    private static final String TIME_12_HOUR = "hh:mm a";
    private static final String MONTH = "MMMM yyyy";

    /**
     * Formats a moment for the server, e.g. "2024-03-05 11:03:00".
     */
    public static String getServerFormatDateTime(Date date) {
        return new SimpleDateFormat(SERVER_DATE_TIME, Locale.US).format(date);
    }

    /**
     * Parses a server date-time such as "2024-03-05 11:03:00".
     * @return the moment, or null when the text is not in server format
     */
    public static Date getServerFormatDate(String dateTime) {
        try {
            return new SimpleDateFormat(SERVER_DATE_TIME, Locale.US).parse(dateTime);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Returns the start (00:00:00.000) of the given day, so two days compare without their times.
     */
    public static Date getDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Returns the day of date at the time of day of time (hours, minutes, seconds and
     * milliseconds).
     */
    public static Date setTimeInDate(Date date, Date time) {
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTime(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, timeCalendar.get(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, timeCalendar.get(Calendar.MILLISECOND));
        return calendar.getTime();
    }

    /**
     * Today as getSelectedDate shows it.
     */
    public static String getCurrentDate() {
        return getSelectedDate(new Date());
    }

    /**
     * A picked day with its weekday, e.g. "Tue, 05 Mar 2024".
     */
    public static String getSelectedDate(Date date) {
        return new SimpleDateFormat(DAY_DATE, Locale.getDefault()).format(date);
    }

    /**
     * A day without its weekday, e.g. "05 Mar 2024".
     */
    public static String getDateString(Date date) {
        return new SimpleDateFormat(DATE, Locale.getDefault()).format(date);
    }

    /**
     * A day and a 12-hour time, e.g. "05 Mar 2024, 11:03 AM".
     */
    public static String getTimeString12HourFormat(Date date) {
        return new SimpleDateFormat(DATE + ", " + TIME_12_HOUR, Locale.getDefault()).format(date);
    }

    /**
     * Only the 12-hour time, e.g. "11:03 AM".
     */
    public static String getTimeString12HourFormatTime(Date date) {
        return new SimpleDateFormat(TIME_12_HOUR, Locale.getDefault()).format(date);
    }

    /**
     * A server date-time as day, weekday and time, e.g. "Tue, 05 Mar 2024, 11:03 AM".
     */
    public static String getDateTimeStringFromString(String dateTime) {
        return reformat(dateTime, DAY_DATE + ", " + TIME_12_HOUR);
    }

    /**
     * The same text as getDateTimeStringFromString; the printed invite uses this name.
     */
    public static String getDateTimeString(String dateTime) {
        return getDateTimeStringFromString(dateTime);
    }

    /**
     * A server date-time without the weekday, e.g. "05 Mar 2024, 11:03 AM".
     */
    public static String getDateWithoutDayString(String dateTime) {
        return reformat(dateTime, DATE + ", " + TIME_12_HOUR);
    }

    /**
     * Only the 12-hour time of a server date-time, e.g. "11:03 AM".
     */
    public static String getTimeStringFromString(String dateTime) {
        return reformat(dateTime, TIME_12_HOUR);
    }

    /**
     * The same text as getTimeStringFromString, used for visit, attendance and service times.
     */
    public static String getServiceTimeStringFromString(String dateTime) {
        return getTimeStringFromString(dateTime);
    }

    /**
     * The month and year of a server date-time, e.g. "March 2024".
     */
    public static String getMonthFromString(String dateTime) {
        return reformat(dateTime, MONTH);
    }

    /**
     * True when the server date-time falls on the device's current day; false when it does not or
     * cannot be parsed.
     */
    public static boolean isToday(String dateTime) {
        Date date = getServerFormatDate(dateTime);
        return date != null && DateUtils.isToday(date.getTime());
    }

    /**
     * Writes a debug line to the log under tag.
     */
    public static void f_d(String tag, String message) {
        Log.d(tag, message);
    }

    private static String reformat(String dateTime, String pattern) {
        Date date = getServerFormatDate(dateTime);
        return date == null ? dateTime : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
