package com.briteria.android.user.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One department of the company, from the "data" array of the department list JSON.
 */
public class OfficeDepartmentModel implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    /**
     * Not part of the JSON: it marks a department ticked in the picker dialog.
     */
    public boolean selected = false;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
