/*
 * Parses the visitor-details response for the basic-info screen into activity.data with Gson. On a
 * false status with the message "No record found", the first entry becomes visitorDetails when its
 * type contains "visitor", and no message is shown. Any other false status shows the server's
 * message as a toast. A true status leaves every field other than data unchanged.
 */
package com.briteria.android.receptionist.ui;

import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.receptionist.response.CheckVisitorDetailsResponse;

public final class VisitorBasicInfoActivityDetailsResponseListener implements Response.Listener {
    public final VisitorBasicInfoActivity activity;

    @Override
    public final void onResponse(Object response) {
        // The cast sits outside the try, so a body that is not a String throws from here.
        String str = (String) response;
        activity.helperMethod.hideProgressDialog();
        Log.e("response ", str);
        try {
            activity.data = new Gson().fromJson(str, CheckVisitorDetailsResponse.class);
            if (!activity.data.isStatus()) {
                if (activity.data.getMessage().equals("No record found")) {

                    CheckVisitorDetailsResponse data = activity.data;
                    // There is no null or size check here, so a missing or empty list throws. The
                    // catch then only prints the trace and no toast appears.
                    if (data.getVisitorList().get(0).getVisitorType().contains("visitor")) {

                        activity.visitorDetails = data.getVisitorList().get(0);
                        // Returning here means a matching visitor is stored without a toast.
                        return;
                    }
                }
                // This is reached for a false status with any other message, or when the first
                // entry's type does not contain "visitor".
                HelperMethod.showToast(activity.getBaseContext(), activity.data.getMessage(), true);
            } else {
                activity.data.getVisitorList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public VisitorBasicInfoActivityDetailsResponseListener(VisitorBasicInfoActivity visitorBasicInfoActivity) {
        this.activity = visitorBasicInfoActivity;
    }
}
