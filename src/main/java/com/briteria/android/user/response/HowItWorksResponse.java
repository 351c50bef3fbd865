/*
 * Maps the how-it-works reply: a status flag, a message and HIWListingModel entries from data.
 */
package com.briteria.android.user.response;

import com.google.gson.annotations.SerializedName;
import com.briteria.android.user.model.HIWListingModel;

import java.io.Serializable;
import java.util.ArrayList;

public class HowItWorksResponse implements Serializable {

    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    /**
     * Left null by Gson when data is absent.
     */
    @SerializedName("data")
    private ArrayList<HIWListingModel> hiwList;

    public ArrayList<HIWListingModel> getHiwList() {
        return hiwList;
    }

    public String getMessage() {
        return message;
    }

    public boolean isStatus() {
        return status;
    }
}
