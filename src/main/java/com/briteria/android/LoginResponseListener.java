/*
 * Handles the body of a completed login request. It parses the JSON into the activity's data
 * field. On a true status it saves the user's token and profile, then either opens the company
 * picker when several companies come back, or stores the single company's settings and opens the
 * role screen. On a false status, one exact server message starts device onboarding and any other
 * message is shown as a toast. Any exception raised while parsing, storing or navigating ends in a
 * generic failure toast.
 */
package com.briteria.android;

import android.preference.PreferenceManager;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.user.response.LoginResponse;

final class LoginResponseListener implements Response.Listener<String> {
    private final LoginActivity loginActivity;

    LoginResponseListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onResponse(String response) {
        // The dialog is hidden before parsing, so it also closes when parsing fails.
        loginActivity.helperMethod.hideProgressDialog();
        try {
            // Gson maps the body onto LoginResponse. Malformed JSON or a null user data object
            // throws, and the catch below prints the trace and shows an error toast.
            loginActivity.data = new Gson().fromJson(response,
                    LoginResponse.class);
            // Nothing is written before the first read of user data, so a missing user object
            // leaves preferences unchanged apart from the toast already shown.
            if (loginActivity.data.isStatus()) {
                HelperMethod.showToast(loginActivity.getBaseContext(),
                        loginActivity.data.getMessage(), false);
                // Each value gets its own editor and apply. apply updates the in-memory
                // preferences at once, so later reads in this process see the new values.
                PreferenceManager.getDefaultSharedPreferences(loginActivity.getBaseContext()).edit().putString("auth_token",
                        loginActivity.data.getUserData().getAuthToken()).apply();
                PreferenceManager.getDefaultSharedPreferences(loginActivity.getBaseContext()).edit().putString("user_id",
                        loginActivity.data.getUserData().getUserId()).apply();
                PreferenceManager.getDefaultSharedPreferences(loginActivity.getBaseContext()).edit().putString("user_name",
                        loginActivity.data.getUserData().getName()).apply();
                PreferenceManager.getDefaultSharedPreferences(loginActivity.getBaseContext()).edit().putString("email_id",
                        loginActivity.data.getUserData().getEmail()).apply();
                PreferenceManager.getDefaultSharedPreferences(loginActivity.getBaseContext()).edit().putString("user_photo",
                        loginActivity.data.getUserData().getUserImage()).apply();
                LocalData.setMobileNumber(loginActivity.getBaseContext(), loginActivity.data.getUserData().getMobileNumber());
                LocalData.setQrCode(loginActivity.getBaseContext(), loginActivity.data.getUserData().getQrCode());
                // The activity keeps this list so that LoginCompanyItemClickListener can look up
                // the tapped position later.
                loginActivity.companyList = loginActivity.data.getUserData().getCompanyList();

                // More than one company leaves storage and navigation to the picker. Exactly one
                // company is stored here. A null or empty list stores nothing company-specific but
                // still navigates.
                if (loginActivity.companyList != null && loginActivity.companyList.size() > 1) {
                    loginActivity.showCompanySelectionDialog();
                } else {
                    if (loginActivity.companyList != null && loginActivity.companyList.size() == 1) {
                        // Every field is read from the first element, which is the only entry in
                        // this branch.
                        LocalData.setCompanyId(loginActivity.getBaseContext(), loginActivity.companyList.get(0).getCompanyId());
                        LocalData.setCompanyName(loginActivity.getBaseContext(), loginActivity.companyList.get(0).getCompanyName());
                        PreferenceManager.getDefaultSharedPreferences(loginActivity.getBaseContext()).edit().putString("society_id", loginActivity.companyList.get(0).getSocietyId()).putString("society_name", loginActivity.companyList.get(0).getSocietyName()).apply();
                        LocalData.setUserRole(loginActivity.getBaseContext(), loginActivity.companyList.get(0).getUserType());
                        // Only the exact string "1" turns a flag on. For example, "1" gives camera
                        // 1 and true, while null or "0" give 0 and false.
                        LocalData.setDefaultCamera(loginActivity.getBaseContext(), loginActivity.companyList.get(0).getDefaultCamera() != null && loginActivity.companyList.get(0).getDefaultCamera().equals("1") ? 1 : 0);
                        LocalData.setNDARequired(loginActivity.getBaseContext(), loginActivity.companyList.get(0).getNDARequired() != null && loginActivity.companyList.get(0).getNDARequired().equals("1"));
                        LocalData.setPrintRequired(loginActivity.getBaseContext(), loginActivity.companyList.get(0).getPrintRequired() != null && loginActivity.companyList.get(0).getPrintRequired().equals("1"));
                        LocalData.setHardwareDeployed(loginActivity.getBaseContext(), loginActivity.companyList.get(0).getHardwareDeployed() != null && loginActivity.companyList.get(0).getHardwareDeployed().equals("1"));
                        LocalData.setVisitorTypes(loginActivity.getBaseContext(), loginActivity.companyList.get(0).getVisitorTypes());
                        LocalData.setCompanyLogo(loginActivity.getBaseContext(), loginActivity.companyList.get(0).getCompanyLogo());
                        PreferenceManager.getDefaultSharedPreferences(loginActivity.getBaseContext()).edit().putString("latitude", loginActivity.companyList.get(0).getLatitude()).apply();
                        LocalData.setLongitude(loginActivity.getBaseContext(), loginActivity.companyList.get(0).getLongitude());
                        LocalData.setNavigationLink(loginActivity.getBaseContext(), loginActivity.companyList.get(0).getMapLink());
                        LocalData.setCompanyAddress(loginActivity.getBaseContext(), loginActivity.companyList.get(0).getCompanyAddress());
                        LocalData.setFrontCameraPos(loginActivity.getBaseContext(), loginActivity.companyList.get(0).getFrontCameraPos());
                        LocalData.setCompanyPromoText(loginActivity.getBaseContext(), loginActivity.companyList.get(0).getCompanyPromoText());
                        LocalData.setFeedbackRequired(loginActivity.getBaseContext(), loginActivity.companyList.get(0).getFeedbackRequired() != null && loginActivity.companyList.get(0).getFeedbackRequired().equals("1"));
                        // Null or empty checkout text and checkout URL are both stored as an empty
                        // string.
                        PreferenceManager.getDefaultSharedPreferences(loginActivity.getBaseContext()).edit().putString("check_out_text", loginActivity.companyList.get(0).getCheckOutText() != null && !loginActivity.companyList.get(0).getCheckOutText().isEmpty() ? loginActivity.companyList.get(0).getCheckOutText() : "").apply();
                        PreferenceManager.getDefaultSharedPreferences(loginActivity.getBaseContext()).edit().putString("check_out_url", loginActivity.companyList.get(0).getCheckOutUrl() != null && !loginActivity.companyList.get(0).getCheckOutUrl().isEmpty() ? loginActivity.companyList.get(0).getCheckOutUrl() : "").apply();

                    }
                    // This runs for zero or one company; with zero, no company fields or role are
                    // written here before this call.
                    loginActivity.openActivityRoleVise();
                }
            } else {
                // The failure message is compared, ignoring case, with one exact server text. Any
                // other wording goes to the toast, and a null message throws into the catch.
                if (loginActivity.data.getMessage().equalsIgnoreCase("Device is not on-boarded! Please onboard device first.")) {
                    loginActivity.callOnBoardDevice();
                } else {
                    HelperMethod.showToast(loginActivity.getBaseContext(),
                            loginActivity.data.getMessage(), true);
                }
            }
        } catch (Exception e) {
            // The catch also covers failures inside the storing and navigation calls. No retry is
            // offered.
            e.printStackTrace();
            HelperMethod.showToast(loginActivity.getBaseContext(),
                    "Login failed. Please try again.", true);
        }
    }
}
