/*
 * Holds one visitor's record, read from and written to JSON by Gson. Each annotated field takes
 * the value under its snake_case key, and the public fields further down have no annotation, so
 * under Gson's default naming they use their own field names as keys. Every scalar except
 * serviceType is a String kept exactly as sent, so counts, flags and date-times are compared and
 * parsed as text by callers. Nested arrays become ArrayLists of other model types, and the rules
 * object becomes a single VisitorRulesModel. The getters and setters only read and write fields,
 * with no checks or conversion.
 */
package com.briteria.android.user.model;

import com.google.gson.annotations.SerializedName;
import com.briteria.android.receptionist.model.VisitorRulesModel;

import java.io.Serializable;
import java.util.ArrayList;

public class VisitorPersonModel implements Serializable {

    /**
     * The check-in key is kept apart from visitor_id and id, which each fill their own field.
     */
    @SerializedName("checkin_id")
    private String checkInId;

    @SerializedName("visitor_id")
    private String visitorId;

    @SerializedName("name")
    private String visitorName;

    @SerializedName("mobile_number")
    private String mobileNumber;

    @SerializedName("image_path")
    private String visitorImage;

    /**
     * The actual start and end date-times stay as the server's raw strings; nothing here parses
     * them, so format handling is left to the caller.
     */
    @SerializedName("actual_visit_datetime")
    private String actualVisitDatetime;

    @SerializedName("actual_visit_end_datetime")
    private String actualVisitEndDatetime;

    @SerializedName("checkin_time_name")
    private String checkInTimeName;

    @SerializedName("purpose")
    private String purpose;

    /**
     * The head count is text, so it must be parsed before any arithmetic, and it is null when the
     * key is absent.
     */
    @SerializedName("no_of_persons")
    private String noOfPersons;

    @SerializedName("resident_name")
    private String residentName;

    @SerializedName("resident_mobile_number")
    private String residentMobileNumber;

    @SerializedName("coming_from")
    private String comingFrom;

    /**
     * The flag arrives as text rather than a JSON boolean, so it is null when missing and is
     * compared as a string; is_gate_pass and is_noc_done work the same way.
     */
    @SerializedName("has_vehicle")
    private String hasVehicle;

    @SerializedName("vehicle_type")
    private String vehicleType;

    @SerializedName("vehicle_number")
    private String vehicleNumber;

    @SerializedName("is_gate_pass")
    private String isGatePass;

    @SerializedName("rfid_number")
    private String rfidNumber;

    @SerializedName("comment")
    private String comments;

    @SerializedName("status")
    private String status;

    @SerializedName("button")
    private String buttonText;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("surname")
    private String surname;

    @SerializedName("job")
    private String job;

    @SerializedName("gender")
    private String gender;

    @SerializedName("email")
    private String email;

    @SerializedName("id")
    private String id;

    @SerializedName("visiting_partners")
    private String visitingPartners;

    @SerializedName("vehicle_model")
    private String vehicleModel;

    @SerializedName("vehicle_color")
    private String vehicleColor;

    @SerializedName("qrcode")
    private String qrCode;

    /**
     * The field is null when the key is absent, because Gson does not create an empty list, so
     * callers of getFlatList check for null before iterating.
     */
    @SerializedName("flat_list")
    private ArrayList<ServiceWorkFlatModel> flatList;

    @SerializedName("visitor_type")
    private String visitorType;

    @SerializedName("invited_by")
    private String invitedBy;

    @SerializedName("invited_name")
    private String invitedName;

    @SerializedName("is_noc_done")
    private String isNocDone;

    /**
     * The members who come along with the visitor.
     */
    @SerializedName("visitors_list")
    private ArrayList<VisitorMemberModel> visitorsList;

    /**
     * Gate passes and the check-in/check-out log below follow the same rule as flat_list: they are
     * null unless the JSON carries the array.
     */
    @SerializedName("gate_pass_data")
    private ArrayList<GatePassModel> gatePassList;

    /**
     * This value comes from checkin_status and is separate from the status field above.
     */
    @SerializedName("checkin_status")
    private String txnStatus;

    /**
     * The rules key is parsed as one nested object, not a list.
     */
    @SerializedName("rules")
    private VisitorRulesModel visitorRules;

