/*
 * Flat search result parsed from eight keys, several of them shared with OfficeModel, such as
 * flat_id, table_flat_id and office_name. Only getFlatId and getOfficeName expose values. The
 * building, wing, floor, table id and number fields are stored but have no getter.
 */
package com.briteria.android.user.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SearchedFlatModel implements Serializable {

    @SerializedName("building_id")
    private String buildingId;

    @SerializedName("wing_id")
    private String wingId;

    @SerializedName("floor")
    private String floor;

    @SerializedName("table_flat_id")
    private String tableFlatId;

    @SerializedName("flat_id")
    private String flatId;

    @SerializedName("flat_number")
    private String flatNumber;

    @SerializedName("office_name")
    private String officeName;

    @SerializedName("building_name")
    private String buildingName;

    public String getFlatId() {
        return flatId;
    }

    public String getOfficeName() {
        return officeName;
    }
}
