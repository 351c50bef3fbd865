/*
 * One time slot with from and to times taken from the JSON, plus a start date that has no getter.
 */
package com.briteria.android.user.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServiceMyFlatTimingModel implements Serializable {

    /**
     * This check state starts false and has no annotation, so Gson fills it only from a key
     * literally named isTimeChecked.
     */
    public boolean isTimeChecked = false;

    @SerializedName("service_starts_on")
    private String startDate;

    @SerializedName("from_time")
    private String fromTime;

    @SerializedName("to_time")
    private String toTime;

    public String getFromTime() {
        return fromTime;
    }

    public String getToTime() {
        return toTime;
    }
}
