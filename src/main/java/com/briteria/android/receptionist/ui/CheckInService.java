/*
 * Registers a walk-in visitor with the server, then checks that visitor in, and reports the
 * outcome as a broadcast. Each intent carries a serialized visitor model. onHandleIntent starts a
 * thread that, when online, queues a POST creating the visitor, and that request's success
 * callback queues a second POST that checks in the visitor id the server returned. Each response
 * and error callback of both requests ends in setResult, which picks the broadcast action from the
 * model's serviceType and attaches a result code, a numeric status, a message and, on success, the
 * check-in data as JSON text. Status 1 means checked in, 0 a refusal with the server's message, 2
 * a connectivity problem, and 3 an unreadable response or another request error.
 */
package com.briteria.android.receptionist.ui;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.Nullable;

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
import com.briteria.android.user.model.VisitorPersonModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CheckInService extends IntentService {
     /**
      * Set from each incoming intent. The public setResult picks the broadcast action from it, while
      * the request callbacks use the model of their own intent.
      */
     public VisitorPersonModel visitorModel;

     /**
      * IntentService uses the name passed to super to name its worker thread.
      */
     public CheckInService() {
          super("CheckInService");
     }

     @Override
     public void onHandleIntent(@Nullable final Intent intent) {
          // The work runs on a separate thread, and onHandleIntent returns without waiting for it.
          // The outcome arrives later through the Volley callbacks, so the caller must listen for
          // the broadcast rather than expect a return value.
          new Thread(new Runnable() {
               @Override
               public void run() {
                    // This try only covers reading the extra and building and queueing the first
                    // request, and its catch broadcasts nothing. Failures inside the Volley
                    // callbacks have their own handling below.
                    try {
                         // A null intent ends the run without any broadcast.
                         if (intent != null) {
                              // The model is copied into a final local so that every callback of
                              // this chain reports against this intent's visitor, even if the
                              // field is overwritten by a later intent.
                              final VisitorPersonModel visitorModel = (VisitorPersonModel) intent.getSerializableExtra("visitorDetails");
                              CheckInService.this.visitorModel = visitorModel;
                              // Registers the walk-in visitor first, then checks them in with the returned visitor id.
                              if (HelperMethod.isConnected(getBaseContext())) {
                                   StringRequest request = new StringRequest(Request.Method.POST, "https://checkin.example/v1/create/walkin/visitors", new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                             Log.e("response ", response);
                                             try {
                                                  JSONObject jObj = new JSONObject(response);
                                                  boolean status = jObj.getBoolean("status");
                                                  if (status) {
                                                       // The local image file is removed as soon as
                                                       // registration succeeds, before the check-in request
                                                       // is even built. A later check-in failure therefore
                                                       // still leaves it deleted.
                                                       HelperMethod.deleteImage(visitorModel.imagePath);
                                                       JSONObject dataObj = jObj.getJSONObject("data");
                                                       // A missing data object or visitor_id throws here,
                                                       // and the catch below reports it with status 3.
                                                       String visitorId = dataObj.getString("visitor_id");
                                                       // Connectivity is checked again before the second
                                                       // step, because time has passed since the first
                                                       // check. When offline here, the visitor is already
                                                       // registered but not checked in, and the result is
                                                       // status 2.
                                                       if (HelperMethod.isConnected(getBaseContext())) {

                                                            // The second request sends only the id from the
                                                            // registration response and the visitor type, so it
                                                            // depends entirely on that response being parsed
                                                            // first.
                                                            StringRequest request = new StringRequest(Request.Method.POST, "https://checkin.example/v1/visitors/checkin", new Response.Listener<String>() {
                                                                 @Override
                                                                 public void onResponse(String response) {
                                                                      Log.e("Response ", response);
                                                                      try {
                                                                           JSONObject jObj = new JSONObject(response);
                                                                           boolean status = jObj.getBoolean("status");
                                                                           // Only this branch sends RESULT_OK with status 1.
                                                                           // The data object is passed on as JSON text for the
                                                                           // receiver to parse.
                                                                           if (status) {
                                                                                String msg = jObj.getString("message");
                                                                                String data = jObj.getJSONObject("data").toString();
                                                                                setResult(visitorModel, Activity.RESULT_OK, 1, msg, data);
                                                                           } else {
                                                                                // A refusal whose body lacks a message throws
                                                                                // JSONException here and is reported as status 3
                                                                                // instead of 0.
                                                                                String msg = jObj.getString("message");
                                                                                setResult(visitorModel, Activity.RESULT_CANCELED, 0, msg, null);
                                                                           }
                                                                      } catch (JSONException e) {
                                                                           e.printStackTrace();
                                                                           setResult(visitorModel, Activity.RESULT_CANCELED, 3, "Invalid server response", null);
                                                                      }
                                                                 }
                                                            }, new Response.ErrorListener() {
                                                                 @Override
                                                                 public void onErrorResponse(VolleyError error) {
                                                                      // Timeouts and missing connections both map to
                                                                      // status 2, so a receiver can offer a retry. Any
                                                                      // other Volley error, such as an HTTP error status,
                                                                      // falls to status 3.
                                                                      if (error instanceof TimeoutError) {
                                                                           setResult(visitorModel, Activity.RESULT_CANCELED, 2, "Connection timeout", null);
                                                                      } else if (error instanceof NoConnectionError) {
                                                                           setResult(visitorModel, Activity.RESULT_CANCELED, 2, "No internet connection", null);
                                                                      } else {
                                                                           setResult(visitorModel, Activity.RESULT_CANCELED, 3, "Server unreachable", null);
                                                                      }

                                                                 }
                                                            }) {
                                                                 @Override
                                                                 public Map<String, String> getHeaders() throws AuthFailureError {
                                                                      // The header set is the same as in the registration
                                                                      // request and is read from LocalData each time
                                                                      // Volley asks for headers, so a token saved after
                                                                      // queueing is still picked up.
                                                                      Map<String, String> headerMap = new HashMap<>();
                                                                      headerMap.put("Authorization", LocalData.getAuthToken(getBaseContext()));
                                                                      headerMap.put("Accept", "application/json");
                                                                      headerMap.put("companyuid", LocalData.getCompanyId(getBaseContext()));
                                                                      headerMap.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                                                                      headerMap.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                                                                      headerMap.put("device_type", "android");
                                                                      return headerMap;
                                                                 }

                                                                 @Override
                                                                 public Map<String, String> getParams() throws AuthFailureError {
                                                                      Map<String, String> params = new HashMap<>();
                                                                      // visitorId is the value parsed from the
                                                                      // registration response, captured from the enclosing
                                                                      // callback.
                                                                      params.put("visitor_id", visitorId);
                                                                      // The check-in call names this field user_type,
                                                                      // while registration sends the same value as
                                                                      // visitor_type.
                                                                      params.put("user_type", visitorModel.getVisitorType());
                                                                      Log.e("params ", params.toString());
                                                                      return params;
                                                                 }
                                                            };
                                                            request.setShouldCache(false);
                                                            // The tag given to cancelPendingRequests is the one
                                                            // this request is then queued under, so the cancel
                                                            // is aimed at an earlier check-in request still
                                                            // pending on that tag.
                                                            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("check_in");
                                                            // With Volley's DefaultRetryPolicy, 30000 ms is the
                                                            // first timeout, 1 is the number of retries and 1f
                                                            // the backoff multiplier. The retry's timeout is
                                                            // therefore 30000 + 30000 × 1 = 60000 ms, and at
                                                            // most two attempts are made before onErrorResponse
                                                            // gets a TimeoutError.
                                                            request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
                                                            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request, "check_in");

                                                       } else {
                                                            // Status 2 here comes from the local connectivity
                                                            // check, not from a Volley error.
                                                            setResult(visitorModel, Activity.RESULT_CANCELED, 2, "No internet connection", null);
                                                       }
                                                  } else {
                                                       // A false status with no message throws here and
                                                       // ends in the catch below as status 3.
                                                       String msg = jObj.getString("message");
                                                       setResult(visitorModel, Activity.RESULT_CANCELED, 0, msg, null);
                                                  }
                                             } catch (Exception e) {
                                                  e.printStackTrace();
                                                  setResult(visitorModel, Activity.RESULT_CANCELED, 3, "Invalid server response", null);
                                             }
                                        }
                                   }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                             // These branches match the check-in error handling,
                                             // so a receiver sees the same statuses whichever step
                                             // failed.
                                             if (error instanceof TimeoutError) {
                                                  setResult(visitorModel, Activity.RESULT_CANCELED, 2, "Connection timeout", null);
                                             } else if (error instanceof NoConnectionError) {
                                                  setResult(visitorModel, Activity.RESULT_CANCELED, 2, "No internet connection", null);
                                             } else {
                                                  setResult(visitorModel, Activity.RESULT_CANCELED, 3, "Server unreachable", null);
                                             }
                                        }
                                   }) {
                                        @Override
                                        public Map<String, String> getHeaders() throws AuthFailureError {
                                             Map<String, String> headerMap = new HashMap<>();
                                             headerMap.put("Authorization", LocalData.getAuthToken(getBaseContext()));
                                             headerMap.put("Accept", "application/json");
                                             headerMap.put("companyuid", LocalData.getCompanyId(getBaseContext()));
                                             headerMap.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                                             headerMap.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                                             headerMap.put("device_type", "android");
                                             return headerMap;
                                        }

                                        @Override
                                        public Map<String, String> getParams() throws AuthFailureError {
                                             // Volley calls getParams when it builds the request
                                             // body, so the values reflect the model at that
                                             // moment, not when the intent arrived.
                                             Map<String, String> params = new HashMap<>();
                                             // A null visitor id, host, gender or vehicle field is
                                             // sent as an empty string. The other fields are passed
                                             // through as they are.
                                             params.put("visitor_id", visitorModel.getVisitorId() != null ? visitorModel.getVisitorId() : "");
                                             params.put("visitor_type", visitorModel.getVisitorType());
                                             // The name field is the first name and surname joined
                                             // by one space.
                                             params.put("name", visitorModel.getFirstName() + " " + visitorModel.getSurname());
                                             params.put("mobile_number", visitorModel.getMobileNumber());
                                             params.put("email", visitorModel.getEmail());
                                             // The start time is taken from the current clock when
                                             // the body is built and formatted by HttpHeaderParser
                                             // for the server.
                                             params.put("visit_start_time", HttpHeaderParser.getServerFormatDateTime(new Date()));
                                             // The end time is left empty because the visit is
                                             // only starting. It is not set anywhere in this
                                             // service.
                                             params.put("visit_end_time", "");
                                             params.put("whom_to_meet", visitorModel.getInvitedBy() != null ? visitorModel.getInvitedBy() : "");
                                             // The office chosen for the visit goes out only when
                                             // one is set, since Volley refuses null values.
                                             if (visitorModel.officeId != null) {
                                                  params.put("office_id", visitorModel.officeId);
                                             }
                                             // Visit day, trip type and visiting partners are sent
                                             // as fixed values for every walk-in.
                                             params.put("visit_day", "0");
                                             params.put("trip_type", "0");
                                             params.put("gender", visitorModel.getGender() != null ? visitorModel.getGender() : "");
                                             params.put("coming_from", visitorModel.getComingFrom());
                                             params.put("purpose", visitorModel.getPurpose());
                                             params.put("visiting_partners", "");
                                             // The ID photo is passed as the model's Base64 text
                                             // without a null check.
                                             params.put("id_photo", visitorModel.idBase64);
                                             params.put("vehicle_type", visitorModel.getVehicleType() != null ? visitorModel.getVehicleType() : "");
                                             params.put("vehicle_no", visitorModel.getVehicleNumber() != null ? visitorModel.getVehicleNumber() : "");
                                             params.put("vehicle_model", visitorModel.getVehicleModel() != null ? visitorModel.getVehicleModel() : "");
                                             Log.e("Params ", params.toString());
                                             // The two image fields are added after the Params log
                                             // line, so that line leaves them out. They are logged
                                             // separately just below.
                                             params.put("photo", visitorModel.imageBase64);
                                             params.put("nda_photo", visitorModel.ndaBase64);
                                             Log.e("photo ", visitorModel.imageBase64);
                                             Log.e("nda_photo ", visitorModel.ndaBase64);
                                             return params;
                                        }
                                   };
                                   // Caching is turned off so that each call reaches the server
                                   // and no stored response is reused.
                                   request.setShouldCache(false);
                                   // The tag given to cancelPendingRequests is the one the
                                   // registration is then queued under, so an earlier registration
                                   // still pending on that tag is the target of the cancel.
                                   VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("uninvited_visitor");
                                   // This uses the same retry policy as the check-in request: up
                                   // to two attempts, with timeouts of 30000 ms and then 60000 ms.
                                   request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
                                   VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request, "uninvited_visitor");
                              } else {
                                   // An offline device is reported before any request is built, so
                                   // nothing reaches the server and no image is deleted.
                                   setResult(visitorModel, Activity.RESULT_CANCELED, 2, "No internet connection", null);
                              }
                         }
                    } catch (Exception e) {
                         e.printStackTrace();
                    }
               }
          }).start();
     }

     /**
      * This public form uses the model stored by the latest intent handled, so its broadcast
      * action follows that visitor's serviceType.
      */
     public final void setResult(int result, int status, String msg, String response) {
          setResult(visitorModel, result, status, msg, response);
     }

     private void setResult(VisitorPersonModel model, int result, int status, String msg, String response) {
          // serviceType 1 selects the employee action and 2 the NDA action, and any other value
          // selects the info action. For example, serviceType 0 broadcasts CHECK.IN.INFO.ACTION.
          String actionListener = (model.serviceType == 1) ? "CHECK.IN.EMPLOYEE.ACTION" : (model.serviceType == 2) ? "CHECK.IN.NDA.ACTION" : "CHECK.IN.INFO.ACTION";
          Intent intent = new Intent(actionListener);
          intent.putExtra("result", result);
          intent.putExtra("status", status);
          intent.putExtra("message", msg);
          // response is null on every failure path and holds the data object's JSON text only on a
          // successful check-in.
          intent.putExtra("response", response);
          // The broadcast is implicit, with no package or component set, so any receiver
          // registered for the action can get it.
          sendBroadcast(intent);
     }
}
