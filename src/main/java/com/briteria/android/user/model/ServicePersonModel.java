/*
 * Full profile of a service provider as Gson reads it from JSON: ids, company, contact, contract
 * dates, responsible person, working times, vehicle and notification state. Each field is bound to
 * its SerializedName key, and all are strings except the rating. Getters expose a subset of the
 * fields. The button text, visitor type, times, vehicle details, aadhar_id, provided services and
 * NOC flag are parsed but have no getter. Only status and notificationActive have setters, so only
 * they can change after parsing.
 */
package com.briteria.android.user.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServicePersonModel implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("service_provider_id")
    private String serviceProviderId;

    @SerializedName("service_id")
    private String serviceId;

    /**
     * This is a primitive float, so an absent rating reads as 0 rather than null, unlike the boxed
     * Float in RateReviewModel.
     */
    @SerializedName("rating")
    private float serviceProverRating;

    @SerializedName("company_name")
    private String companyName;

    @SerializedName("company_address")
    private String companyAddress;

    @SerializedName("image_path")
    private String serviceProviderImage;

    @SerializedName("name")
    private String serviceProviderName;

    @SerializedName("mobile_number")
    private String serviceProviderMobileNumber;

    @SerializedName("email")
    private String email;

    @SerializedName("gender")
    private String gender;

    @SerializedName("is_noc_done")
    private String isNocDone;

    @SerializedName("status")
    private String status;

    /**
     * The key button fills buttonText, and no getter reads it.
     */
    @SerializedName("button")
    private String buttonText;

    @SerializedName("visitor_type")
    private String visitorType;

    @SerializedName("service_name")
    private String serviceName;

    /**
     * The key count_flats is kept as a string and returned by getServiceProviderFlats.
     */
    @SerializedName("count_flats")
    private String serviceProviderFlats;

    @SerializedName("manager_name")
    private String managerName;

    @SerializedName("manager_number")
    private String managerNumber;

    /**
     * contract_start_date and contract_end_date map to serviceStartOn and serviceEndOn, and both
     * stay raw strings.
     */
    @SerializedName("contract_start_date")
    private String serviceStartOn;

    @SerializedName("contract_end_date")
    private String serviceEndOn;

    /**
     * responsible_person holds the id and responsible_person_name holds the name, returned by
     * getResponsiblePersonId and getResponsiblePerson respectively.
     */
    @SerializedName("responsible_person")
    private String responsiblePersonId;

    @SerializedName("responsible_person_name")
    private String responsiblePerson;

    @SerializedName("from_time")
    private String fromTime;

    @SerializedName("to_time")
    private String toTime;

    @SerializedName("vehicle_type")
    private String vehicleType;

    @SerializedName("has_vehicle")
    private String hasVehicle;

    /**
     * The key aadhar_id maps to aadhaarId; the key and the field are spelled differently, so the
     * key string must match the JSON exactly.
     */
    @SerializedName("aadhar_id")
    private String aadhaarId;

    @SerializedName("vehicle_model")
    private String vehicleModel;

    @SerializedName("vehicle_color")
    private String vehicleColor;

    @SerializedName("vehicle_number")
    private String vehicleNumber;

    @SerializedName("provided_services")
    private String providedServices;

    @SerializedName("notification_active")
    private String notificationActive;

    public String getCompanyAddress() {
        return companyAddress;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getId() {
        return id;
    }

    public String getManagerName() {
        return managerName;
    }

    public String getManagerNumber() {
        return managerNumber;
    }

    public String getNotificationActive() {
        return notificationActive;
    }

    public String getResponsiblePerson() {
        return responsiblePerson;
    }

    public String getResponsiblePersonId() {
        return responsiblePersonId;
    }

    public String getServiceEndOn() {
        return serviceEndOn;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public float getServiceProverRating() {
        return serviceProverRating;
    }

    public String getServiceProviderFlats() {
        return serviceProviderFlats;
    }

    public String getServiceProviderId() {
        return serviceProviderId;
    }

    public String getServiceProviderImage() {
        return serviceProviderImage;
    }

    public String getServiceProviderMobileNumber() {
        return serviceProviderMobileNumber;
    }

    public String getServiceProviderName() {
        return serviceProviderName;
    }

    public String getServiceStartOn() {
        return serviceStartOn;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Replaces the parsed value in place, so later calls to getNotificationActive on this instance
     * return the new value.
     */
    public void setNotificationActive(String notificationActive) {
        this.notificationActive = notificationActive;
    }

    /**
     * Overwrites the parsed status, so getStatus then returns this value instead of the server's.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
