/*
 * Handles a tap in the login screen's company-selection list. It copies the chosen company's
 * settings into local storage, through LocalData and the default shared preferences. Then it asks
 * the login activity to open the screen that matches the stored role.
 */
package com.briteria.android;

import android.preference.PreferenceManager;
import android.view.View;

import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.RecyclerItemClickListener;
import com.briteria.android.receptionist.model.CompanyModel;

final class LoginCompanyItemClickListener implements RecyclerItemClickListener.OnItemClickListener {
    private final LoginActivity loginActivity;

    LoginCompanyItemClickListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes the activity's companyList, which must still hold the list that was
        // shown; a position past its end throws.
        CompanyModel companyModel = loginActivity.companyList.get(position);
        LocalData.setCompanyId(loginActivity.getBaseContext(), companyModel.getCompanyId());
        LocalData.setCompanyName(loginActivity.getBaseContext(), companyModel.getCompanyName());
        // Society id and name are written in one editor batch. apply updates the in-memory
        // preferences at once and writes to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(loginActivity.getBaseContext()).edit().putString("society_id", companyModel.getSocietyId()).putString("society_name", companyModel.getSocietyName()).apply();
        LocalData.setUserRole(loginActivity.getBaseContext(), companyModel.getUserType());
        LocalData.setVisitorTypes(loginActivity.getBaseContext(), companyModel.getVisitorTypes());
        // Only the exact string "1" counts as on. For example, "1" gives camera 1, while null, "0"
        // or "true" give 0; the boolean flags below follow the same rule.
        LocalData.setDefaultCamera(loginActivity.getBaseContext(), companyModel.getDefaultCamera() != null && companyModel.getDefaultCamera().equals("1") ? 1 : 0);
        LocalData.setNDARequired(loginActivity.getBaseContext(), companyModel.getNDARequired() != null && companyModel.getNDARequired().equals("1"));
        LocalData.setPrintRequired(loginActivity.getBaseContext(), companyModel.getPrintRequired() != null && companyModel.getPrintRequired().equals("1"));
        LocalData.setHardwareDeployed(loginActivity.getBaseContext(), companyModel.getHardwareDeployed() != null && companyModel.getHardwareDeployed().equals("1"));
        LocalData.setCompanyLogo(loginActivity.getBaseContext(), companyModel.getCompanyLogo());
        PreferenceManager.getDefaultSharedPreferences(loginActivity.getBaseContext()).edit().putString("latitude", companyModel.getLatitude()).apply();
        LocalData.setLongitude(loginActivity.getBaseContext(), companyModel.getLongitude());
        LocalData.setNavigationLink(loginActivity.getBaseContext(), companyModel.getMapLink());
        LocalData.setCompanyAddress(loginActivity.getBaseContext(), companyModel.getCompanyAddress());
        LocalData.setFrontCameraPos(loginActivity.getBaseContext(), companyModel.getFrontCameraPos());
        LocalData.setCompanyPromoText(loginActivity.getBaseContext(), companyModel.getCompanyPromoText());
        LocalData.setFeedbackRequired(loginActivity.getBaseContext(), companyModel.getFeedbackRequired() != null && companyModel.getFeedbackRequired().equals("1"));
        PreferenceManager.getDefaultSharedPreferences(loginActivity.getBaseContext()).edit().putString("check_out_text", companyModel.getCheckOutText()).apply();
        // Navigation comes after every write, so the next screen can read all these values from
        // the in-memory preferences.
        loginActivity.openActivityRoleVise();
    }
}
