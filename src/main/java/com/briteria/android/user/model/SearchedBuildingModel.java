/*
 * Building search result mapped from four keys. Only the id and name are readable, while
 * society_id and total_flats are stored without getters.
 */
package com.briteria.android.user.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SearchedBuildingModel implements Serializable {

    @SerializedName("building_id")
    private String buildingId;

    @SerializedName("building_name")
    private String buildingName;

    @SerializedName("society_id")
    private String societyId;

    @SerializedName("total_flats")
    private String totalFlats;

    public String getBuildingId() {
        return buildingId;
    }

    public String getBuildingName() {
        return buildingName;
    }
}
