/*
 * Shows the company's service providers in a swipe-to-refresh list, and lets the user remove one,
 * switch its status, switch its notifications, or dial its number. onCreateView builds the views
 * and starts the first list fetch. Each network method POSTs with the same auth and device headers
 * through the shared Volley queue, shows a progress dialog, and updates servicesList and the
 * adapter on success. The per-item actions all act on the row at posSelected, which must index
 * servicesList before they run. Connection failures go to handleErrors, whose RETRY action calls
 * the same method again, chosen by a string key.
 */
package com.briteria.android.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.briteria.android.R;
import com.briteria.android.healpers.CheckPermission;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.VolleySingleton;
import com.briteria.android.user.UserActivity;
import com.briteria.android.user.adapter.MyDailyHelpAdapter;
import com.briteria.android.user.model.ServicePersonModel;
import com.briteria.android.user.response.ServiceListResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyDailyHelpFragment extends Fragment {
    /**
     * rootView holds the list and noInternetView is the offline screen; each call method shows
     * rootView and hides noInternetView, and handleErrors does the reverse.
     */
    public RelativeLayout noInternetView, rootView;
    /**
     * Taken from the host activity, not this fragment's layout, and used only as the Snackbar
     * anchor in handleErrors.
     */
    public CoordinatorLayout actionView;
    public RecyclerView recycleViewDV;
    public TextView textMessage;
    public SwipeRefreshLayout swipeView;
    public HelperMethod helperMethod;
    public MyDailyHelpAdapter recyclerAdapter;
    /**
     * The fragment and the adapter share this list: fetches replace it and assign the new list to
     * recyclerAdapter.servicesList, and dialNumber reads it back from the adapter.
     */
    public ArrayList<ServicePersonModel> servicesList;
    public CheckPermission checkPermission;
    /**
     * Request code matched in onActivityResult; a RESULT_OK for it reloads the list.
     */
    public int ADD_EDIT_SP = 10005;
    /**
     * Holds the notification value being requested ("0" or "1") between sending the request and
     * storing it on success.
     */
    public String sub_notification;
    /**
     * Index into servicesList of the row the remove, status, notification and dial actions work
     * on; it is read again when each request builds its parameters.
     */
    public int posSelected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_daily_help, container, false);
        // The returned analytics instance is not kept here.
        FirebaseAnalytics.getInstance(getActivity());

        helperMethod = new HelperMethod();
        // The permission helper gets both the fragment and the activity, so a permission result
        // can arrive in onRequestPermissionsResult below.
        checkPermission = new CheckPermission(MyDailyHelpFragment.this, getActivity());
        // Looked up on the activity because the Snackbar in handleErrors needs a view outside this
        // fragment.
        actionView = getActivity().findViewById(R.id.actionView);
        rootView = view.findViewById(R.id.rootView);
        noInternetView = view.findViewById(R.id.noInternetView);
        recycleViewDV = view.findViewById(R.id.recycleViewDV);
        textMessage = view.findViewById(R.id.textMessage);
        LinearLayoutManager linearLayoutManager;

        // swipe view
        swipeView = view.findViewById(R.id.swipeView);
        swipeView.setColorSchemeColors(getResources().getColor(R.color.colorAccent));

        ((UserActivity) getActivity()).setAddButtonVisibility();

        swipeView.setOnRefreshListener(new MyDailyHelpRefreshListener(this));

        // apply layout manager to recyclerView
        recycleViewDV.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recycleViewDV.setLayoutManager(linearLayoutManager);
        // Starts empty so the adapter has a list before the first response arrives.
        servicesList = new ArrayList<>();
        recyclerAdapter = new MyDailyHelpAdapter(MyDailyHelpFragment.this, getActivity(), servicesList);
        recycleViewDV.setAdapter(recyclerAdapter);

        // The first fetch runs on every view creation, so coming back to the fragment reloads the
        // list.
        callGetDailyVisitor();

        return view;
    }

    /**
     * Opens AddServiceProviderActivity to add a provider (AddServiceProviderClickListener). Run by
     * UserActivity's add button.
     */
    public void openAddMemberDialog() {
        new AddServiceProviderClickListener(this).onClick(null);
    }

    public final void callGetDailyVisitor() {
        // Restores the list view in case an earlier failure left the offline screen showing.
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        // Offline, no request is made and handleErrors shows the offline screen with a RETRY bound
        // to this method.
        if (HelperMethod.isConnected(getActivity())) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://office-api.example/v1/company/service/provider/list", response -> {
                // The dialog is hidden before parsing, so a parse exception below cannot leave it
                // on screen.
                helperMethod.hideProgressDialog();
                Log.e("response ", response);
                try {

                    Gson gson = new Gson();
                    // If Gson returns null for an empty body, isStatus throws, and the catch below
                    // leaves the list unchanged.
                    ServiceListResponse serviceResponse = gson.fromJson(response, ServiceListResponse.class);
                    if (serviceResponse.isStatus()) {
                        textMessage.setVisibility(View.GONE);
                        // A fresh list replaces the old one instead of clearing it, and is handed
                        // to the adapter so both point at the same data.
                        servicesList = new ArrayList<>();
                        servicesList.addAll(serviceResponse.getServicesProviderList());
                        recyclerAdapter.servicesList = servicesList;
                        recyclerAdapter.notifyDataSetChanged();
                    } else {
                        // A message equal to the invalid_user_request string, ignoring case, logs
                        // the user out; any other failure message is shown in textMessage.
                        if (serviceResponse.getMessage().equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                            HelperMethod.logOutUser(getActivity());
                        } else {
                            textMessage.setText(serviceResponse.getMessage());
                            textMessage.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }, error -> {
                helperMethod.hideProgressDialog();
                textMessage.setVisibility(View.GONE);
                // Timeouts and lost connections switch to the offline screen with a RETRY; any
                // other Volley error keeps the list view and shows "Server unreachable".
                if (error instanceof TimeoutError) {
                    handleErrors("Connection timeout", "MyServices");
                } else if (error instanceof NoConnectionError) {
                    handleErrors("No internet connection", "MyServices");
                } else {
                    textMessage.setText("Server unreachable");
                    textMessage.setVisibility(View.VISIBLE);
                }

            }) {


                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // The same six headers are sent by all four requests in this class; the values
                    // come from LocalData at send time.
                    params.put("Authorization", LocalData.getAuthToken(getActivity()));
                    params.put("Accept", "application/json");
                    params.put("companyuid", LocalData.getCompanyId(getActivity()));
                    params.put("logged_user_id", LocalData.getUserId(getActivity()));
                    params.put("device_unique_id", LocalData.getDeviceUniqueId(getActivity()));
                    params.put("device_type", "android");
                    return params;
                }

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // The list request's only body field is the company id, which is also sent as
                    // a header.
                    params.put("companyuid", LocalData.getCompanyId(getActivity()));
                    return params;
                }

            };

            // Any dialog still open from an earlier request is hidden first, so only one is shown.
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(getActivity(), "Please wait...", false);
            stringRequest.setShouldCache(false);
            // Cancelling by tag before queuing means a repeated call, such as a pull-to-refresh
            // during a load, drops the older request and keeps only the newest.
            VolleySingleton.getInstance(getActivity()).cancelPendingRequests("daily_visitors");
            // SECOND_IN_MILLIS * 30 gives a 30000 ms timeout per attempt, using Volley's default
            // retry count and backoff multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) (DateUtils.SECOND_IN_MILLIS * 30),
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest, "daily_visitors");
        } else {
            handleErrors("No internet connection", "MyServices");
        }
    }

    /**
     * Deletes the provider at posSelected on the server; only a true status removes the row
     * locally.
     */
    public final void callRemoveServiceProvider() {
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        if (HelperMethod.isConnected(getActivity())) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://office-api.example/v1/delete/service/provider", response -> {
                helperMethod.hideProgressDialog();
                Log.e("response ", response);
                try {

                    JSONObject mainObject = new JSONObject(response);
                    if (mainObject.getBoolean("status")) {
                        // Removes by index, so posSelected must still point at the same row as
                        // when the request was built; the id sent comes from that row.
                        servicesList.remove(posSelected);
                        recyclerAdapter.servicesList = servicesList;
                        recyclerAdapter.notifyDataSetChanged();
                        HelperMethod.showToast(getActivity(), mainObject.getString("message"), false);
                    } else {
                        if (mainObject.getString("message").equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                            HelperMethod.logOutUser(getActivity());
                        } else {
                            HelperMethod.showToast(getActivity(), mainObject.getString("message"), true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }, new RemoveErrorListener(this)) {


                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", LocalData.getAuthToken(getActivity()));
                    params.put("Accept", "application/json");
                    params.put("companyuid", LocalData.getCompanyId(getActivity()));
                    params.put("logged_user_id", LocalData.getUserId(getActivity()));
                    params.put("device_unique_id", LocalData.getDeviceUniqueId(getActivity()));
                    params.put("device_type", "android");
                    return params;
                }

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // Volley reads these parameters when it builds the body, so a change to
                    // posSelected before that point would send a different row's id.
                    params.put("id", servicesList.get(posSelected).getId());
                    params.put("visitor_type", "service_provider");
                    return params;
                }


            };

            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(getActivity(), "Please wait...", false);
            stringRequest.setShouldCache(false);
            // Uses its own tag, so a pending list fetch is not cancelled by a remove.
            VolleySingleton.getInstance(getActivity()).cancelPendingRequests("remove_service");
            stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) (DateUtils.SECOND_IN_MILLIS * 30),
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest, "remove_service");
        } else {
            // The "Remove" key sends RETRY back to this method with the same posSelected.
            handleErrors("No internet connection", "Remove");
        }
    }

    /**
     * Asks the server to change the status of the row at posSelected, sending its current status,
     * and flips the local value only on success.
     */
    public void callEnableDisableSP() {
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        if (HelperMethod.isConnected(getActivity())) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://office-api.example/v1/change/status/service/provider", response -> {
                helperMethod.hideProgressDialog();
                Log.e("response ", response);
                try {

                    JSONObject mainObject = new JSONObject(response);
                    if (mainObject.getBoolean("status")) {
                        // Any value other than "0" becomes "0", and "0" becomes "1"; for example,
                        // a row whose status is "1" is stored as "0" after a successful response.
                        servicesList.get(posSelected).setStatus(servicesList.get(posSelected).getStatus().equals("0") ? "1" : "0");
                        recyclerAdapter.servicesList = servicesList;
                        recyclerAdapter.notifyDataSetChanged();
                        HelperMethod.showToast(getActivity(), mainObject.getString("message"), false);
                    } else {
                        if (mainObject.getString("message").equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                            HelperMethod.logOutUser(getActivity());
                        } else {
                            HelperMethod.showToast(getActivity(), mainObject.getString("message"), true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }, new EnableDisableErrorListener(this)) {


                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", LocalData.getAuthToken(getActivity()));
                    params.put("Accept", "application/json");
                    params.put("companyuid", LocalData.getCompanyId(getActivity()));
                    params.put("logged_user_id", LocalData.getUserId(getActivity()));
                    params.put("device_unique_id", LocalData.getDeviceUniqueId(getActivity()));
                    params.put("device_type", "android");
                    return params;
                }

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("id", servicesList.get(posSelected).getId());
                    params.put("visitor_type", "service_provider");
                    // Sends the status the row has before the change; the server response alone
                    // decides whether it flips.
                    params.put("status", servicesList.get(posSelected).getStatus());
                    return params;
                }


            };

            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(getActivity(), "Please wait...", false);
            stringRequest.setShouldCache(false);
            VolleySingleton.getInstance(getActivity()).cancelPendingRequests("enable_disable_service");
            stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) (DateUtils.SECOND_IN_MILLIS * 30),
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest, "enable_disable_service");
        } else {
            handleErrors("No internet connection", "EnableDisable");
        }
    }

    /**
     * Requests the opposite notification setting for the row at posSelected and stores it locally
     * once the server confirms.
     */
    public void callServiceProviderNotification() {
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        // Runs before the connectivity check, so an out-of-range posSelected throws even when
        // offline; "1" gives "0" and any other value, "0" included, gives "1".
        if (servicesList.get(posSelected).getNotificationActive().equalsIgnoreCase("1")) {
            sub_notification = "0";
        } else {
            sub_notification = "1";
        }
        if (HelperMethod.isConnected(getActivity())) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://office-api.example/v1/notification/action", response -> {
                helperMethod.hideProgressDialog();
                Log.e("response ", response);
                try {

                    JSONObject mainObject = new JSONObject(response);
                    if (mainObject.getBoolean("status")) {
                        // Stores the value that was requested, not one read from the response.
                        servicesList.get(posSelected).setNotificationActive(sub_notification);
                        recyclerAdapter.servicesList = servicesList;
                        recyclerAdapter.notifyDataSetChanged();
                        HelperMethod.showToast(getActivity(), mainObject.getString("message"), false);
                    } else {
                        if (mainObject.getString("message").equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                            HelperMethod.logOutUser(getActivity());
                        } else {
                            HelperMethod.showToast(getActivity(), mainObject.getString("message"), true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }, error -> {
                helperMethod.hideProgressDialog();
                // Unlike the list fetch, an unknown error here is shown as a toast, not in
                // textMessage.
                if (error instanceof TimeoutError) {
                    handleErrors("Connection timeout", "Notification");
                } else if (error instanceof NoConnectionError) {
                    handleErrors("No internet connection", "Notification");
                } else {
                    HelperMethod.showToast(getActivity(), "Server unreachable", true);
                }

            }) {


                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", LocalData.getAuthToken(getActivity()));
                    params.put("Accept", "application/json");
                    params.put("companyuid", LocalData.getCompanyId(getActivity()));
                    params.put("logged_user_id", LocalData.getUserId(getActivity()));
                    params.put("device_unique_id", LocalData.getDeviceUniqueId(getActivity()));
                    params.put("device_type", "android");
                    return params;
                }

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // Sends the service provider id, not the row id used by remove and status.
                    params.put("visitor_id", servicesList.get(posSelected).getServiceProviderId());
                    params.put("visitor_type", "service_provider");
                    // Sent under "action" with the value computed above, so a retry computes it
                    // again from the row's current setting.
                    params.put("action", sub_notification);
                    return params;
                }


            };

            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(getActivity(), "Please wait...", false);
            stringRequest.setShouldCache(false);
            VolleySingleton.getInstance(getActivity()).cancelPendingRequests("notification");
            stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) (DateUtils.SECOND_IN_MILLIS * 30),
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest, "notification");
        } else {
            handleErrors("No internet connection", "Notification");
        }
    }

    /**
     * Hides the list, shows the offline screen, and opens a Snackbar that stays until dismissed;
     * its RETRY repeats the call named by callAPI.
     */
    public final void handleErrors(String snakbarText, final String callAPI) {
        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);

        Snackbar snackbar = Snackbar.make(actionView, snakbarText, Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", v -> {
                    // Keys must match the strings passed by the call methods exactly; an unknown
                    // key makes RETRY just dismiss the Snackbar.
                    switch (callAPI) {
                        case "MyServices":
                            callGetDailyVisitor();
                            break;
                        case "Remove":
                            callRemoveServiceProvider();
                            break;
                        case "EnableDisable":
                            callEnableDisableSP();
                            break;
                        case "Notification":
                            callServiceProviderNotification();
                            break;
                    }
                });
        snackbar.setActionTextColor(Color.YELLOW);
        View sanckView = snackbar.getView();
        sanckView.setBackgroundColor(Color.BLACK);
        // Takes the Material snackbar_text view so the message is white on the black background.
        TextView textView = sanckView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored; only a RESULT_OK for ADD_EDIT_SP reloads the
        // list.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ADD_EDIT_SP) {
                callGetDailyVisitor();
            }
        }
    }

    /**
     * Opens the dialer with the number of the row at posSelected filled in; ACTION_DIAL does not
     * place the call itself.
     */
    public final void dialNumber() {
        // Reads the list back from the adapter first, so the index is applied to the list the
        // adapter is showing.
        servicesList = recyclerAdapter.servicesList;
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + servicesList.get(posSelected).getServiceProviderMobileNumber())).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 107 is handled, and it dials only when the first permission in the
        // result was granted.
        if (requestCode == 107) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dialNumber();
            }
        }
    }
}
