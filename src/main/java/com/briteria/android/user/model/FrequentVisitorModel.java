/*
 * Gson-bound record of a frequent visitor, in which every value is kept as a string, dates and the
 * visit count included. Only the name, image path, approximate start time, visitor id and visitor
 * type have getters. The other keys are still parsed into their fields, and any missing key leaves
 * its field null.
 */
package com.briteria.android.user.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FrequentVisitorModel implements Serializable {

    @SerializedName("name")
    private String name;

    @SerializedName("image_path")
    private String imagePath;

    @SerializedName("purpose")
    private String purpose;

    /**
     * The snake_case field name matches its key coming_from.
     */
    @SerializedName("coming_from")
    private String coming_from;

    @SerializedName("approx_visit_datetime")
    private String approxVisitDatetime;

    @SerializedName("approx_visit_end_datetime")
    private String approxVisitEndDatetime;

    @SerializedName("actual_visit_datetime")
    private String actualVisitDatetime;

    @SerializedName("actual_visit_end_datetime")
    private String actualVisitEndDatetime;

    @SerializedName("flat_id")
    private String flatId;

    @SerializedName("visitor_id")
    private String visitorId;

    @SerializedName("visitor_type")
    private String visitorType;

    /**
     * The count arrives as a string, so nothing here checks that it is a number.
     */
    @SerializedName("no_of_visits")
    private String noOfVisits;

    public String getApproxVisitDatetime() {
        return approxVisitDatetime;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getName() {
        return name;
    }

    public String getVisitorId() {
        return visitorId;
    }

    public String getVisitorType() {
        return visitorType;
    }
}
