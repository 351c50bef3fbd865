package com.briteria.android.receptionist.response;

import com.google.gson.annotations.SerializedName;
import com.briteria.android.user.model.VisitorPersonModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Response envelope of the visitor lookup by mobile number: status, message and the "data" array
 * of visitors found for that number.
 */
public class CheckVisitorDetailsResponse implements Serializable {

    @SerializedName("message")
    private String message;

    @SerializedName("status")
    private boolean status;

    @SerializedName("data")
    private ArrayList<VisitorPersonModel> visitorList;

    public String getMessage() {
        return message;
    }

    /**
     * The same list as getVisitorList.
     */
    public ArrayList<VisitorPersonModel> getResults() {
        return visitorList;
    }

    /**
     * Returns null, not an empty list, when "data" is absent.
     */
    public ArrayList<VisitorPersonModel> getVisitorList() {
        return visitorList;
    }

    public boolean isStatus() {
        return status;
    }
}
