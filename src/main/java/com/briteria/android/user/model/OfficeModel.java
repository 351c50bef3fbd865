/*
 * Office entry inside a floor's offices_list, filled by Gson and read-only afterwards. Callers get
 * the office name, flat_id and table_flat_id through getters. building_id and floor are parsed
 * into fields but have no getter. Any missing key leaves its field null.
 */
package com.briteria.android.user.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Uses the same keys as SearchedFlatModel. flat_id and table_flat_id are separate values.
 */
public class OfficeModel implements Serializable {
    @SerializedName("building_id")
    private String buildingId;
    @SerializedName("floor")
    private String floor;
    @SerializedName("table_flat_id")
    private String tableFlatId;
    @SerializedName("flat_id")
    private String flatId;
    @SerializedName("office_name")
    private String officeName;

    public String getFlatId() {
        return flatId;
    }

    public String getTableFlatId() {
        return tableFlatId;
    }

    public String getOfficeName() {
        return officeName;
    }
}
