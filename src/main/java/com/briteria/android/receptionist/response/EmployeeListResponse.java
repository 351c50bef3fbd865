/*
 * Wraps the employee list reply: a message, a status flag and the employees under the "data" key,
 * filled by Gson from JSON.
 */
package com.briteria.android.receptionist.response;

import com.google.gson.annotations.SerializedName;
import com.briteria.android.receptionist.model.EmployeeModel;

import java.io.Serializable;
import java.util.ArrayList;

public class EmployeeListResponse implements Serializable {

    @SerializedName("message")
    private String message;

    @SerializedName("status")
    private boolean status;

    /**
     * Stays null when "data" is absent, so check it before iterating.
     */
    @SerializedName("data")
    private ArrayList<EmployeeModel> employeeList;

    public ArrayList<EmployeeModel> getEmployeeList() {
        return employeeList;
    }

    public String getMessage() {
        return message;
    }

    public boolean isStatus() {
        return status;
    }
}
