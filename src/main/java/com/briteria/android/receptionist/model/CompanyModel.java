/*
 * Holds one company record as parsed from JSON by Gson, which fills the private fields directly
 * since there are no setters, so the getters only read back what was parsed. Every field is a
 * String, including the coordinates and the yes/no settings, so callers parse or compare text
 * themselves. Implementing Serializable lets the whole record travel in an Intent or Bundle.
 */
package com.briteria.android.receptionist.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CompanyModel implements Serializable {

    /**
     * Gson matches on the annotation value, not the field name, so the field can be renamed freely
     * while the JSON key must stay as the server sends it.
     */
    @SerializedName("company_uid")
    private String companyId;

    @SerializedName("company_name")
    private String companyName;

    @SerializedName("company_logo")
    private String companyLogo;

    /**
     * Stored under the key "address"; any key missing from the JSON leaves its field null rather
     * than empty.
     */
    @SerializedName("address")
    private String companyAddress;

    /**
     * Coordinates stay as text here, so a caller needing numbers must parse them and handle a null
     * or malformed value.
     */
    @SerializedName("longitude")
    private String longitude;

    @SerializedName("latitude")
    private String latitude;

    @SerializedName("map_link")
    private String mapLink;

    @SerializedName("company_promo_text")
    private String companyPromoText;

    @SerializedName("check_out_url")
    private String checkOutUrl;

    @SerializedName("check_out_text")
    private String checkOutText;

    /**
     * The key "camera_type" lands in defaultCamera.
     */
    @SerializedName("camera_type")
    private String defaultCamera;

    /**
     * The key "users_validation" lands in visitorTypes, so search by key when tracing where this
     * value comes from.
     */
    @SerializedName("users_validation")
    private String visitorTypes;

    @SerializedName("front_camera_pos")
    private String frontCameraPos;

    /**
     * These flags arrive as strings, so reading one means comparing text, not testing a boolean.
     */
    @SerializedName("is_hardware_deployed")
    private String hardwareDeployed;

    @SerializedName("print_required")
    private String printRequired;

    @SerializedName("user_type")
    private String userType;

    @SerializedName("feedback_required")
    private String feedbackRequired;

    @SerializedName("is_nda_required")
    private String ndaRequired;

    @SerializedName("office_list")
    private String officeList;

    @SerializedName("pending_id")
    private String pendingId;

    @SerializedName("status")
    private String status;

    @SerializedName("society_id")
    private String societyId;

    @SerializedName("society_name")
    private String societyName;

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyLogo() {
        return companyLogo;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getMapLink() {
        return mapLink;
    }

    public String getCompanyPromoText() {
        return companyPromoText;
    }

    public String getCheckOutUrl() {
        return checkOutUrl;
    }

    public String getCheckOutText() {
        return checkOutText;
    }

    public String getDefaultCamera() {
        return defaultCamera;
    }

    public String getVisitorTypes() {
        return visitorTypes;
    }

    public String getFrontCameraPos() {
        return frontCameraPos;
    }

    public String getHardwareDeployed() {
        return hardwareDeployed;
    }

    public String getPrintRequired() {
        return printRequired;
    }

    public String getUserType() {
        return userType;
    }

    public String getFeedbackRequired() {
        return feedbackRequired;
    }

    public String getSocietyId() {
        return societyId;
    }

    public String getSocietyName() {
        return societyName;
    }

    /**
     * Returns the value of the key "is_nda_required".
     */
    public String getNDARequired() {
        return ndaRequired;
    }
}
