/*
 * Maps a service provider's detail reply: a status flag, a message and a nested Data object with
 * the provider's profile, rating and reviews. Data also holds the flats the provider works in, the
 * working times registered for the user's flat, and two booleans telling whether the provider is
 * registered to that flat and whether it has been rated. Gson fills every field from its JSON key.
 */
package com.briteria.android.user.response;

import com.google.gson.annotations.SerializedName;
import com.briteria.android.user.model.RateReviewModel;
import com.briteria.android.user.model.ServiceMyFlatTimingModel;
import com.briteria.android.user.model.ServiceWorkFlatModel;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceDetailsResponse implements Serializable {

    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    /**
     * Null when data is missing, so getServiceData is checked before use.
     */
    @SerializedName("data")
    private Data serviceData;

    public String getMessage() {
        return message;
    }

    public Data getServiceData() {
        return serviceData;
    }

    public boolean isStatus() {
        return status;
    }

    public static class Data implements Serializable {

        @SerializedName("service_provider_name")
        private String serviceProviderName;

        @SerializedName("service_name")
        private String serviceName;

        @SerializedName("gender")
        private String gender;

        @SerializedName("image_path")
        private String imagePath;

        @SerializedName("mobile_number")
        private String mobileNumber;

        /**
         * Attendance is plain text here, not a list of days.
         */
        @SerializedName("attendance")
        private String attendance;

        @SerializedName("works_in")
        private ArrayList<ServiceWorkFlatModel> workingFlatList;

        /**
         * The rating is a boxed Float, so it is null when the key is absent or null, and unboxing
         * that null to float throws NullPointerException.
         */
        @SerializedName("rating")
        private Float rating;

        /**
         * The count of ratings is text, so it is parsed before any numeric use.
         */
        @SerializedName("rated_count")
        private String ratingCount;

        /**
         * The review list and the two lists around it are null, not empty, when their keys are
         * missing.
         */
        @SerializedName("rating_reviews")
        private ArrayList<RateReviewModel> reviewsList;

        @SerializedName("service_registered_time")
        private ArrayList<ServiceMyFlatTimingModel> myWorkingTime;

        /**
         * Comes from is_registered_to_flat and defaults to false when that key is absent.
         */
        @SerializedName("is_registered_to_flat")
        private boolean isMyService;

        /**
         * False unless the reply sends is_rated as true.
         */
        @SerializedName("is_rated")
        private boolean isRated;

        public String getAttendance() {
            return attendance;
        }

        public String getGender() {
            return gender;
        }

        public String getImagePath() {
            return imagePath;
        }

        public String getMobileNumber() {
            return mobileNumber;
        }

        public ArrayList<ServiceMyFlatTimingModel> getMyWorkingTime() {
            return myWorkingTime;
        }

        public Float getRating() {
            return rating;
        }

        public String getRatingCount() {
            return ratingCount;
        }

        public ArrayList<RateReviewModel> getReviewsList() {
            return reviewsList;
        }

        public String getServiceName() {
            return serviceName;
        }

        public String getServiceProviderName() {
            return serviceProviderName;
        }

        public ArrayList<ServiceWorkFlatModel> getWorkingFlatList() {
            return workingFlatList;
        }

        public boolean isMyService() {
            return isMyService;
        }

        public boolean isRated() {
            return isRated;
        }
    }
}
