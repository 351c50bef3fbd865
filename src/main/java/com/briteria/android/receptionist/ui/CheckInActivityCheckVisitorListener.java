/*
 * Turns the check-visitor response into a CheckVisitorDetailsResponse with Gson and stores it in
 * activity.data. It then chooses among clearing the number with a toast, handling a single visitor
 * at once, or opening a list dialog to pick one. The visitor that is picked goes into
 * activity.visitorDetails before handleVisitor runs.
 */
package com.briteria.android.receptionist.ui;

import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.receptionist.response.CheckVisitorDetailsResponse;

public final class CheckInActivityCheckVisitorListener implements Response.Listener {
    public final CheckInActivity activity;

    @Override
    public final void onResponse(Object response) {
        String str = (String) response;
        activity.helperMethod.hideProgressDialog();
        Log.e("VisitorDetailResponse ", str);
        try {
            // The parsed response is kept on the activity, and the fallback branch below reads it
            // from there.
            activity.data = new Gson().fromJson(str, CheckVisitorDetailsResponse.class);
            if (activity.data.isStatus()) {
                activity.visitorList = activity.data.getVisitorList();
                // A true status with an empty list clears the typed number and shows the server's
                // message.
                if (activity.visitorList.isEmpty()) {
                    activity.textMobileNumber.setText("");
                    HelperMethod.showToast(activity.getBaseContext(), activity.data.getMessage(), true);
                    return;
                }
                // This runs after the empty check, so size <= 1 means exactly one entry, and that
                // entry is handled at once.
                if (activity.visitorList.size() <= 1) {
                    activity.visitorDetails = activity.data.getVisitorList().get(0);
                    activity.handleVisitor();
                    return;
                }
                // With two or more entries the choice goes to a dialog;
                // CheckInActivityVisitorItemClickListener later indexes this same visitorList by
                // the tapped position.
                activity.showVisitorListDialog();
            } else if (activity.data.getMessage().equals("No record found")) {
                CheckVisitorDetailsResponse data = activity.data;
                // The null and empty checks keep get(0) from throwing when the response has no
                // list.
                if (data.getVisitorList() != null && !data.getVisitorList().isEmpty()
                        && data.getVisitorList().get(0).getVisitorType().contains("visitor")) {
                    activity.visitorDetails = data.getVisitorList().get(0);
                    activity.handleVisitor();
                    return;
                }
                activity.textMobileNumber.setText("");
                HelperMethod.showToast(activity.getBaseContext(), activity.data.getMessage(), true);
            } else {
                activity.textMobileNumber.setText("");
                HelperMethod.showToast(activity.getBaseContext(), activity.data.getMessage(), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CheckInActivityCheckVisitorListener(CheckInActivity checkInActivity) {
        this.activity = checkInActivity;
    }
}
