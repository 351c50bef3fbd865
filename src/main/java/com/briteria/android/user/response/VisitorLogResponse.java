package com.briteria.android.user.response;

import com.google.gson.annotations.SerializedName;
import com.briteria.android.user.model.FrequentVisitorModel;
import com.briteria.android.user.model.VisitorPersonModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Visitor log envelope: {"status", "message", "data": {"visitor_list": [...],
 * "frequent_visitor_list": [...]}}. "visitor_list" holds one page of the day's log
 * (VisitorPersonModel) and "frequent_visitor_list" the frequent visitors (FrequentVisitorModel).
 * The backend must send both lists, empty when there is nothing, since the log screen reads
 * both whenever status is true.
 */
public class VisitorLogResponse implements Serializable {

    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public boolean isStatus() {
        return status;
    }

    /**
     * The "data" object of the log; each list is null when its key is missing.
     */
    public static class Data implements Serializable {

        @SerializedName("visitor_list")
        private ArrayList<VisitorPersonModel> visitorList;

        @SerializedName("frequent_visitor_list")
        private ArrayList<FrequentVisitorModel> frequentVisitorList;

        public ArrayList<FrequentVisitorModel> getFrequentVisitorList() {
            return frequentVisitorList;
        }

        public ArrayList<VisitorPersonModel> getVisitorList() {
            return visitorList;
        }
    }
}
