package com.briteria.android.user.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One office member from the "data" array of the member list JSON; MyContactsActivity also fills
 * name, number and image from the phone's contacts. The id is in the same id space as the
 * logged-in user_id. status is "1" for enabled and "0" for disabled; department is the member's
 * department names as one display text.
 */
public class ContactModel implements Serializable {

    @SerializedName("id")
    private String contactId;

    @SerializedName("name")
    private String contactName;

    @SerializedName("mobile_number")
    private String contactNumber;

    @SerializedName("image_path")
    private String contactImage;

    @SerializedName("user_type")
    private String userType;

    @SerializedName("status")
    private String status;

    @SerializedName("gender")
    private String gender;

    @SerializedName("email")
    private String email;

    @SerializedName("department")
    private String department;

    public String getContactId() {
        return contactId;
    }

    public String getContactImage() {
        return contactImage;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getDepartment() {
        return department;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getStatus() {
        return status;
    }

    public String getUserType() {
        return userType;
    }

    public void setContactImage(String contactImage) {
        this.contactImage = contactImage;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
