/*
 * Gson fills date and status from JSON keys of the same names, and both are read through getters
 * only.
 */
package com.briteria.android.user.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AttendanceModel implements Serializable {

    @SerializedName("date")
    private String date;

    @SerializedName("status")
    private String status;

    /**
     * This field has no SerializedName, so Gson can fill it only from a key literally named
     * selected; otherwise it keeps its false initial value.
     */
    public boolean selected = false;

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }
}
