/*
 * Maps the society search reply: a status flag, a message and SearchedSocietyModel entries from
 * data.
 */
package com.briteria.android.user.response;

import com.google.gson.annotations.SerializedName;
import com.briteria.android.user.model.SearchedSocietyModel;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchSocietyResponse implements Serializable {

    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    /**
     * Stays null if data is absent from the reply.
     */
    @SerializedName("data")
    private ArrayList<SearchedSocietyModel> societyList;

    public String getMessage() {
        return message;
    }

    public ArrayList<SearchedSocietyModel> getSocietyList() {
        return societyList;
    }

    public boolean isStatus() {
        return status;
    }
}
