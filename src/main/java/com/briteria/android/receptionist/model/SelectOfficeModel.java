/*
 * Holds one office entry from the office list JSON, plus a selected flag that a list screen can
 * toggle. Only the selected flag can be changed through a method, since the remaining fields have
 * getters alone.
 */
package com.briteria.android.receptionist.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SelectOfficeModel implements Serializable {

    @SerializedName("office_id")
    private String officeId;

    @SerializedName("office_name")
    private String officeName;

    @SerializedName("office_logo")
    private String officeLogo;

    @SerializedName("flat_no")
    private String flatNumber;

    @SerializedName("company_uid")
    private String companyUid;

    /**
     * Carries no annotation, so Gson reads and writes it under the name "isSelected". When the
     * JSON omits it, it keeps its false default, because Gson builds the object through the
     * default constructor.
     */
    public boolean isSelected = false;

    public String getCompanyUid() {
        return companyUid;
    }

    public String getFlatNumber() {
        return flatNumber;
    }

    public String getOfficeId() {
        return officeId;
    }

    public String getOfficeLogo() {
        return officeLogo;
    }

    public String getOfficeName() {
        return officeName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * This is the only mutator, and it is public, as is the field itself, so the selection can be
     * changed either way.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

}
