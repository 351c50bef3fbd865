/*
 * Maps a document list reply into a status flag, a message and DocModel entries.
 */
package com.briteria.android.user.response;

import com.google.gson.annotations.SerializedName;
import com.briteria.android.user.model.DocModel;

import java.io.Serializable;
import java.util.ArrayList;

public class DocListResponse implements Serializable {

    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    /**
     * Stays null if the reply has no data array.
     */
    @SerializedName("data")
    private ArrayList<DocModel> docList;

    public ArrayList<DocModel> getDocList() {
        return docList;
    }

    public String getMessage() {
        return message;
    }

    public boolean isStatus() {
        return status;
    }
}
