/*
 * A flat id with a from time and a to time, all raw strings from flat_id, from_time and to_time.
 * Nothing checks that the start comes before the end.
 */
package com.briteria.android.user.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServiceWorkFlatModel implements Serializable {

    @SerializedName("flat_id")
    private String flatId;

    @SerializedName("from_time")
    private String fromTime;

    @SerializedName("to_time")
    private String toTime;

    public String getFlatId() {
        return flatId;
    }

    public String getFromTime() {
        return fromTime;
    }

    public String getToTime() {
        return toTime;
    }
}
