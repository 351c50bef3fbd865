/*
 * Read-only record that Gson builds from a JSON object, binding each annotated field to a
 * snake_case key through SerializedName. Every mapped value is kept as a raw string, including
 * flags, ids and coordinates, so callers compare or parse the text themselves. A key missing from
 * the JSON leaves its field null. Most fields have a getter, but residentId, gateName and
 * pendingId's neighbours differ: residentId and gateName have none. isSelected carries no
 * annotation and holds per-instance state, starting false.
 */
package com.briteria.android.user.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EmployeeModel implements Serializable {

    @SerializedName("resident_id")
    private String  residentId;

    /**
     * The key is_owner fills this field and getIsHead returns it, so the field name and the key
     * differ.
     */
    @SerializedName("is_owner")
    private String isHead;

    @SerializedName("society_id")
    private String societyId;

    @SerializedName("status")
    private String status;

    @SerializedName("pending_id")
    private String pendingId;

    @SerializedName("user_type")
    private String userType;

    /**
     * The uppercase field name plays no part in mapping; Gson matches on is_nda_required.
     */
    @SerializedName("is_nda_required")
    private String NDARequired;

    @SerializedName("is_hardware_deployed")
    private String hardwareDeployed;

    @SerializedName("feedback_required")
    private String feedbackRequired;

    @SerializedName("print_required")
    private String printRequired;

    /**
     * The key camera_type fills this field, and getDefaultCamera returns it.
     */
    @SerializedName("camera_type")
    private String defaultCamera;

    @SerializedName("front_camera_pos")
    private String frontCameraPos;

    @SerializedName("gate_name")
    private String gateName;

    @SerializedName("qr_code")
    private String qrCode;

    @SerializedName("is_visitors_parking_allowed")
    private String parkingAllowed;

    /**
     * The key users_validation fills this field, and getVisitorTypes returns the string unparsed.
     */
    @SerializedName("users_validation")
    private String visitorTypes;

    @SerializedName("company_uid")
    private String companyId;

    @SerializedName("company_name")
    private String companyName;

    @SerializedName("company_logo")
    private String companyLogo;

    @SerializedName("company_promo_text")
    private String companyPromoText;

    @SerializedName("society_name")
    private String societyName;

    /**
     * Latitude and longitude arrive as strings, so anything numeric done with them needs parsing,
     * and a null or non-numeric value fails at that point.
     */
    @SerializedName("latitude")
    private String latitude;

    @SerializedName("longitude")
    private String longitude;

    @SerializedName("map_link")
    private String mapLink;

    /**
     * The key address fills this field, and getCompanyAddress returns it.
     */
    @SerializedName("address")
    private String companyAddress;

    /**
     * This field has no annotation, so Gson fills it only from a key literally named isSelected;
     * otherwise it starts false.
     */
    public boolean isSelected;

    public String getIsHead() {
        return isHead;
    }

    public String getSocietyId() {
        return societyId;
    }

    public String getStatus() {
        return status;
    }

    public String getPendingId() {
        return pendingId;
    }

    public String getUserType() {
        return userType;
    }

    public String getNDARequired() {
        return NDARequired;
    }

    public String getHardwareDeployed() {
        return hardwareDeployed;
    }

    public String getFeedbackRequired() {
        return feedbackRequired;
    }

    public String getPrintRequired() {
        return printRequired;
    }

    public String getDefaultCamera() {
        return defaultCamera;
    }

    public String getFrontCameraPos() {
        return frontCameraPos;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getParkingAllowed() {
        return parkingAllowed;
    }

    public String getVisitorTypes() {
        return visitorTypes;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyLogo() {
        return companyLogo;
    }

    public String getCompanyPromoText() {
        return companyPromoText;
    }

    public String getSocietyName() {
        return societyName;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMapLink() {
        return mapLink;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }
}
