/*
 * Wraps the office list reply: a message, a status flag and the offices under the "data" key,
 * filled by Gson from JSON.
 */
package com.briteria.android.receptionist.response;

import com.google.gson.annotations.SerializedName;
import com.briteria.android.receptionist.model.SelectOfficeModel;

import java.io.Serializable;
import java.util.ArrayList;

public class OfficeListResponse implements Serializable {

    @SerializedName("message")
    private String message;

    @SerializedName("status")
    private boolean status;

    /**
     * Stays null when "data" is absent, so check it before iterating.
     */
    @SerializedName("data")
    private ArrayList<SelectOfficeModel> officeList;

    public String getMessage() {
        return message;
    }

    public ArrayList<SelectOfficeModel> getOfficeList() {
        return officeList;
    }

    public boolean isStatus() {
        return status;
    }
}
