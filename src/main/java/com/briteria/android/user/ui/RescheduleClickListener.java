/*
 * Confirm handler for the reschedule dialog. It checks the proposed times held in
 * ActivityFragment, then posts the new entry and exit for the row at posSelected. Invalid times
 * leave the dialog open with a toast, because the handler is attached after show and only
 * dismisses once both checks pass. A response reloads the list, logs the user out on the
 * invalid-user message, or shows the server's message. Timeouts and lost connections go to
 * handleErrors with Reschedule, so RETRY reopens the dialog with the times still held.
 */
package com.briteria.android.user.ui;

import android.app.Dialog;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.briteria.android.healpers.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.VolleySingleton;
import com.briteria.android.R;

import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class RescheduleClickListener implements View.OnClickListener
{
    private final ActivityFragment owner;
    private final Dialog dialog;

    RescheduleClickListener(final ActivityFragment owner, final Dialog dialog)
    {
        this.owner = owner;
        this.dialog = dialog;
    }

    public void onClick(View view)
    {
        // Entry must be later than now: with entry at 10:00 and the time now 10:05, the toast
        // shows and nothing is sent.
        if (new Date().after(owner.rescheduleEntry))
        {
            HelperMethod.showToast( owner.getActivity(), "Expected entry time should grater then current time", true);
        }
        else if ( owner.rescheduleEntry.after( owner.rescheduleExit))
        {
            // Exit must not be before entry, and equal times pass because after is false for them.
            // Entry 18:00 with exit 17:00 is rejected.
            HelperMethod.showToast( owner.getActivity(), "Stay until time should grater then entry time", true);
        }
        else
        {
            // The dialog closes only once both checks pass.
            dialog.dismiss();
            // Show the list in case an earlier failure left the no-internet view up.
            owner.noInternetView.setVisibility(View.GONE);
            owner.rootView.setVisibility(View.VISIBLE);
            if (HelperMethod.isConnected( owner.getActivity()))
            {
                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        "https://api.visitorlog.example/v1/reschedule/invited/visitor/appointment",
                        new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String response)
                            {
                                owner.helperMethod.hideProgressDialog();
                                try
                                {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.getBoolean("status"))
                                    {
                                        HelperMethod.showToast( owner.getActivity(), jsonObject.getString("message"), false);
                                        // Success shows the server's message and reloads the list
                                        // from the first row.
                                        owner.setInitialData();
                                    }
                                    else
                                    {
                                        // The invalid-user message logs the user out; any other
                                        // failure message is shown as a toast.
                                        if (jsonObject.getString("message")
                                                .equalsIgnoreCase( owner.getResources().getString(R.string.invalid_user_request)))
                                        {
                                            HelperMethod.logOutUser( owner.getActivity());
                                        }
                                        else
                                        {
                                            HelperMethod.showToast( owner.getActivity(), jsonObject.getString("message"), true);
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    // A response that is not the expected JSON is only printed.
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                owner.helperMethod.hideProgressDialog();
                                // RETRY through handleErrors reopens the dialog, which shows the
                                // times still held in rescheduleEntry and rescheduleExit.
                                if (error instanceof TimeoutError)
                                {
                                    owner.handleErrors("Connection timeout", "Reschedule");
                                }
                                else if (error instanceof NoConnectionError)
                                {
                                    owner.handleErrors("No internet connection", "Reschedule");
                                }
                                else
                                {
                                    // Other errors only show a toast; the dialog is already
                                    // closed.
                                    HelperMethod.showToast( owner.getActivity(), "Server unreachable", true);
                                }
                            }
                        })
                {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError
                    {
                        // The same session headers as the list request.
                        Map<String, String> params = new HashMap<>();
                        params.put("Authorization", LocalData.getAuthToken( owner.getActivity()));
                        params.put("Accept", "application/json");
                        params.put("companyuid", LocalData.getCompanyId( owner.getActivity()));
                        params.put("logged_user_id", LocalData.getUserId( owner.getActivity()));
                        params.put("device_unique_id", LocalData.getDeviceUniqueId( owner.getActivity()));
                        params.put("device_type", "android");
                        return params;
                    }

                    @Override
                    public Map<String, String> getParams() throws AuthFailureError
                    {
                        Map<String, String> params = new HashMap<>();
                        // The row is read from owner.visitorList at posSelected when Volley builds
                        // the body.
                        params.put("visitor_id",  owner.visitorList.get( owner.posSelected).getVisitorId());
                        params.put("visitor_type",  owner.visitorList.get( owner.posSelected).getVisitorType());
                        // Both times are sent in the server date-time format used for the list's
                        // date.
                        params.put("visit_date_time", HttpHeaderParser.getServerFormatDateTime( owner.rescheduleEntry));
                        params.put("visit_end_datetime", HttpHeaderParser.getServerFormatDateTime( owner.rescheduleExit));
                        return params;
                    }
                };
                owner.helperMethod.hideProgressDialog();
                // Hiding first means only one progress dialog shows; the response and error
                // handlers hide it.
                owner.helperMethod.showProgressDialog( owner.getActivity(), "Please wait...", false);
                stringRequest.setShouldCache(false);
                // cancelPendingRequests is called with the reschedule_invitation tag this request
                // is queued under, a tag the cancel and wrong-entry requests also use.
                VolleySingleton.getInstance( owner.getActivity()).cancelPendingRequests("reschedule_invitation");
                // 30 second timeout with one retry; a backoff multiplier of 1.0 makes Volley
                // double the timeout to 60 seconds for that retry.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        30000, 1, 1.0f));
                VolleySingleton.getInstance( owner.getActivity()).addToRequestQueue(stringRequest, "reschedule_invitation");
            }
            else
            {
                // Offline: the dialog is already closed, and RETRY through handleErrors reopens
                // it.
                owner.handleErrors("No internet connection", "Reschedule");
            }
        }

    }

}
