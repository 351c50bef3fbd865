/*
 * Vehicle record that Gson parses from the JSON, taking its id from the generic id key. Getters
 * return the vehicle id, type, color, model, number and image path. society_id and user_id are
 * stored without getters. All values are strings and are null when a key is missing.
 */
package com.briteria.android.user.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VehicleModel implements Serializable {

    /**
     * The key id, not vehicle_id, fills vehicleId, so a response that uses another key leaves it
     * null.
     */
    @SerializedName("id")
    private String vehicleId;

    @SerializedName("society_id")
    private String societyId;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("image_path")
    private String imagePath;

    @SerializedName("vehicle_type")
    private String vehicleType;

    @SerializedName("vehicle_color")
    private String vehicleColor;

    @SerializedName("vehicle_model")
    private String vehicleModel;

    @SerializedName("vehicle_number")
    private String vehicleNumber;

    public String getImagePath() {
        return imagePath;
    }

    public String getVehicleColor() {
        return vehicleColor;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public String getVehicleType() {
        return vehicleType;
    }
}
