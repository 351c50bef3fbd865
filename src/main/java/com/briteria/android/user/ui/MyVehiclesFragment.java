/*
 * Loads the user's vehicles from the server into a list, and deletes one vehicle when the user
 * confirms. onCreateView builds the views and adapter, then starts the first load.
 * Pull-to-refresh, a successful return from the add screen and the Snackbar RETRY each call
 * callGetVehicleList again. The fragment's vehicleList and the adapter's vehicleList are kept
 * pointing at the same object, so a removal by index updates both. Network failures go to
 * handleErrors, which shows the offline view and a retry keyed by an api name. The nested
 * listeners drive the add and delete flows through the fragment's public fields.
 */
package com.briteria.android.user.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.VolleySingleton;
import com.briteria.android.user.UserActivity;
import com.briteria.android.user.adapter.MyVehiclesAdapter;
import com.briteria.android.user.model.VehicleModel;
import com.briteria.android.user.response.MyVehiclesResponse;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyVehiclesFragment extends Fragment {
    public CoordinatorLayout actionView;
    public RelativeLayout rootView, noInternetView;
    public RecyclerView recyclerView;
    public TextView textMessage;
    public SwipeRefreshLayout swipeView;
    public MyVehiclesAdapter adapter;
    /**
     * Swapped for a new list on every load; the delete paths remove from it by posSelected, so the
     * adapter must hold this same instance.
     */
    public ArrayList<VehicleModel> vehicleList;
    public HelperMethod helperMethod;
    /**
     * posSelected must hold the adapter index of the vehicle to delete before a delete starts.
     * ADD_VEHICLE is the request code sent with the add screen and matched in onActivityResult.
     */
    public int posSelected, ADD_VEHICLE = 11;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_vehicles, container, false);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        //Init variables
        helperMethod = new HelperMethod();
        // actionView comes from the host activity's layout and anchors every Snackbar from
        // handleErrors. This lookup and the UserActivity cast below need the fragment to be
        // attached to a UserActivity whose layout contains actionView.
        actionView = (CoordinatorLayout) getActivity().findViewById(R.id.actionView);
        rootView = (RelativeLayout) view.findViewById(R.id.rootView);
        noInternetView = (RelativeLayout) view.findViewById(R.id.noInternetView);
        textMessage = (TextView) view.findViewById(R.id.textMessage);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        swipeView = (SwipeRefreshLayout) view.findViewById(R.id.swipeView);
        swipeView.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        ((UserActivity) getActivity()).setAddButtonVisibility();
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        vehicleList = new ArrayList<>();
        // The adapter gets the fragment and the initially empty list. Each load later replaces the
        // adapter's list through its public vehicleList field instead of building a new adapter.
        adapter = new MyVehiclesAdapter(this, getActivity(), vehicleList);
        recyclerView.setAdapter(adapter);

        //callVehicleListApi
        callGetVehicleList();

        // A pull re-runs the same load that onCreateView started.
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callGetVehicleList();
                // The spinner is stopped at once, without waiting for the reply; loading progress
                // is shown by the progress dialog that callGetVehicleList opens.
                swipeView.setRefreshing(false);
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both checks are needed: the list reloads only when the add screen started with
        // ADD_VEHICLE finishes with RESULT_OK. A cancelled add or any other request code leaves
        // the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ADD_VEHICLE) {
                callGetVehicleList();
            }
        }
    }

    /**
     * Opens AddUpdateVehicleActivity to add a vehicle (AddVehicleClickListener). Run by
     * UserActivity's add button.
     */
    public void openAddMemberDialog() {
        // AddVehicleClickListener.onClick never reads its View argument, so passing null is enough
        // to start the add screen.
        new AddVehicleClickListener(this).onClick(null);
    }

    /**
     * Fetches the vehicle list and drives the three view states: the list, an inline message in
     * textMessage, or the offline view. It is called on create, on refresh, after a successful
     * add, and from the RETRY action.
     */
    public final void callGetVehicleList() {
        // The view is reset to the list state first, so an offline view or message left by an
        // earlier failure is cleared before the new attempt.
        noInternetView.setVisibility(View.GONE);
        textMessage.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        // With no connection, no request is built; handleErrors shows the offline view, and its
        // RETRY calls this method again.
        if (HelperMethod.isConnected(getActivity())) {
            final StringRequest request = new StringRequest(Request.Method.POST,
                    "https://api.vehicles.example/v1/list/user/vehicle", new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String responseString) {
                    helperMethod.hideProgressDialog();
                    Log.e("response ", responseString);
                    try {
                        // Gson maps the body onto MyVehiclesResponse. If the body cannot be
                        // mapped, the exception falls to the catch below and the list keeps its
                        // previous contents.
                        MyVehiclesResponse myVehiclesResponse = new Gson().
                                fromJson(responseString, MyVehiclesResponse.class);
                        if (myVehiclesResponse.isStatus()) {
                            textMessage.setVisibility(View.GONE);
                            vehicleList = myVehiclesResponse.getVehicleList();
                            adapter.vehicleList = vehicleList;
                            adapter.notifyDataSetChanged();
                        } else {
                            // A status-false reply whose message equals the invalid_user_request
                            // string, ignoring case, logs the user out. Any other message is shown
                            // in textMessage.
                            if (myVehiclesResponse.getMessage().equalsIgnoreCase(
                                    getResources().getString(R.string.invalid_user_request))) {
                                HelperMethod.logOutUser(getActivity());
                            } else {
                                textMessage.setText(myVehiclesResponse.getMessage());
                                textMessage.setVisibility(View.VISIBLE);
                            }
                            // In both failure branches the list is emptied, so stale vehicles are
                            // not left on screen beside the error.
                            vehicleList = new ArrayList<>();
                            adapter.vehicleList = vehicleList;
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        // Only the stack trace is printed; the views stay as they were set before
                        // the request.
                        e.printStackTrace();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only a timeout or a lost connection switches to the offline view with RETRY.
                    // Any other Volley error shows "Server unreachable" inline and keeps the list
                    // area visible.
                    textMessage.setVisibility(View.GONE);
                    helperMethod.hideProgressDialog();
                    if (error instanceof TimeoutError) {
                        handleErrors("Connection timeout", "VehicleList");
                    } else if (error instanceof NoConnectionError) {
                        handleErrors("No internet connection", "VehicleList");
                    } else {
                        textMessage.setText("Server unreachable");
                        textMessage.setVisibility(View.VISIBLE);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The headers are rebuilt each time Volley asks for them, so they carry the
                    // values LocalData holds at send time.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", LocalData.getAuthToken(getActivity()));
                    headers.put("Accept", "application/json");
                    headers.put("companyuid", LocalData.getCompanyId(getActivity()));
                    headers.put("logged_user_id", LocalData.getUserId(getActivity()));
                    headers.put("device_unique_id", LocalData.getDeviceUniqueId(getActivity()));
                    headers.put("device_type", "android");
                    return headers;
                }
            };
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(getActivity(), "Please wait...", false);
            // The response is not stored in Volley's cache, so each load reaches the server.
            request.setShouldCache(false);
            // Pending requests under the my_vehicles tag are cancelled before this one is queued
            // under the same tag. A refresh or retry during a load therefore replaces the earlier
            // request instead of adding to it.
            VolleySingleton.getInstance(getActivity()).cancelPendingRequests("my_vehicles");
            // Volley's DefaultRetryPolicy here means a 30000 ms timeout, 1 retry and a backoff
            // multiplier of 1.0. The retry's timeout becomes 30000 + 30000 × 1.0 = 60000 ms, and
            // only after both attempts fail does the error listener get TimeoutError.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(request, "my_vehicles");
        } else {
            handleErrors("No internet connection", "VehicleList");
        }
    }

    /**
     * Hides the list, shows noInternetView and opens an indefinite Snackbar whose RETRY repeats
     * the call named by api. The values used here are "VehicleList" and "Delete"; any other value
     * gives a RETRY that only dismisses the Snackbar.
     */
    public final void handleErrors(String error, final String api) {
        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);
        Snackbar snackbar = Snackbar
                .make(actionView, error, Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The names are compared ignoring case, so "vehiclelist" would also
                        // reload.
                        if (api.equalsIgnoreCase("VehicleList")) {
                            callGetVehicleList();
                        } else if (api.equalsIgnoreCase("Delete")) {
                            //callDeleteVehicleApi
                            noInternetView.setVisibility(View.GONE);
                            rootView.setVisibility(View.VISIBLE);
                            if (HelperMethod.isConnected(getActivity())) {
                                // Sends the same delete request as ConfirmDeleteClickListener, for
                                // the vehicle at posSelected. This retry path keeps reading the
                                // fragment's current vehicleList and posSelected.
                                final StringRequest request = new StringRequest(Request.Method.POST,
                                        "https://api.vehicles.example/v1/delete/user/vehicle", new com.android.volley.Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String responseString) {
                                        helperMethod.hideProgressDialog();
                                        try {
                                            JSONObject jsonObject = new JSONObject(responseString);
                                            if (jsonObject.getBoolean("status")) {
                                                // The index removed on success is the one whose id
                                                // was sent. With five vehicles and posSelected 2,
                                                // the id of vehicleList[2] is posted, and on success
                                                // element 2 is removed, leaving four.
                                                vehicleList.remove(posSelected);
                                                adapter.vehicleList = vehicleList;
                                                adapter.notifyDataSetChanged();
                                                HelperMethod.showToast(getActivity(), jsonObject.getString("message"), false);
                                            } else {
                                                if (jsonObject.getString("message").equalsIgnoreCase(
                                                        getResources().getString(R.string.invalid_user_request))) {
                                                    HelperMethod.logOutUser(getActivity());
                                                } else {
                                                    HelperMethod.showToast(getActivity(), jsonObject.getString("message"), true);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new com.android.volley.Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        helperMethod.hideProgressDialog();
                                        if (error instanceof TimeoutError) {
                                            handleErrors("Connection timeout", "Delete");
                                        } else if (error instanceof NoConnectionError) {
                                            handleErrors("No internet connection", "Delete");
                                        } else {
                                            HelperMethod.showToast(getActivity(), "Server unreachable", true);
                                        }
                                    }
                                }) {
                                    @Override
                                    public Map<String, String> getHeaders() throws AuthFailureError {
                                        HashMap<String, String> headers = new HashMap<String, String>();
                                        headers.put("Authorization", LocalData.getAuthToken(getActivity()));
                                        headers.put("Accept", "application/json");
                                        headers.put("companyuid", LocalData.getCompanyId(getActivity()));
                                        headers.put("logged_user_id", LocalData.getUserId(getActivity()));
                                        headers.put("device_unique_id", LocalData.getDeviceUniqueId(getActivity()));
                                        headers.put("device_type", "android");
                                        return headers;
                                    }

                                    @Override
                                    public Map<String, String> getParams() throws AuthFailureError {
                                        Map<String, String> params = new HashMap<>();
                                        // Read when Volley builds the request body, before any
                                        // reply, so posSelected must still be a valid index into
                                        // vehicleList at that time.
                                        params.put("vehicle_id", vehicleList.get(posSelected).getVehicleId());
                                        return params;
                                    }
                                };
                                helperMethod.hideProgressDialog();
                                helperMethod.showProgressDialog(getActivity(), "Please wait...", false);
                                request.setShouldCache(false);
                                VolleySingleton.getInstance(getActivity()).cancelPendingRequests("delete_vehicle");
                                request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
                                VolleySingleton.getInstance(getActivity()).addToRequestQueue(request, "delete_vehicle");
                            } else {
                                handleErrors("No internet connection", "Delete");
                            }
                        }
                    }
                });
        // The Snackbar is styled after it is built: a yellow action on a black bar, and white
        // message text found through the Material snackbar_text id.
        snackbar.setActionTextColor(Color.YELLOW);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.BLACK);
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Opens AddUpdateVehicleActivity for a result with the fragment's ADD_VEHICLE code; the
     * fragment's onActivityResult then reloads on RESULT_OK.
     */
    public static class AddVehicleClickListener implements View.OnClickListener {
        public final MyVehiclesFragment fragment;

        public AddVehicleClickListener(final MyVehiclesFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            this.fragment.startActivityForResult(new Intent(this.fragment.getActivity(), AddUpdateVehicleActivity.class), this.fragment.ADD_VEHICLE);
        }
    }

    /**
     * Only dismisses the dialog. The fragment passed to the constructor is not kept.
     */
    public static class CancelDeleteClickListener implements DialogInterface.OnClickListener {
        public CancelDeleteClickListener(final MyVehiclesFragment fragment) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Runs the delete for fragment.posSelected once the user confirms in a dialog. Success,
     * logout, message and network-error handling match the RETRY path in handleErrors.
     */
    public static class ConfirmDeleteClickListener implements DialogInterface.OnClickListener {
        public final MyVehiclesFragment fragment;

        public ConfirmDeleteClickListener(final MyVehiclesFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog is closed first. The list view is then restored in case an earlier
            // failure left the offline view showing.
            dialog.dismiss();
            this.fragment.noInternetView.setVisibility(View.GONE);
            this.fragment.rootView.setVisibility(View.VISIBLE);
            if (HelperMethod.isConnected(this.fragment.getActivity())) {
                StringRequest request = new StringRequest(Request.Method.POST, "https://api.vehicles.example/v1/delete/user/vehicle", new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseString) {
                        fragment.helperMethod.hideProgressDialog();

                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            if (jsonObject.getBoolean("status")) {
                                // The removal goes through the fragment's list, which the adapter
                                // shares, and the adapter is re-pointed and notified so the row
                                // disappears.
                                fragment.vehicleList.remove(fragment.posSelected);
                                fragment.adapter.vehicleList = fragment.vehicleList;
                                fragment.adapter.notifyDataSetChanged();
                                HelperMethod.showToast(fragment.getActivity(), jsonObject.getString("message"), false);
                            } else if (jsonObject.getString("message").equalsIgnoreCase(fragment.getResources().getString(R.string.invalid_user_request))) {
                                HelperMethod.logOutUser(fragment.getActivity());
                            } else {
                                HelperMethod.showToast(fragment.getActivity(), jsonObject.getString("message"), true);
                            }
                        } catch (Exception e) {
                            // Unlike the RETRY path, a reply that fails to parse also shows a
                            // toast, which asks the user to refresh and check their vehicles.
                            e.printStackTrace();
                            HelperMethod.showToast(fragment.getActivity(), "Something went wrong, please refresh and check your vehicles", true);
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        fragment.helperMethod.hideProgressDialog();
                        if (error instanceof TimeoutError) {
                            fragment.handleErrors("Connection timeout", "Delete");
                        } else if (error instanceof NoConnectionError) {
                            fragment.handleErrors("No internet connection", "Delete");
                        } else {
                            HelperMethod.showToast(fragment.getActivity(), "Server unreachable", true);
                        }

                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Authorization", LocalData.getAuthToken(fragment.getActivity()));
                        headers.put("Accept", "application/json");
                        headers.put("companyuid", LocalData.getCompanyId(fragment.getActivity()));
                        headers.put("logged_user_id", LocalData.getUserId(fragment.getActivity()));
                        headers.put("device_unique_id", LocalData.getDeviceUniqueId(fragment.getActivity()));
                        headers.put("device_type", "android");
                        return headers;
                    }

                    @Override
                    public Map<String, String> getParams() throws AuthFailureError {
                        HashMap<String, String> params = new HashMap<>();
                        // The id is taken from the fragment's current list at send time, using the
                        // same posSelected that the success branch removes.
                        params.put("vehicle_id", fragment.vehicleList.get(fragment.posSelected).getVehicleId());
                        return params;
                    }
                };
                this.fragment.helperMethod.hideProgressDialog();
                this.fragment.helperMethod.showProgressDialog(this.fragment.getActivity(), "Please wait...", false);
                request.setShouldCache(false);
                VolleySingleton.getInstance(this.fragment.getActivity()).cancelPendingRequests("delete_vehicle");
                request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
                VolleySingleton.getInstance(this.fragment.getActivity()).addToRequestQueue(request, "delete_vehicle");
            } else {
                this.fragment.handleErrors("No internet connection", "Delete");
            }

        }
    }
}
