/*
 * Check-in and check-out record that Gson parses, with both datetimes kept as raw strings and no
 * parsing or ordering check. Comments and the check-in status have getters.
 */
package com.briteria.android.user.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SPInOutModel implements Serializable {

    @SerializedName("visitor_id")
    private String visitorId;

    @SerializedName("checkin_datetime")
    private String checkInDateTime;

    @SerializedName("checkout_datetime")
    private String checkOutDateTime;

    @SerializedName("comments")
    private String comments;

    /**
     * The key checkin_status fills txnStatus, which getTxnStatus returns. visitorId and
     * approvalStatus are parsed but have no getter.
     */
    @SerializedName("checkin_status")
    private String txnStatus;

    @SerializedName("approval_status")
    private String approvalStatus;

    public String getCheckInDateTime() {
        return checkInDateTime;
    }

    public String getCheckOutDateTime() {
        return checkOutDateTime;
    }

    public String getComments() {
        return comments;
    }

    public String getTxnStatus() {
        return txnStatus;
    }
}
