/*
 * Maps the city search reply into a status flag, a message and SearchedCityModel entries taken
 * from data.
 */
package com.briteria.android.user.response;

import com.google.gson.annotations.SerializedName;
import com.briteria.android.user.model.SearchedCityModel;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchCityResponse implements Serializable {

    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    /**
     * Null, not empty, when the key is absent.
     */
    @SerializedName("data")
    private ArrayList<SearchedCityModel> citiesList;

    public ArrayList<SearchedCityModel> getCitiesList() {
        return citiesList;
    }

    public String getMessage() {
        return message;
    }

    public boolean isStatus() {
        return status;
    }
}
