/*
 * Holds a document's id and name, read from the JSON keys id and doc_name. Each stays null when
 * its key is absent.
 */
package com.briteria.android.user.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DocModel implements Serializable{

    @SerializedName("id")
    private String docId;

    @SerializedName("doc_name")
    private String docName;

    public String getDocId() {
        return docId;
    }

    public String getDocName() {
        return docName;
    }
}
