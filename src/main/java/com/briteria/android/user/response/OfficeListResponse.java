/*
 * Maps the office list reply into a status flag, a message and the data array as EmployeeModel
 * entries.
 */
package com.briteria.android.user.response;

import com.google.gson.annotations.SerializedName;
import com.briteria.android.user.model.EmployeeModel;

import java.io.Serializable;
import java.util.ArrayList;

public class OfficeListResponse implements Serializable {

    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    /**
     * Stays null if data is not in the reply.
     */
    @SerializedName("data")
    private ArrayList<EmployeeModel> officesList;

    public String getMessage() {
        return message;
    }

    public ArrayList<EmployeeModel> getOfficesList() {
        return officesList;
    }

    public boolean isStatus() {
        return status;
    }
}
