/*
 * City search result holding id, name and state strings read from city_id, city_name and
 * city_state. Each is null when its key is absent.
 */
package com.briteria.android.user.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SearchedCityModel implements Serializable {

    @SerializedName("city_id")
    private String cityId;

    @SerializedName("city_name")
    private String cityName;

    @SerializedName("city_state")
    private String cityState;

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityState() {
        return cityState;
    }
}
