/*
 * Maps the service provider list reply into a status flag, a message and ServicePersonModel
 * entries taken from data.
 */
package com.briteria.android.user.response;

import com.google.gson.annotations.SerializedName;
import com.briteria.android.user.model.ServicePersonModel;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceListResponse implements Serializable {

    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    /**
     * Null, not empty, when data is missing, so callers check before iterating.
     */
    @SerializedName("data")
    private ArrayList<ServicePersonModel> servicesProviderList;

    public String getMessage() {
        return message;
    }

    public ArrayList<ServicePersonModel> getServicesProviderList() {
        return servicesProviderList;
    }

    public boolean isStatus() {
        return status;
    }
}
