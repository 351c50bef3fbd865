/*
 * Sends a resident's or guard's answer to an intercom call, chosen from a notification action, to
 * the server and broadcasts the outcome. Each intent's extras are copied into shared fields and
 * then into a Volley POST request inside one lock, so each request carries a single intent's
 * values. The body mixes those values with stored session data from LocalData, and the headers
 * read LocalData again when Volley sends. The server's status comes back as RESULT_OK or
 * RESULT_CANCELED in a "GUARD.ACTION" broadcast.
 */
package com.briteria.android.healpers;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class NotificationActionService extends IntentService {
    /**
     * Filled from the intent extras and copied into each request when it is built.
     */
    public String device_unique_id, digit, uid, visitor_id, flat_id, guard_id, checkin_id, visitor_type;
    /**
     * Holds the latest outcome; each listener overwrites it just before broadcasting, so its value
     * means something only in the broadcast it was just put into.
     */
    public int RESULT = 0;

    public NotificationActionService() {
        super("NotificationActionService");
    }

    /**
     * Hands the work to a new thread and returns at once, so the next queued intent does not wait
     * for this one. The lock on the service then makes each thread fill the fields and build its
     * request before another thread can start.
     */
    @Override
    public void onHandleIntent(@Nullable final Intent intent) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (NotificationActionService.this) {
                try {
                    if (intent != null) {
                        digit = intent.getStringExtra("digit");
                        guard_id = intent.getStringExtra("guard_id");
                        visitor_id = intent.getStringExtra("visitor_id");
                        visitor_type = intent.getStringExtra("visitor_type");
                        device_unique_id = intent.getStringExtra("device_unique_id");
                        checkin_id = intent.getStringExtra("checkin_id");
                        uid = intent.getStringExtra("uid");

                        // A null role throws here, and the outer catch drops the action without
                        // sending anything. For other roles flat_id is not read, so the field may
                        // still hold an earlier intent's value, which getParams ignores for them.
                        if (LocalData.getUserRole(getBaseContext()).equalsIgnoreCase("guard")) {
                            flat_id = intent.getStringExtra("flat_id");
                        }

                        // Volley delivers both listeners on the main thread once the queued
                        // request completes.
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://intercom.example/v1/eintercom/fcm/response", new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    Log.e("Response ", response);

                                    JSONObject jsonObject = new JSONObject(response);
                                    // Status true broadcasts RESULT_OK. Status false, a missing status
                                    // or an unparsable body broadcasts RESULT_CANCELED.
                                    if (jsonObject.getBoolean("status")) {
                                        RESULT = Activity.RESULT_OK;
                                    } else {
                                        RESULT = Activity.RESULT_CANCELED;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    RESULT = Activity.RESULT_CANCELED;
                                }

                                // This local intent shadows the one being handled; only the result
                                // code goes out.
                                Intent intent = new Intent("GUARD.ACTION");
                                intent.putExtra("Result", RESULT);
                                sendBroadcast(intent);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Timeouts, connection failures and non-2xx statuses all end here
                                // as RESULT_CANCELED, without the response body being read.
                                RESULT = Activity.RESULT_CANCELED;

                                Intent intent = new Intent("GUARD.ACTION");
                                intent.putExtra("Result", RESULT);
                                sendBroadcast(intent);
                            }
                        }) {
                            // Values copied when this request is built, so a later action cannot change its body.
                            private final String device_unique_id = NotificationActionService.this.device_unique_id,
                                    digit = NotificationActionService.this.digit,
                                    uid = NotificationActionService.this.uid,
                                    visitor_id = NotificationActionService.this.visitor_id,
                                    flat_id = NotificationActionService.this.flat_id,
                                    guard_id = NotificationActionService.this.guard_id,
                                    checkin_id = NotificationActionService.this.checkin_id,
                                    visitor_type = NotificationActionService.this.visitor_type;

                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                Map<String, String> params = new HashMap<>();
                                params.put("Authorization", LocalData.getAuthToken(getBaseContext()));
                                params.put("Accept", "application/json");
                                params.put("companyuid", LocalData.getCompanyId(getBaseContext()));
                                params.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                                params.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                                params.put("device_type", "android");
                                return params;
                            }

                            @Override
                            public Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> params = new HashMap<>();
                                // Residents send their stored company id as flat_id; guards send
                                // the flat id carried by the call's notification.
                                if (!LocalData.getUserRole(getBaseContext()).equalsIgnoreCase("guard")) {
                                    params.put("flat_id", LocalData.getCompanyId(getBaseContext()));
                                } else {
                                    params.put("flat_id", flat_id);
                                }
                                params.put("device_unique_id", device_unique_id);
                                // resident_id is always the signed-in user's id, for guards as
                                // well.
                                params.put("resident_id", LocalData.getUserId(getBaseContext()));
                                params.put("visitor_id", visitor_id);
                                params.put("visitor_type", visitor_type);
                                params.put("uid", uid);
                                params.put("response", digit);
                                params.put("checkin_id", checkin_id);
                                params.put("guard_id", guard_id);
                                params.put("society_id", LocalData.getSocietyId(getBaseContext()));
                                // Volley refuses null values, so a detail the call did not carry
                                // (or an unset society) goes out empty.
                                for (Map.Entry<String, String> param : params.entrySet()) {
                                    if (param.getValue() == null) {
                                        param.setValue("");
                                    }
                                }
                                return params;
                            }
                        };

                        stringRequest.setShouldCache(false);
                        // 30-second timeout with Volley's default retry count of one; the
                        // multiplier 1 adds the current timeout again on a retry, so the retry
                        // waits 60 seconds.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
                        // Queued through VolleySingleton with the tag "notification_action".
                        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "notification_action");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                }
            }
        }).start();
    }
}
