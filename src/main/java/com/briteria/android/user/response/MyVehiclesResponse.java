package com.briteria.android.user.response;

import com.google.gson.annotations.SerializedName;
import com.briteria.android.user.model.VehicleModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Vehicle list envelope. The "data" entries decode as VehicleModel, and the list is null when the
 * key is missing.
 */
public class MyVehiclesResponse implements Serializable {

    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private ArrayList<VehicleModel> vehicleList;

    public String getMessage() {
        return message;
    }

    public ArrayList<VehicleModel> getVehicleList() {
        return vehicleList;
    }

    public boolean isStatus() {
        return status;
    }
}
