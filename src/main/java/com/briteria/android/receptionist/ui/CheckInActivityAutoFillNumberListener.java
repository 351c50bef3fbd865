/*
 * Handles a successful auto-fill number response by parsing the String body as JSON. When "status"
 * is true, the dial hint shows "Call " followed by "mobile_number"; otherwise the hint is hidden.
 */
package com.briteria.android.receptionist.ui;

import android.util.Log;
import android.view.View;

import com.android.volley.Response;

import org.json.JSONObject;

public final class CheckInActivityAutoFillNumberListener implements Response.Listener {
    public final CheckInActivity activity;

    @Override
    public final void onResponse(Object response) {
        // The cast sits outside the try, so a body that is not a String throws from here.
        String str = (String) response;
        activity.helperMethod.hideProgressDialog();
        Log.e("response ", str);
        try {
            JSONObject jSONObject = new JSONObject(str);
            // A missing "status" or "mobile_number" key throws JSONException, which the catch only
            // prints, so the hint keeps its old state. For example,
            // {"status":true,"mobile_number":"12345"} sets the hint to "Call 12345".
            if (jSONObject.getBoolean("status")) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Call ").append(jSONObject.getString("mobile_number"));
                activity.textMobileDialHint.setText(stringBuilder.toString());
                activity.textMobileDialHint.setVisibility(View.VISIBLE);
                // Returning here skips the GONE step below, which applies only to a false status.
                return;
            }
            activity.textMobileDialHint.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CheckInActivityAutoFillNumberListener(CheckInActivity checkInActivity) {
        this.activity = checkInActivity;
    }
}
