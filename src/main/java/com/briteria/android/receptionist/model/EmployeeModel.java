package com.briteria.android.receptionist.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One employee of an office, from the "data" array of the employee list JSON. It is a host a
 * visitor can choose to meet.
 */
public class EmployeeModel implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("image_path")
    private String imagePath;

    @SerializedName("user_type")
    private String userType;

    /**
     * Not part of the JSON: it marks the host picked in the list.
     */
    public boolean isSelected = false;

    public String getId() {
        return id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getName() {
        return name;
    }

    public String getUserType() {
        return userType;
    }
}
