/*
 * Gate pass record that Gson parses from snake_case keys, with every value held as a string, flags
 * such as is_utilized and is_deleted included. Getters expose the description, image path,
 * utilisation flag and pass type. The ids, dates, status and owner fields are filled but have no
 * getter.
 */
package com.briteria.android.user.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GatePassModel implements Serializable {

    @SerializedName("pass_id")
    private String passId;

    @SerializedName("issued_by")
    private String issuedBy;

    @SerializedName("issued_by_id")
    private String issuedById;

    @SerializedName("issued_date")
    private String issuedDate;

    @SerializedName("issue_for_date")
    private String issueForDate;

    @SerializedName("status")
    private String status;

    /**
     * The flag stays as the raw JSON string, and getIsUtilized returns it unconverted, so callers
     * compare text rather than a boolean.
     */
    @SerializedName("is_utilized")
    private String isUtilized;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("user_type")
    private String userType;

    @SerializedName("pass_type")
    private String passType;

    @SerializedName("description")
    private String description;

    @SerializedName("image_path")
    private String imagePath;

    @SerializedName("is_deleted")
    private String isDeleted;

    @SerializedName("society_id")
    private String societyId;

    public String getDescription() {
        return description;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getIsUtilized() {
        return isUtilized;
    }

    public String getPassType() {
        return passType;
    }
}
