/*
 * Maps the office members reply into a status flag, a message and ContactModel entries taken from
 * data.
 */
package com.briteria.android.user.response;

import com.google.gson.annotations.SerializedName;
import com.briteria.android.user.model.ContactModel;

import java.io.Serializable;
import java.util.ArrayList;

public class OfficeMembersResponse implements Serializable {

    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    /**
     * Null, not empty, when data is absent.
     */
    @SerializedName("data")
    private ArrayList<ContactModel> memberList;

    public ArrayList<ContactModel> getMemberList() {
        return memberList;
    }

    public String getMessage() {
        return message;
    }

    public boolean isStatus() {
        return status;
    }
}
