/*
 * Holds the per-company rules that decide which visitor details the check-in flow asks for and
 * which of them must be filled in. Most inputs come as a pair of flags: *_required turns the input
 * on and *_mandatory makes it compulsory. All fields are booleans except the two default ids, so
 * any key the JSON lacks reads as false, or as null for the strings. CaptureImageActivity reads
 * the image and ID proof mandatory flags to set up its camera.
 */
package com.briteria.android.receptionist.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VisitorRulesModel implements Serializable {

    /**
     * This is the first of the required/mandatory pairs; email, image, gender, purpose,
     * coming-from and vehicle follow the same pattern.
     */
    @SerializedName("email_required")
    private boolean emailRequired;

    @SerializedName("email_mandatory")
    private boolean emailMandatory;

    @SerializedName("image_required")
    private boolean imageRequired;

    @SerializedName("image_mandatory")
    private boolean imageMandatory;

    /**
     * The key is spelled "id_proff_required", and the field only fills if the server sends exactly
     * that text. The mandatory twin further down uses the same spelling.
     */
    @SerializedName("id_proff_required")
    private boolean idProofRequired;

    @SerializedName("gender_required")
    private boolean genderRequired;

    @SerializedName("gender_mandatory")
    private boolean genderMandatory;

    @SerializedName("id_proff_mandatory")
    private boolean idProofMandatory;

    @SerializedName("purpose_required")
    private boolean purposeRequired;

    @SerializedName("purpose_mandatory")
    private boolean purposeMandatory;

    @SerializedName("coming_from_required")
    private boolean comingFromRequired;

    @SerializedName("coming_from_mandatory")
    private boolean comingFromMandatory;

    /**
     * Despite its name, this field holds the "whom_to_meet_required" flag, which isWhomToMeet
     * returns.
     */
    @SerializedName("whom_to_meet_required")
    private boolean whomToMeet;

    /**
     * Both defaults are text values, not flags, and stay null when the server omits them.
     */
    @SerializedName("default_whom_to_meet")
    private String defaultWhomToMeet;

    @SerializedName("default_office")
    private String defaultOfficeId;

    @SerializedName("vehicle_module_required")
    private boolean vehicleModuleRequired;

    @SerializedName("vehicle_module_mandatory")
    private boolean vehicleModuleMandatory;

    @SerializedName("deny_all_entries")
    private boolean denyAllEntries;

    @SerializedName("allow_entry_without_approval")
    private boolean allowEntryWithoutApproval;

    @SerializedName("email")
    private boolean email;

    /**
     * OTP has a skip flag and a mandatory flag rather than the required/mandatory pair used for
     * the other inputs.
     */
    @SerializedName("otp_skip")
    private boolean otpSkip;

    @SerializedName("otp_mandatory")
    private boolean otpMandatory;

    @SerializedName("force_checkout")
    private boolean forceCheckout;

    @SerializedName("force_guard_checkin")
    private boolean forceGardCheckin;

    @SerializedName("select_person_required")
    private boolean selectPersonRequired;

    public boolean isEmailRequired() {
        return emailRequired;
    }

    public boolean isEmailMandatory() {
        return emailMandatory;
    }

    public boolean isImageRequired() {
        return imageRequired;
    }

    /**
     * CaptureImageActivity copies this into its camera's skipImage on the visitor photo screen.
     */
    public boolean isImageMandatory() {
        return imageMandatory;
    }

    public boolean isIdProofRequired() {
        return idProofRequired;
    }

    public boolean isGenderRequired() {
        return genderRequired;
    }

    public boolean isGenderMandatory() {
        return genderMandatory;
    }

    /**
     * CaptureImageActivity copies this into its camera's skipImage on the "Id Proof" screen.
     */
    public boolean isIdProofMandatory() {
        return idProofMandatory;
    }

    public boolean isPurposeRequired() {
        return purposeRequired;
    }

    public boolean isPurposeMandatory() {
        return purposeMandatory;
    }

    public boolean isComingFromRequired() {
        return comingFromRequired;
    }

    public boolean isComingFromMandatory() {
        return comingFromMandatory;
    }

    public boolean isWhomToMeet() {
        return whomToMeet;
    }

    public String getDefaultWhomToMeet() {
        return defaultWhomToMeet;
    }

    public String getDefaultOfficeId() {
        return defaultOfficeId;
    }

    public boolean isVehicleModuleRequired() {
        return vehicleModuleRequired;
    }

    public boolean isVehicleModuleMandatory() {
        return vehicleModuleMandatory;
    }

    public boolean isOtpSkip() {
        return otpSkip;
    }

    public boolean isOtpMandatory() {
        return otpMandatory;
    }

    public boolean isSelectPersonRequired() {
        return selectPersonRequired;
    }
}
