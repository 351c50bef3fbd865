package com.briteria.android.user.ui;

import android.content.DialogInterface;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.VolleySingleton;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Confirm action of the delete dialog. It sends a delete for the vehicle at posSelected, with the
 * same request, headers, retry policy and error handling as the "Delete" retry in handleErrors.
 */
public class MyVehiclesFragment$7 implements DialogInterface.OnClickListener {
    public final MyVehiclesFragment this$0;

    public MyVehiclesFragment$7(final MyVehiclesFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog closes before the network check, so neither the offline view nor the progress
        // dialog sits beneath it.
        dialog.dismiss();
        this.this$0.noInternetView.setVisibility(View.GONE);
        this.this$0.rootView.setVisibility(View.VISIBLE);
        if (HelperMethod.isConnected(this.this$0.getActivity())) {
            // Method 1 is Request.Method.POST in Volley.
            StringRequest request = new StringRequest(1, "https://api.vehicles.example/v1/delete/user/vehicle", new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String responseString) {
                    this$0.helperMethod.hideProgressDialog();

                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        if (jsonObject.getBoolean("status")) {
                            // Success removes the row at posSelected. The adapter holds the same
                            // list, so notifying it is enough.
                            this$0.vehicleList.remove(this$0.posSelected);
                            this$0.adapter.vehicleList = this$0.vehicleList;
                            this$0.adapter.notifyDataSetChanged();
                            HelperMethod.showToast(this$0.getActivity(), jsonObject.getString("message"), false);
                        } else if (jsonObject.getString("message").equalsIgnoreCase(this$0.getResources().getString(R.string.invalid_user_request))) {
                            HelperMethod.logOutUser(this$0.getActivity());
                        } else {
                            HelperMethod.showToast(this$0.getActivity(), jsonObject.getString("message"), true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        HelperMethod.showToast(this$0.getActivity(), "Something went wrong, please refresh and check your vehicles", true);
                    }

                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    this$0.helperMethod.hideProgressDialog();
                    // Only timeout and no-connection offer RETRY with "Delete". Other errors just
                    // show a toast and leave the list unchanged.
                    if (error instanceof TimeoutError) {
                        this$0.handleErrors("Connection timeout", "Delete");
                    } else if (error instanceof NoConnectionError) {
                        this$0.handleErrors("No internet connection", "Delete");
                    } else {
                        HelperMethod.showToast(this$0.getActivity(), "Server unreachable", true);
                    }

                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Authorization", LocalData.getAuthToken(this$0.getActivity()));
                    headers.put("Accept", "application/json");
                    headers.put("companyuid", LocalData.getCompanyId(this$0.getActivity()));
                    headers.put("logged_user_id", LocalData.getUserId(this$0.getActivity()));
                    headers.put("device_unique_id", LocalData.getDeviceUniqueId(this$0.getActivity()));
                    headers.put("device_type", "android");
                    return headers;
                }

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    // This is read when Volley builds the body, so posSelected must still point at
                    // the vehicle being deleted.
                    params.put("vehicle_id", this$0.vehicleList.get(this$0.posSelected).getVehicleId());
                    return params;
                }
            };
            this.this$0.helperMethod.hideProgressDialog();
            this.this$0.helperMethod.showProgressDialog(this.this$0.getActivity(), "Please wait...", false);
            request.setShouldCache(false);
            // Cancelling by the "delete_vehicle" tag before enqueueing keeps at most one delete
            // pending.
            VolleySingleton.getInstance(this.this$0.getActivity()).cancelPendingRequests("delete_vehicle");
            // The timeout is 30 s with one retry, and the retry waits 60 s, so about 90 s passes
            // before the error listener runs.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
            VolleySingleton.getInstance(this.this$0.getActivity()).addToRequestQueue(request, "delete_vehicle");
        } else {
            this.this$0.handleErrors("No internet connection", "Delete");
        }

    }
}
