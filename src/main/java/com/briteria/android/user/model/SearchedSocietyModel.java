/*
 * Society search result that holds both society_id and a separate id key in distinct fields. Only
 * the society id and name have getters. The address, city and id are parsed but not exposed.
 */
package com.briteria.android.user.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SearchedSocietyModel implements Serializable {

    @SerializedName("society_id")
    private String societyId;

    @SerializedName("society_name")
    private String societyName;

    @SerializedName("society_address")
    private String societyAddress;

    @SerializedName("city")
    private String city;

    @SerializedName("id")
    private String id;

    public String getSocietyId() {
        return societyId;
    }

    public String getSocietyName() {
        return societyName;
    }
}
