/*
 * Maps the office directory reply into a status flag, a message and StaffModel entries from data.
 */
package com.briteria.android.user.response;

import com.google.gson.annotations.SerializedName;
import com.briteria.android.user.model.StaffModel;

import java.io.Serializable;
import java.util.ArrayList;

public class OfficeDirectoryResponse implements Serializable {

    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    /**
     * Gson leaves this null when data is missing.
     */
    @SerializedName("data")
    private ArrayList<StaffModel> staffList;

    public String getMessage() {
        return message;
    }

    public ArrayList<StaffModel> getStaffList() {
        return staffList;
    }

    public boolean isStatus() {
        return status;
    }
}
