/*
 * Maps the notification settings reply: a status flag, a message and a nested Data object holding
 * one setting per notification category along with a mute setting. Every setting is a String, so
 * it is compared as the text the server sends rather than as a boolean.
 */
package com.briteria.android.user.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotificationSettingsResponse implements Serializable {

    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    /**
     * Null when the reply carries no data object.
     */
    @SerializedName("data")
    private Data notificationSettings;

    public String getMessage() {
        return message;
    }

    public Data getNotificationSettings() {
        return notificationSettings;
    }

    public boolean isStatus() {
        return status;
    }

    public static class Data implements Serializable {

        @SerializedName("society_id")
        private String societyId;

        @SerializedName("flat_id")
        private String flatId;

        @SerializedName("resident_id")
        private String residentId;

        /**
         * Each category value from here on is kept as raw text and is null when its key is
         * missing.
         */
        @SerializedName("approval_notification")
        private String approvalNotification;

        @SerializedName("permanent_members")
        private String permanentMembers;

        @SerializedName("visitor")
        private String visitor;

        @SerializedName("school_bus")
        private String schoolBus;

        @SerializedName("kids")
        private String kids;

        @SerializedName("local_services")
        private String localServices;

        @SerializedName("vendors")
        private String vendors;

        /**
         * The mute setting is kept as text like the others, and getIsMuted returns it unchanged.
         */
        @SerializedName("is_muted")
        private String isMuted;

        public String getApprovalNotification() {
            return approvalNotification;
        }

        public String getIsMuted() {
            return isMuted;
        }

        public String getKids() {
            return kids;
        }

        public String getLocalServices() {
            return localServices;
        }

        public String getPermanentMembers() {
            return permanentMembers;
        }

        public String getSchoolBus() {
            return schoolBus;
        }

        public String getVendors() {
            return vendors;
        }

        public String getVisitor() {
            return visitor;
        }
    }
}
