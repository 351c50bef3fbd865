/*
 * Maps the building directory reply: a status flag, a message and the data array as
 * FloorOfficesModel entries.
 */
package com.briteria.android.user.response;

import com.google.gson.annotations.SerializedName;
import com.briteria.android.user.model.FloorOfficesModel;

import java.io.Serializable;
import java.util.ArrayList;

public class BuildingDirectoryResponse implements Serializable {

    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    /**
     * Null, not empty, when data is missing.
     */
    @SerializedName("data")
    private ArrayList<FloorOfficesModel> floorOfficesList;

    public ArrayList<FloorOfficesModel> getFloorOfficesList() {
        return floorOfficesList;
    }

    public String getMessage() {
        return message;
    }

    public boolean isStatus() {
        return status;
    }
}
