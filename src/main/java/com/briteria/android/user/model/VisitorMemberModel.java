package com.briteria.android.user.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One member who comes along with a visitor (the "visitors_list" of the visitor details).
 */
public class VisitorMemberModel implements Serializable {

    @SerializedName("name")
    private String name;

    @SerializedName("mobile_number")
    private String mobileNumber;

    @SerializedName("image_path")
    private String imagePath;

    public String getName() {
        return name;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getImagePath() {
        return imagePath;
    }
}
