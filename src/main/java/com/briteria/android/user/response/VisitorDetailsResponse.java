package com.briteria.android.user.response;

import com.google.gson.annotations.SerializedName;
import com.briteria.android.user.model.VisitorPersonModel;

import java.io.Serializable;

/**
 * Visitor details envelope. "data" is one visitor object, decoded as VisitorPersonModel; it is
 * null when the key is missing.
 */
public class VisitorDetailsResponse implements Serializable {

    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private VisitorPersonModel visitorDetails;

    public String getMessage() {
        return message;
    }

    public VisitorPersonModel getVisitorDetails() {
        return visitorDetails;
    }

    public boolean isStatus() {
        return status;
    }
}
