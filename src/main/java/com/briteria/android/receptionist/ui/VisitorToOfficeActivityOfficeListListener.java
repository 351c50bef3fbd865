/*
 * Parses the office-list response with Gson and puts the offices into the screen's adapter. It
 * shows the next button only when the screen was opened with a "visitorDetails" extra. A false
 * status hides the button and either shows "No record found" in textMessage or toasts the server's
 * message.
 */
package com.briteria.android.receptionist.ui;

import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.receptionist.response.OfficeListResponse;

public final class VisitorToOfficeActivityOfficeListListener implements Response.Listener {
    public final VisitorToOfficeActivity activity;

    @Override
    public final void onResponse(Object response) {
        String str = (String) response;
        activity.helperMethod.hideProgressDialog();
        Log.e("getOfficeResponse ", str);
        try {
            OfficeListResponse officeListResponse = new Gson().fromJson(str, OfficeListResponse.class);
            if (officeListResponse.isStatus()) {
                activity.textMessage.setVisibility(View.GONE);
                activity.officeList = officeListResponse.getOfficeList();
                // The activity and the adapter share the same list, and notifyDataSetChanged
                // redraws the rows from it.
                activity.adapter.officeList = activity.officeList;
                activity.adapter.notifyDataSetChanged();
                // The list alone does not enable the next button; the screen must also have been
                // started with a "visitorDetails" extra.
                if (activity.getIntent().getSerializableExtra("visitorDetails") == null) {
                    activity.buttonNext.setVisibility(View.GONE);
                    return;
                } else {
                    activity.buttonNext.setVisibility(View.VISIBLE);
                    return;
                }
            }
            activity.buttonNext.setVisibility(View.GONE);
            // Only this exact message is shown inline; any other failure message is toasted below
            // with the inline text hidden.
            if (officeListResponse.getMessage().equals("No record found")) {
                activity.textMessage.setText(officeListResponse.getMessage());
                activity.textMessage.setVisibility(View.VISIBLE);
                return;
            }
            activity.textMessage.setVisibility(View.GONE);
            HelperMethod.showToast(activity.getBaseContext(), officeListResponse.getMessage(), true);
        } catch (Exception e) {
            // Unlike the other listeners, a parse failure here also resets both views and tells
            // the user, so the screen does not keep a partial state.
            e.printStackTrace();
            activity.buttonNext.setVisibility(View.GONE);
            activity.textMessage.setVisibility(View.GONE);
            HelperMethod.showToast(activity.getBaseContext(), "Unable to load office list", true);
        }
    }

    public VisitorToOfficeActivityOfficeListListener(VisitorToOfficeActivity visitorToOfficeActivity) {
        this.activity = visitorToOfficeActivity;
    }
}
