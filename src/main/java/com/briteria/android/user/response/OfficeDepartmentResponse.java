/*
 * Maps the office department reply into a status flag, a message and OfficeDepartmentModel entries
 * from data.
 */
package com.briteria.android.user.response;

import com.google.gson.annotations.SerializedName;
import com.briteria.android.user.model.OfficeDepartmentModel;

import java.io.Serializable;
import java.util.ArrayList;

public class OfficeDepartmentResponse implements Serializable {

    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    /**
     * Null, not empty, when data is absent.
     */
    @SerializedName("data")
    private ArrayList<OfficeDepartmentModel> departmentList;

    public ArrayList<OfficeDepartmentModel> getDepartmentList() {
        return departmentList;
    }

    public String getMessage() {
        return message;
    }

    public boolean isStatus() {
        return status;
    }
}
