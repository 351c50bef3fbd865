/*
 * Staff or member record parsed from ten keys, with getters for only the name, mobile number,
 * image path and member type. The ids, email, owner flag, status and table_flat_id are filled but
 * have no getter. Every value is a string and is null when its key is absent.
 */
package com.briteria.android.user.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StaffModel implements Serializable {

    @SerializedName("resident_id")
    private String residentId;

    @SerializedName("flat_id")
    private String flatId;

    @SerializedName("name")
    private String name;

    @SerializedName("email")
    private String email;

    @SerializedName("mobile_number")
    private String mobileNumber;

    @SerializedName("image_path")
    private String imagePath;

    @SerializedName("is_owner")
    private String isOwner;

    @SerializedName("member_type")
    private String memberType;

    @SerializedName("status")
    private String status;

    @SerializedName("table_flat_id")
    private String tableFlatId;

    public String getImagePath() {
        return imagePath;
    }

    public String getMemberType() {
        return memberType;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getName() {
        return name;
    }
}
