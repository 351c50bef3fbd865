/*
 * Maps the local services reply into a status flag, a message and LocalServicesModel entries taken
 * from data.
 */
package com.briteria.android.user.response;

import com.google.gson.annotations.SerializedName;
import com.briteria.android.user.model.LocalServicesModel;

import java.io.Serializable;
import java.util.ArrayList;

public class LocalServicesResponse implements Serializable {

    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    /**
     * Null, not empty, when the key is missing.
     */
    @SerializedName("data")
    private ArrayList<LocalServicesModel> servicesList;

    public String getMessage() {
        return message;
    }

    public ArrayList<LocalServicesModel> getServicesList() {
        return servicesList;
    }

    public boolean isStatus() {
        return status;
    }
}