    @SerializedName("checkin_checkout_log")
    private ArrayList<SPInOutModel> inOutList;

    @SerializedName("flat_id")
    private String flatId;

    @SerializedName("invitation_status")
    private String invitationStatus;

    @SerializedName("approval_status")
    private String approvalStatus;

    /**
     * The approximate start and end pair is distinct from the actual pair above, and both are
     * plain strings.
     */
    @SerializedName("approx_visit_datetime")
    private String approxVisitDatetime;

    @SerializedName("approx_visit_end_datetime")
    private String approxVisitEndDatetime;


    /**
     * The field has no annotation, so with default naming Gson keys it exactly as CompanyUId,
     * capital letters included.
     */
    public String CompanyUId;
    public String officeId;
    /**
     * The field is public and also has a getter and a setter, so it can be changed either way.
     */
    public String shortDatetime;
    /**
     * "true" or "false" once the reception's mobile number lookup has found or not found the
     * visitor; null before any lookup.
     */
    public String isExist;

    /**
     * These start as empty strings rather than null. Gson builds the object through its implicit
     * no-argument constructor, so a missing key leaves the empty string in place.
     */
    public String imageBase64 = "";
    public String idBase64 = "";
    public String imagePath = "";
    public String ndaBase64 = "";

    /**
     * Defaults to 0 when the key is missing, and a non-numeric value makes Gson's parse fail.
     */
    public int serviceType = 0;

    public String getActualVisitDatetime() {
        return actualVisitDatetime;
    }

    public String getActualVisitEndDatetime() {
        return actualVisitEndDatetime;
    }

    public String getApproxVisitDatetime() {
        return approxVisitDatetime;
    }

    public String getApproxVisitEndDatetime() {
        return approxVisitEndDatetime;
    }

    public String getCheckInId() {
        return checkInId;
    }

    public String getCheckInTimeName() {
        return checkInTimeName;
    }

    public String getComingFrom() {
        return comingFrom;
    }

    public String getComments() {
        return comments;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public ArrayList<ServiceWorkFlatModel> getFlatList() {
        return flatList;
    }

    public ArrayList<GatePassModel> getGatePassList() {
        return gatePassList;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object.
     */
    public ArrayList<VisitorMemberModel> getVisitorsList() {
        return visitorsList;
    }

    public String getGender() {
        return gender;
    }

    public String getHasVehicle() {
        return hasVehicle;
    }

    public ArrayList<SPInOutModel> getInOutList() {
        return inOutList;
    }

    public String getInvitedBy() {
        return invitedBy;
    }

    public String getInvitedName() {
        return invitedName;
    }

    public String getIsGatePass() {
        return isGatePass;
    }

    public String getJob() {
        return job;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getNoOfPersons() {
        return noOfPersons;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getStatus() {
        return status;
    }

    public String getSurname() {
        return surname;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getVisitingPartners() {
        return visitingPartners;
    }

    public String getVisitorId() {
        return visitorId;
    }

    public String getVisitorImage() {
        return visitorImage;
    }

    /**
     * The name comes from the JSON key name. It is separate from first_name and surname, which
     * fill their own fields.
     */
    public String getVisitorName() {
        return visitorName;
    }

    public VisitorRulesModel getVisitorRules() {
        return visitorRules;
    }

    /**
     * Returns the value of the id key, distinct from both visitorId and checkInId.
     */
    public String getId() {
        return id;
    }

    public String getShortDatetime() {
        return shortDatetime;
    }

    public String getVisitorType() {
        return visitorType;
    }


    public void setComingFrom(String comingFrom) {
        this.comingFrom = comingFrom;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setInvitedBy(String invitedBy) {
        this.invitedBy = invitedBy;
    }

    public void setInvitedName(String invitedName) {
        this.invitedName = invitedName;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }


    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public void setVisitorId(String visitorId) {
        this.visitorId = visitorId;
    }

    public void setIsExist(String isExist) {
        this.isExist = isExist;
    }

    public void setOfficeId(String officeId) {
        this.officeId = officeId;
    }

    /**
     * Writes the public CompanyUId field, which callers can also assign directly.
     */
    public void setCompanyUId(String companyUId) {
        this.CompanyUId = companyUId;
    }

    public void setShortDatetime(String shortDatetime) {
        this.shortDatetime = shortDatetime;
    }
}
