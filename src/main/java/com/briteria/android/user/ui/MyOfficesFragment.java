/*
 * Shows the user's offices in a list that switches between confirmed offices and pending requests,
 * and lets the user add an office, delete one or send a reminder for one. onCreateView wires the
 * views, a reusable bottom-sheet confirmation dialog and the listeners, then callGetFlatList posts
 * to one of two endpoints chosen by isPending and pushes the parsed list into the adapter. The
 * delete and reminder requests read the row at posSelected from flatsList, so that index and that
 * list are shared state that must match what the adapter shows. Network failures go through
 * handleErrors, which hides the content, shows a retry snackbar and reissues the call named by its
 * tag.
 */
package com.briteria.android.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.VolleySingleton;
import com.briteria.android.user.UserActivity;
import com.briteria.android.user.adapter.MyOfficesAdapter;
import com.briteria.android.user.model.EmployeeModel;
import com.briteria.android.user.response.OfficeListResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The nested static listener and request classes hold an explicit fragment reference and read its
 * public fields, so these fields are their working state as well as the fragment's.
 */
public class MyOfficesFragment extends Fragment {
    public MyOfficesAdapter adapter;
    public RecyclerView recyclerView;

    public Button buttonCheckPending;
    /**
     * Holds the list last loaded. After a successful load the adapter's list is this same object,
     * so an index into one is an index into the other.
     */
    public ArrayList<EmployeeModel> flatsList;
    public RelativeLayout rootView, noInternetView;
    public CoordinatorLayout actionView;
    public TextView textNoRecord, textTitle, textBody, textSubmit, textCancel;
    public HelperMethod helperMethod;
    public BottomSheetDialog bottomAlertDialog;
    public SwipeRefreshLayout swipeView;
    /**
     * Chooses the pending or confirmed variant of the list and delete endpoints, and which body
     * parameters those requests send. It is flipped only by buttonCheckPending.
     */
    public boolean isPending = false;
    /**
     * ADD_FLAT is the request code 11 that onActivityResult matches. This class only reads
     * posSelected, and it must hold the flatsList index of the row being deleted or reminded
     * before either request is built.
     */
    public int ADD_FLAT = 11, posSelected;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_my_offices, container, false);

        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(getActivity());

        helperMethod = new HelperMethod();
        // Taken from the host activity rather than this layout, because it anchors the snackbars
        // in handleErrors.
        actionView = getActivity().findViewById(R.id.actionView);
        rootView = view.findViewById(R.id.rootView);
        noInternetView = view.findViewById(R.id.noInternetView);
        recyclerView = view.findViewById(R.id.recyclerView);
        textNoRecord = view.findViewById(R.id.textNoRecord);
        Button buttonAddFlat = view.findViewById(R.id.buttonAddFlat);
        buttonCheckPending = view.findViewById(R.id.buttonCheckPending);
        swipeView = view.findViewById(R.id.swipeView);


        swipeView.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        ((UserActivity) getActivity()).setAddButtonVisibility();

        // Built once and reused for every confirmation. Submit sends a request only when its label
        // equals the delete string; with any other label it just dismisses.
        bottomAlertDialog = new BottomSheetDialog(getActivity());
        View dialogView = getLayoutInflater().inflate(R.layout.custom_alert_dialog, rootView, false);
        bottomAlertDialog.setContentView(dialogView);
        // Tapping outside does not close the sheet, so the user must pick cancel or submit.
        bottomAlertDialog.setCanceledOnTouchOutside(false);


        textTitle = dialogView.findViewById(R.id.textTitle);
        textBody = dialogView.findViewById(R.id.textBody);
        textCancel = dialogView.findViewById(R.id.textCancel);
        textSubmit = dialogView.findViewById(R.id.textSubmit);

        // Volley runs the request asynchronously and delivers the response on the main thread, so
        // the adapter built below exists before onResponse assigns its list.
        callGetFlatList();

        try {
            // The RecyclerView's own size does not change with its content, so item changes skip a
            // full relayout.
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);

            flatsList = new ArrayList<>();
            adapter = new MyOfficesAdapter(this, getActivity(), flatsList);
            recyclerView.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }

        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callGetFlatList();
                // The spinner is stopped at once; the progress dialog shown by callGetFlatList
                // stands in for it while the request runs.
                swipeView.setRefreshing(false);
            }
        });

        buttonAddFlat.setOnClickListener(new AddOfficeClickListener(this));

        buttonCheckPending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button's label is the state. For example, while it reads the check-status
                // text a tap sets isPending true and relabels it to the my-offices text, and the
                // reload below then hits the pending endpoint. If the label matches neither
                // string, isPending is unchanged but the list still reloads.
                if (buttonCheckPending.getText().toString().equals(getResources().getString(R.string.check_office_status))) {
                    isPending = true;
                    buttonCheckPending.setText(getResources().getText(R.string.my_offices));
                } else if (buttonCheckPending.getText().toString().equals(getResources().getString(R.string.my_offices))) {
                    isPending = false;
                    buttonCheckPending.setText(getResources().getText(R.string.check_office_status));
                }

                callGetFlatList();
            }
        });

        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomAlertDialog.dismiss();
            }
        });

        textSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Case-insensitive match against the delete string; this is the only branch that
                // sends a request.
                if (textSubmit.getText().toString().equalsIgnoreCase(getResources().getString(R.string.delete))) {

                    noInternetView.setVisibility(View.GONE);
                    rootView.setVisibility(View.VISIBLE);

                    // Pending rows and confirmed rows are removed through different endpoints, and
                    // DeleteOfficeRequest sends matching parameters.
                    String url = isPending ? "https://api.workplace.example/v1/remove/pending/flat" : "https://api.workplace.example/v1/remove/flat";

                    if (HelperMethod.isConnected(getActivity())) {

                        StringRequest stringRequest = new DeleteOfficeRequest(MyOfficesFragment.this, Request.Method.POST, url,
                                new DeleteOfficeListener(MyOfficesFragment.this), new DeleteOfficeErrorListener(MyOfficesFragment.this));

                        // Hiding first means at most one progress dialog is ever stacked.
                        helperMethod.hideProgressDialog();
                        helperMethod.showProgressDialog(getActivity(), "Please wait...", false);
                        stringRequest.setShouldCache(false);
                        // Cancels any delete still queued under the same tag, so only the latest
                        // one runs.
                        VolleySingleton.getInstance(getActivity()).cancelPendingRequests("delete_flat");
                        int socketTimeout = 30000; //30 seconds
                        // 30000 ms initial timeout with Volley's default retry count and backoff
                        // multiplier.
                        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                        stringRequest.setRetryPolicy(policy);
                        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest, "delete_flat");
                    } else {
                        // The DeleteFlat tag makes the snackbar's retry rebuild this delete.
                        handleErrors("No internet connection", "DeleteFlat");
                    }
                }
                // Runs whether or not a request was sent, so the sheet always closes after submit.
                bottomAlertDialog.dismiss();
            }
        });

        return view;
    }

    /**
     * Resets the empty and offline views, then loads the pending or confirmed list depending on
     * isPending. A success replaces the adapter's list. A failure status either shows an
     * empty-state message, logs the user out, or shows a toast.
     */
    public final void callGetFlatList() {

        noInternetView.setVisibility(View.GONE);
        textNoRecord.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);

        String url = isPending ? "https://api.workplace.example/v1/get/residents/pending/flat/list" : "https://api.workplace.example/v1/my/working/company/list";

        if (HelperMethod.isConnected(getActivity())) {

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    helperMethod.hideProgressDialog();
                    // Logs the full response body at error level.
                    Log.e("response ", response);

                    try {

                        // A body Gson cannot map, or a null message on failure, throws and the
                        // catch shows an error toast. The adapter then keeps whatever it last showed.
                        OfficeListResponse siteListResponse = new Gson().fromJson(response, OfficeListResponse.class);
                        if (siteListResponse.isStatus()) {
                            // The fragment and the adapter share one list object, so posSelected
                            // and the row positions stay aligned.
                            flatsList = siteListResponse.getOfficesList();

                            adapter.flatList = flatsList;
                            adapter.notifyDataSetChanged();
                        } else {
                            // The adapter is emptied on any false status before the message is
                            // checked.
                            adapter.flatList = new ArrayList<>();
                            adapter.notifyDataSetChanged();

                            // These three server messages, compared case-insensitively, count as
                            // an empty result and appear in textNoRecord instead of a toast.
                            if (siteListResponse.getMessage().equalsIgnoreCase("No flat assigned to this resident!") || siteListResponse.getMessage().equalsIgnoreCase("No request found!") || siteListResponse.getMessage().equalsIgnoreCase("No flat has been assigned to you at this time")) {
                                textNoRecord.setText(siteListResponse.getMessage());
                                textNoRecord.setVisibility(View.VISIBLE);

                            } else if (siteListResponse.getMessage().equalsIgnoreCase(getResources().getString(R.string.invalid_user_request)))
                                HelperMethod.logOutUser(getActivity());
                            else
                                HelperMethod.showToast(getActivity(), siteListResponse.getMessage(), true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The progress dialog is already hidden above, so a parse failure leaves
                        // only this toast.
                        HelperMethod.showToast(getActivity(), "Unable to load offices", true);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    helperMethod.hideProgressDialog();

                    // Only timeouts and lost connections switch to the retry view; any other
                    // Volley error leaves the content visible and shows a toast.
                    if (error instanceof TimeoutError)
                        handleErrors("Connection timeout", "Flats");

                    else if (error instanceof NoConnectionError)
                        handleErrors("No internet connection", "Flats");

                    else
                        HelperMethod.showToast(getActivity(), "Server unreachable", true);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // A null token is sent as an empty Authorization value. getCompanyId must not
                    // return null, since its length is read directly.
                    params.put("Authorization", LocalData.getAuthToken(getActivity()) != null ? LocalData.getAuthToken(getActivity()) : "");
                    params.put("Accept", "application/json");
                    params.put("companyuid", LocalData.getCompanyId(getActivity()).length() != 0 ? LocalData.getCompanyId(getActivity()) : "");
                    params.put("logged_user_id", LocalData.getUserId(getActivity()) != null ? LocalData.getUserId(getActivity()) : "");
                    params.put("device_unique_id", LocalData.getDeviceUniqueId(getActivity()));
                    params.put("device_type", "android");
                    return params;
                }

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    //the POST parameters:
                    if (isPending) {
                        params.put("logged_user_id", LocalData.getUserId(getActivity()));
                    }
                    return params;
                }
            };

            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(getActivity(), "Please wait...", false);
            stringRequest.setShouldCache(false);
            // Same tag-and-cancel pattern as the delete request, so repeated refreshes or toggles
            // keep only the newest list request.
            VolleySingleton.getInstance(getActivity()).cancelPendingRequests("my_offices");
            int socketTimeout = 30000; //30 seconds
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            stringRequest.setRetryPolicy(policy);
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest, "my_offices");
        } else {
            handleErrors("No internet connection", "Flats");
        }
    }

    /**
     * Posts an email reminder for the row at posSelected; that index must be valid in flatsList
     * when Volley builds the body.
     */
    public void callSendReminder() {
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);

        String url = "https://api.workplace.example/v1/send/request/reminder";

        if (HelperMethod.isConnected(getActivity())) {

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    helperMethod.hideProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // A true status shows the server's message as a plain toast, and a false
                        // one shows it as an error toast unless it is the invalid-user message,
                        // which logs out.
                        if (jsonObject.getBoolean("status")) {
                            HelperMethod.showToast(getActivity(), jsonObject.getString("message"), false);
                        } else {
                            if (jsonObject.getString("message").equalsIgnoreCase(getResources().getString(R.string.invalid_user_request)))
                                HelperMethod.logOutUser(getActivity());

                            else
                                HelperMethod.showToast(getActivity(), jsonObject.getString("message"), true);
                        }

                    } catch (Exception e) {
                        // A malformed body is only printed; no message reaches the user.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    helperMethod.hideProgressDialog();

                    if (error instanceof TimeoutError)
                        handleErrors("Connection timeout", "Reminder");

                    else if (error instanceof NoConnectionError)
                        handleErrors("No internet connection", "Reminder");

                    else
                        HelperMethod.showToast(getActivity(), "Server unreachable", true);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", LocalData.getAuthToken(getActivity()) != null ? LocalData.getAuthToken(getActivity()) : "");
                    params.put("Accept", "application/json");
                    params.put("companyuid", LocalData.getCompanyId(getActivity()).length() != 0 ? LocalData.getCompanyId(getActivity()) : "");
                    params.put("logged_user_id", LocalData.getUserId(getActivity()));
                    params.put("device_unique_id", LocalData.getDeviceUniqueId(getActivity()));
                    params.put("device_type", "android");
                    return params;
                }

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    //the POST parameters:
                    params.put("reminder_for", "flat");
                    params.put("reminder_type", "email");
                    // society_id is read straight from the row, while a null pending id is sent as
                    // an empty string.
                    params.put("society_id", flatsList.get(posSelected).getSocietyId());
                    params.put("pending_id", flatsList.get(posSelected).getPendingId() != null ? flatsList.get(posSelected).getPendingId() : "");
                    return params;
                }
            };

            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(getActivity(), "Please wait...", false);
            stringRequest.setShouldCache(false);
            VolleySingleton.getInstance(getActivity()).cancelPendingRequests("flat_approval_reminder");
            int socketTimeout = 30000; //30 seconds
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            stringRequest.setRetryPolicy(policy);
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest, "flat_approval_reminder");
        } else {
            handleErrors("No internet connection", "Reminder");
        }
    }

    /**
     * Swaps the content for the offline view and shows a snackbar that stays until replaced. Its
     * retry reissues the call named by api: "Flats", "Reminder" or "DeleteFlat", compared
     * case-insensitively; any other tag makes retry do nothing.
     */
    public final void handleErrors(String snakbarText, final String api) {

        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);

        Snackbar snackbar = Snackbar
                .make(actionView, snakbarText, Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (api.equalsIgnoreCase("Flats"))
                            callGetFlatList();
                        else if (api.equalsIgnoreCase("Reminder"))
                            callSendReminder();
                        else if (api.equalsIgnoreCase("DeleteFlat"))
                        {
                            // Retrying a delete restores the content view before checking the
                            // connection, mirroring the submit handler.
                            noInternetView.setVisibility(View.GONE);
                            rootView.setVisibility(View.VISIBLE);

                            // isPending and posSelected are read at retry time, so the row deleted
                            // is whichever one they point to then.
                            String url = isPending ? "https://api.workplace.example/v1/remove/pending/flat" : "https://api.workplace.example/v1/remove/flat";

                            if (HelperMethod.isConnected(getActivity())) {

                                StringRequest stringRequest = new DeleteOfficeRequest(MyOfficesFragment.this, Request.Method.POST, url,
                                        new DeleteOfficeListener(MyOfficesFragment.this), new DeleteOfficeErrorListener(MyOfficesFragment.this));

                                helperMethod.hideProgressDialog();
                                helperMethod.showProgressDialog(getActivity(), "Please wait...", false);
                                stringRequest.setShouldCache(false);
                                VolleySingleton.getInstance(getActivity()).cancelPendingRequests("delete_flat");
                                int socketTimeout = 30000; //30 seconds
                                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                                stringRequest.setRetryPolicy(policy);
                                VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest, "delete_flat");
                            } else {
                                // Still offline, so the call recurses and a fresh snackbar
                                // replaces this one.
                                handleErrors("No internet connection", "DeleteFlat");
                            }
                        }
                    }
                });

        // The colours are forced to yellow on black with white text so the snackbar looks the same
        // whatever the theme.
        snackbar.setActionTextColor(Color.YELLOW);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(Color.BLACK);
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }


    /**
     * Opens AddOfficeActivity as the add-office button does. Run by UserActivity's add button.
     */
    public void openOfficeAddDialog() {
        // Passing null is accepted because AddOfficeClickListener never reads the view.
        new AddOfficeClickListener(this).onClick(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when AddOfficeActivity was started with code 11 and returned RESULT_OK; a
        // cancel leaves the list as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == ADD_FLAT) {
            callGetFlatList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static class AddOfficeClickListener implements View.OnClickListener {
        public final MyOfficesFragment fragment;

        public AddOfficeClickListener(final MyOfficesFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public void onClick(final View view) {
            // newUser is "1" when no company id is stored, meaning an empty string, and "0"
            // otherwise. For example, a stored id of length 5 sends "0".
            this.fragment.startActivityForResult(new Intent(this.fragment.getActivity(), AddOfficeActivity.class).putExtra("newUser", (LocalData.getCompanyId(this.fragment.getActivity()).length() == 0) ? "1" : "0"), this.fragment.ADD_FLAT);
        }
    }

    /**
     * Handles a delete reply: on success it removes the row at posSelected and refreshes the
     * adapter; otherwise it logs out or shows the message.
     */
    public static class DeleteOfficeListener implements Response.Listener<String> {
        public final MyOfficesFragment fragment;

        public DeleteOfficeListener(final MyOfficesFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public void onResponse(final String s) {
            this.fragment.helperMethod.hideProgressDialog();
            try {
                final JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getBoolean("status")) {
                    HelperMethod.showToast(this.fragment.getActivity(), jsonObject.getString("message"), false);
                    // Applies only to confirmed offices: when the deleted row's company id equals
                    // the stored one, the list is reloaded and the stored flat data is cleared.
                    if (!this.fragment.isPending && this.fragment.flatsList.get(this.fragment.posSelected).getCompanyId().equals(LocalData.getCompanyId(this.fragment.getActivity()))) {
                        this.fragment.callGetFlatList();
                        LocalData.clearFlatData(this.fragment.getActivity());
                    }
                    // Removal is by index, so posSelected must still point at the row that was
                    // deleted. The adapter is repointed at the same list and redrawn.
                    this.fragment.flatsList.remove(this.fragment.posSelected);
                    MyOfficesAdapter adapter = this.fragment.adapter;
                    adapter.flatList = this.fragment.flatsList;
                    adapter.notifyDataSetChanged();
                }
                else if (jsonObject.getString("message").equalsIgnoreCase(this.fragment.getResources().getString(R.string.invalid_user_request))) {
                    HelperMethod.logOutUser(this.fragment.getActivity());
                }
                else {
                    HelperMethod.showToast(this.fragment.getActivity(), jsonObject.getString("message"), true);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                // Any parse or lookup failure falls back to a full reload so the list matches the
                // server again.
                this.fragment.callGetFlatList();
            }
        }
    }

    /**
     * Maps delete failures in the same way as the list errors, tagging retries as DeleteFlat.
     */
    public static class DeleteOfficeErrorListener implements Response.ErrorListener {
        public final MyOfficesFragment fragment;

        public DeleteOfficeErrorListener(final MyOfficesFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public void onErrorResponse(final VolleyError volleyError) {
            this.fragment.helperMethod.hideProgressDialog();
            if (volleyError instanceof TimeoutError) {
                this.fragment.handleErrors("Connection timeout", "DeleteFlat");
            }
            else if (volleyError instanceof NoConnectionError) {
                this.fragment.handleErrors("No internet connection", "DeleteFlat");
            }
            else {
                HelperMethod.showToast(this.fragment.getActivity(), "Server unreachable", true);
            }
        }
    }

    /**
     * Volley asks for headers and body when it sends the request, not when it is built, so these
     * methods read the fragment's isPending and posSelected as they are at send time.
     */
    public static class DeleteOfficeRequest extends StringRequest {
        public final MyOfficesFragment fragment;

        public DeleteOfficeRequest(final MyOfficesFragment fragment, final int method, final String url, final Response.Listener listener, final Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.fragment = fragment;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            final HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("Authorization", (LocalData.getAuthToken(this.fragment.getActivity()) != null) ? LocalData.getAuthToken(this.fragment.getActivity()) : "");
            hashMap.put("Accept", "application/json");
            hashMap.put("companyuid", (LocalData.getCompanyId(this.fragment.getActivity()).length() != 0) ? LocalData.getCompanyId(this.fragment.getActivity()) : "");
            // logged_user_id is put as returned, without the null guard used for the token.
            hashMap.put("logged_user_id", LocalData.getUserId(this.fragment.getActivity()));
            hashMap.put("device_unique_id", LocalData.getDeviceUniqueId(this.fragment.getActivity()));
            hashMap.put("device_type", "android");
            return hashMap;
        }

        @Override
        public Map<String, String> getParams() throws AuthFailureError {
            final HashMap<String, String> hashMap = new HashMap<String, String>();
            // Pending deletes send the user id and the row's pending id. Confirmed deletes send
            // the society id, and flat_id takes the row's company id.
            if (this.fragment.isPending) {
                hashMap.put("logged_user_id", LocalData.getUserId(this.fragment.getActivity()));
                hashMap.put("pending_id", this.fragment.flatsList.get(this.fragment.posSelected).getPendingId());
            }
            else {
                hashMap.put("society_id", this.fragment.flatsList.get(this.fragment.posSelected).getSocietyId());
                hashMap.put("flat_id", this.fragment.flatsList.get(this.fragment.posSelected).getCompanyId());
            }
            return hashMap;
        }
    }
}
