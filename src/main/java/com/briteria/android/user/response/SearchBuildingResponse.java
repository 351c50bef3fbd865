/*
 * Maps the building search reply: a status flag, a message and SearchedBuildingModel entries from
 * data.
 */
package com.briteria.android.user.response;

import com.google.gson.annotations.SerializedName;
import com.briteria.android.user.model.SearchedBuildingModel;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchBuildingResponse implements Serializable {

    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    /**
     * Left null when data is missing from the reply.
     */
    @SerializedName("data")
    private ArrayList<SearchedBuildingModel> buildingList;

    public ArrayList<SearchedBuildingModel> getBuildingList() {
        return buildingList;
    }

    public String getMessage() {
        return message;
    }

    public boolean isStatus() {
        return status;
    }
}
