/*
 * Maps the flat search reply into a status flag, a message and SearchedFlatModel entries from
 * data.
 */
package com.briteria.android.user.response;

import com.google.gson.annotations.SerializedName;
import com.briteria.android.user.model.SearchedFlatModel;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchFlatResponse implements Serializable{

    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    /**
     * Gson leaves this null when data is missing.
     */
    @SerializedName("data")
    private ArrayList<SearchedFlatModel> flatList;

    public ArrayList<SearchedFlatModel> getFlatList() {
        return flatList;
    }

    public String getMessage() {
        return message;
    }

    public boolean isStatus() {
        return status;
    }
}
