/*
 * Maps a login reply: a status flag, a message and a nested Data object with the user's identity
 * fields, an authorization token and the list of companies linked to the user. Gson fills all of
 * it from JSON.
 */
package com.briteria.android.user.response;

import com.google.gson.annotations.SerializedName;
import com.briteria.android.receptionist.model.CompanyModel;

import java.io.Serializable;
import java.util.ArrayList;

public class LoginResponse implements Serializable {
    /**
     * False when the key is absent, since the field is a primitive boolean.
     */
    @SerializedName("status")
    private boolean status;
    @SerializedName("message")
    private String message;
    /**
     * Null when data is missing, so getUserData is checked before use.
     */
    @SerializedName("data")
    private Data userData;

    public String getMessage() {
        return message;
    }

    public Data getUserData() {
        return userData;
    }

    public boolean isStatus() {
        return status;
    }

    public static class Data implements Serializable {

        @SerializedName("user_id")
        private String userId;

        @SerializedName("name")
        private String name;

        @SerializedName("mobile_number")
        private String mobileNumber;

        @SerializedName("email")
        private String email;

        @SerializedName("user_image")
        private String userImage;

        @SerializedName("qrcode")
        private String qrCode;

        /**
         * The token comes from the authorization key and is returned unchanged by getAuthToken.
         */
        @SerializedName("authorization")
        private String authToken;

        /**
         * Parsed from user_company_list into CompanyModel entries, and null if that key is absent.
         */
        @SerializedName("user_company_list")
        private ArrayList<CompanyModel> companyList;


        public String getAuthToken() {
            return authToken;
        }

        public ArrayList<CompanyModel> getCompanyList() {
            return companyList;
        }

        public String getEmail() {
            return email;
        }

        public String getMobileNumber() {
            return mobileNumber;
        }

        public String getName() {
            return name;
        }

        public String getQrCode() {
            return qrCode;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserImage() {
            return userImage;
        }
    }
}
