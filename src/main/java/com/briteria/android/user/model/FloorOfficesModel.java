/*
 * Groups one floor's number with its list of OfficeModel entries, and Gson fills both from
 * floor_number and offices_list. The setters let callers build or replace the grouping after
 * parsing.
 */
package com.briteria.android.user.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FloorOfficesModel implements Serializable {

    @SerializedName("floor_number")
    private String floorNumber;

    @SerializedName("offices_list")
    private ArrayList<OfficeModel> officesList;

    public String getFloorNumber() {
        return floorNumber;
    }

    public void setFloorNumber(String floorNumber) {
        this.floorNumber = floorNumber;
    }

    public ArrayList<OfficeModel> getOfficesList() {
        return officesList;
    }

    /**
     * Stores the given list reference as is, so later changes to that list show through
     * getOfficesList.
     */
    public void setOfficesList(ArrayList<OfficeModel> officesList) {
        this.officesList = officesList;
    }
}
