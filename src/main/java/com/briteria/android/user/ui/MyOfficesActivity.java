/*
 * Lists the user's offices in a RecyclerView, or their pending office requests, and lets them add,
 * delete or send a reminder for one, all over Volley POST requests. The isPending flag picks the
 * endpoint for both the list and the delete calls, and posSelected is the index into flatsList
 * that the delete and reminder calls read, so it must point at the chosen row before either runs.
 * A successful list reply replaces adapter.flatList and notifies the adapter. Timeouts, lost
 * connections and unreadable list replies go to handleErrors, whose RETRY action reruns the failed
 * call by its name. The bottom sheet is the confirm step before a delete.
 */
package com.briteria.android.user.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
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
import com.briteria.android.user.adapter.MyOfficesAdapter;
import com.briteria.android.user.model.EmployeeModel;
import com.briteria.android.user.response.OfficeListResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Screen for managing offices. It works in two modes, assigned offices or pending requests, and
 * switches between them at runtime without restarting.
 */
public class MyOfficesActivity extends AppCompatActivity {

    public CoordinatorLayout actionView;
    public RelativeLayout rootView;
    public RelativeLayout noInternetView;
    public RecyclerView recyclerView;
    public TextView textNoRecord;
    public Button buttonAddFlat;
    public Button buttonCheckPending;
    public BottomSheetDialog bottomAlertDialog;
    public TextView textTitle;
    public TextView textBody;
    public TextView textCancel;
    public TextView textSubmit;
    public HelperMethod helperMethod;
    /**
     * Rows currently on screen. It is replaced by each successful list reply, and delete and
     * reminder index into it with posSelected.
     */
    public ArrayList<EmployeeModel> flatsList;
    public MyOfficesAdapter adapter;
    /**
     * Language in force when the screen was built. onRestart compares it with the stored one to
     * detect a change made elsewhere.
     */
    public String language = "en";
    /**
     * False shows assigned offices, true shows pending requests. Both callGetFlatList and
     * deleteFlat read it to choose their endpoint and parameters.
     */
    public boolean isPending = false;
    /**
     * Request code that marks the AddOfficeActivity result. onActivityResult reloads the list only
     * for this code, 11.
     */
    public int ADD_FLAT = 11;
    /**
     * Row index that deleteFlat and callSendReminder act on. Nothing here checks it against
     * flatsList's size.
     */
    public int posSelected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_offices);
        language = LocalData.getLanguage(getBaseContext());
        // Any exception while setting up views is only printed. The activity then stays open with
        // whatever views were bound before the failure.
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // The up arrow appears only once a company id is stored. A user with no company
                // gets no back arrow, but onCreateOptionsMenu gives them the settings menu
                // instead.
                if (!LocalData.getCompanyId(getBaseContext()).isEmpty()) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
            }
            FirebaseAnalytics.getInstance(this);
            initView();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Binds the views, builds the confirm sheet, starts the first list load, wires the click
     * handlers and finally attaches the adapter.
     */
    public final void initView() {
        helperMethod = new HelperMethod();
        actionView = findViewById(R.id.actionView);
        rootView = findViewById(R.id.rootView);
        noInternetView = findViewById(R.id.noInternetView);
        recyclerView = findViewById(R.id.recyclerView);
        textNoRecord = findViewById(R.id.textNoRecord);
        buttonAddFlat = findViewById(R.id.buttonAddFlat);
        buttonCheckPending = findViewById(R.id.buttonCheckPending);

        bottomAlertDialog = new BottomSheetDialog(this);
        @SuppressLint("InflateParams")
        View dialogView = getLayoutInflater().inflate(R.layout.custom_alert_dialog, null);
        bottomAlertDialog.setContentView(dialogView);
        // Tapping outside does not close the sheet, so it closes only through the Cancel or Submit
        // labels or the back key.
        bottomAlertDialog.setCanceledOnTouchOutside(false);
        textTitle = dialogView.findViewById(R.id.textTitle);
        textBody = dialogView.findViewById(R.id.textBody);
        textCancel = dialogView.findViewById(R.id.textCancel);
        textSubmit = dialogView.findViewById(R.id.textSubmit);

        // The load starts before the adapter is created below. This works because Volley delivers
        // its callbacks on the main thread, which is still busy inside initView. When offline,
        // handleErrors runs at once but only touches views already bound above.
        callGetFlatList();

        buttonAddFlat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes newUser "1" when no company id is stored and "0" otherwise. The result
                // comes back to onActivityResult under ADD_FLAT.
                startActivityForResult(new Intent(getBaseContext(), AddOfficeActivity.class)
                                .putExtra("newUser", (LocalData.getCompanyId(getBaseContext()).isEmpty() ? "1" : "0")),
                        ADD_FLAT);
            }
        });

        // Toggles between the assigned offices and the pending requests
        buttonCheckPending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read from the button's current label. If the label matches neither
                // string, isPending keeps its value and the list is still reloaded in the current
                // mode.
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
                // The submit label decides the action. Only when it equals the delete string (any
                // case) is deleteFlat run; any other label just closes the sheet.
                if (textSubmit.getText().toString().equalsIgnoreCase(getResources().getString(R.string.delete))) {
                    deleteFlat();
                }
                bottomAlertDialog.dismiss();
            }
        });

        try {
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
            recyclerView.setLayoutManager(layoutManager);
            // The adapter starts with an empty list. Each reply then swaps in a new list through
            // adapter.flatList instead of adding rows to this one.
            flatsList = new ArrayList<>();
            adapter = new MyOfficesAdapter(this, flatsList);
            recyclerView.setAdapter(adapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Refreshes only when AddOfficeActivity returned RESULT_OK under ADD_FLAT. A cancelled add
        // leaves the list as it was.
        if (resultCode == RESULT_OK && requestCode == ADD_FLAT) {
            callGetFlatList();
        }
    }

    /**
     * Loads the list for the current mode. It first resets the view to the normal state so a
     * previous error screen or "no record" text disappears before the request.
     */
    public final void callGetFlatList() {
        noInternetView.setVisibility(View.GONE);
        textNoRecord.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);

        final String getFlatListUrl;
        if (isPending) {
            getFlatListUrl = "https://api.service.example/v1/get/residents/pending/flat/list";
        } else {
            getFlatListUrl = "https://api.service.example/v1/my/working/company/list";
        }
        // Offline, no request is made and the error view with a RETRY for "Flats" is shown
        // straight away.
        if (HelperMethod.isConnected(getBaseContext())) {

            StringRequest jsonReq = new StringRequest(Request.Method.POST, getFlatListUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            helperMethod.hideProgressDialog();
                            try {
                                Gson gson = new Gson();
                                OfficeListResponse officeListResponse = gson.fromJson(response, OfficeListResponse.class);

                                // On a false status the adapter gets a fresh empty list while
                                // flatsList keeps its previous rows. The message text then decides
                                // between the empty-state label, a logout or a toast.
                                if (officeListResponse.isStatus()) {

                                    flatsList = officeListResponse.getOfficesList();
                                    adapter.flatList = flatsList;
                                    adapter.notifyDataSetChanged();

                                } else {
                                    adapter.flatList = new ArrayList<>();
                                    adapter.notifyDataSetChanged();
                                    // These three server messages mean "nothing to show". The
                                    // message itself becomes the empty-state text instead of an
                                    // error toast.
                                    if (officeListResponse.getMessage().equalsIgnoreCase("No flat assigned to this resident!")
                                            || officeListResponse.getMessage().equalsIgnoreCase("No request found!")
                                            || officeListResponse.getMessage().equalsIgnoreCase("No flat has been assigned to you at this time")) {
                                        textNoRecord.setText(officeListResponse.getMessage());
                                        textNoRecord.setVisibility(View.VISIBLE);
                                    } else if (officeListResponse.getMessage().equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                        HelperMethod.logOutUser(MyOfficesActivity.this);
                                    } else {
                                        HelperMethod.showToast(getBaseContext(), officeListResponse.getMessage(), true);
                                    }
                                }


                            } catch (Exception ee) {
                                ee.printStackTrace();
                                handleErrors("Server unreachable", "Flats");
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    helperMethod.hideProgressDialog();
                    if (error instanceof TimeoutError) {
                        handleErrors("Connection timeout", "Flats");
                    } else if (error instanceof NoConnectionError) {
                        handleErrors("No internet connection", "Flats");
                    } else {
                        // Any other Volley error only shows a toast. The view stays as it was and
                        // no retry is offered.
                        HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> header = new HashMap<>();
                    // A null token or user id is sent as an empty string rather than null. The
                    // company id is used as is, and since length() is called on it, getCompanyId
                    // must return non-null here.
                    header.put("Authorization", LocalData.getAuthToken(getBaseContext()) != null ? LocalData.getAuthToken(getBaseContext()) : "");
                    header.put("Accept", "application/json");
                    header.put("companyuid", LocalData.getCompanyId(getBaseContext()).length() != 0 ? LocalData.getCompanyId(getBaseContext()) : "");

                    header.put("logged_user_id", LocalData.getUserId(getBaseContext()) != null ? LocalData.getUserId(getBaseContext()) : "");
                    header.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                    header.put("device_type", "android");

                    return header;
                }

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // Only the pending list sends a body, the logged user id. The assigned-office
                    // list posts an empty form.
                    if (isPending) {
                        params.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                    }

                    return params;
                }
            };

            // Any progress dialog left by an earlier call is hidden before a new one is shown for
            // this request.
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(this, "Please wait...", true);
            jsonReq.setShouldCache(false);
            // The cancel call and the enqueue use the same "my_offices" tag, which ties this load
            // to earlier list loads.
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("my_offices");
            // 30000 ms timeout, one retry and multiplier 1. Volley adds timeout × multiplier
            // before retrying, so the second attempt waits 60000 ms.
            jsonReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonReq, "my_offices");

        } else {
            handleErrors("No internet connection", "Flats");
        }

    }

    /**
     * Sends an email reminder for the pending request at posSelected. Success and failure are
     * reported with the message from the server's JSON.
     */
    public void callSendReminder() {
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);

        if (HelperMethod.isConnected(getBaseContext())) {

            StringRequest jsonReq = new StringRequest(Request.Method.POST, "https://api.service.example/v1/send/request/reminder",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            helperMethod.hideProgressDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // The reply must have a boolean "status" and a string "message". A
                                // missing key throws JSONException, which is only printed, so the
                                // user sees no feedback after the dialog closes.
                                if (jsonObject.getBoolean("status")) {
                                    HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), false);

                                } else {
                                    if (jsonObject.getString("message").equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                        HelperMethod.logOutUser(MyOfficesActivity.this);
                                    } else {
                                        HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), true);
                                    }
                                }


                            } catch (Exception ee) {
                                ee.printStackTrace();

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    helperMethod.hideProgressDialog();
                    if (error instanceof TimeoutError) {
                        handleErrors("Connection timeout", "Reminder");
                    } else if (error instanceof NoConnectionError) {
                        handleErrors("No internet connection", "Reminder");
                    } else {
                        HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> header = new HashMap<>();
                    header.put("Authorization", LocalData.getAuthToken(getBaseContext()) != null ? LocalData.getAuthToken(getBaseContext()) : "");
                    header.put("Accept", "application/json");
                    header.put("companyuid", LocalData.getCompanyId(getBaseContext()).length() != 0 ? LocalData.getCompanyId(getBaseContext()) : "");

                    header.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                    header.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                    header.put("device_type", "android");

                    return header;
                }

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("reminder_for", "flat");
                    params.put("reminder_type", "email");
                    // A null pending id is sent as an empty string. A null society id gets no such
                    // check.
                    params.put("society_id", flatsList.get(posSelected).getSocietyId());
                    params.put("pending_id", (flatsList.get(posSelected).getPendingId() != null ? flatsList.get(posSelected).getPendingId() : ""));

                    return params;
                }
            };

            helperMethod.hideProgressDialog();
            // The progress dialog is shown with a different third argument from the list load's.
            helperMethod.showProgressDialog(this, "Please wait...", false);
            jsonReq.setShouldCache(false);
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("flat_approval_reminder");
            jsonReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonReq, "flat_approval_reminder");

        } else {
            handleErrors("No internet connection", "Reminder");
        }

    }

    /**
     * Removes the office at posSelected, either a pending request or an assigned office depending
     * on isPending. It is reached from the confirm sheet or from a "DeleteFlat" retry, which
     * reuses whatever posSelected holds at that moment.
     */
    private void deleteFlat() {
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);

        final String deleteFlatUrl;
        if (isPending) {
            deleteFlatUrl = "https://api.service.example/v1/remove/pending/flat";
        } else {
            deleteFlatUrl = "https://api.service.example/v1/remove/flat";
        }
        if (HelperMethod.isConnected(getBaseContext())) {

            StringRequest jsonReq = new StringRequest(Request.Method.POST, deleteFlatUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            helperMethod.hideProgressDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getBoolean("status")) {
                                    HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), false);

                                    // The removed office is the currently selected one
                                    if (!isPending
                                            && flatsList.get(posSelected).getCompanyId().equals(LocalData.getCompanyId(getBaseContext()))) {
                                        callGetFlatList();
                                        LocalData.clearFlatData(getBaseContext());
                                    }
                                    // The row is removed from flatsList at once so it disappears
                                    // right away, whether or not a reload was queued above.
                                    flatsList.remove(posSelected);
                                    adapter.flatList = flatsList;
                                    adapter.notifyDataSetChanged();

                                } else {
                                    if (jsonObject.getString("message").equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                        HelperMethod.logOutUser(MyOfficesActivity.this);
                                    } else {
                                        HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), true);
                                    }

                                }


                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    helperMethod.hideProgressDialog();
                    if (error instanceof TimeoutError) {
                        handleErrors("Connection timeout", "DeleteFlat");
                    } else if (error instanceof NoConnectionError) {
                        handleErrors("No internet connection", "DeleteFlat");
                    } else {
                        HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> header = new HashMap<>();
                    header.put("Authorization", LocalData.getAuthToken(getBaseContext()) != null ? LocalData.getAuthToken(getBaseContext()) : "");
                    header.put("Accept", "application/json");
                    header.put("companyuid", LocalData.getCompanyId(getBaseContext()).length() != 0 ? LocalData.getCompanyId(getBaseContext()) : "");

                    header.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                    header.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                    header.put("device_type", "android");

                    return header;
                }

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // A pending delete identifies the request by user and pending id. An assigned
                    // delete sends the society id and the office's company id as flat_id.
                    if (isPending) {
                        params.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                        params.put("pending_id", flatsList.get(posSelected).getPendingId());

                    } else {
                        params.put("society_id", flatsList.get(posSelected).getSocietyId());
                        params.put("flat_id", flatsList.get(posSelected).getCompanyId());
                    }

                    return params;
                }
            };

            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(this, "Please wait...", false);
            jsonReq.setShouldCache(false);
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("delete_flat");
            jsonReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonReq, "delete_flat");

        } else {
            handleErrors("No internet connection", "DeleteFlat");
        }

    }

    /**
     * Switches to the error view and shows a snackbar that stays until dismissed. Its RETRY action
     * reruns the call named by api, matched in any case: "Flats", "DeleteFlat" or "Reminder". Any
     * other name makes RETRY do nothing.
     */
    public final void handleErrors(String snakbarText, final String api) {
        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);

        final Snackbar snack = Snackbar
                .make(actionView, snakbarText, Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (api.equalsIgnoreCase("Flats")) {
                            callGetFlatList();
                        } else if (api.equalsIgnoreCase("DeleteFlat")) {
                            deleteFlat();
                        } else if (api.equalsIgnoreCase("Reminder")) {
                            callSendReminder();
                        }
                    }
                });

        snack.setActionTextColor(Color.YELLOW);
        View sbView = snack.getView();
        sbView.setBackgroundColor(Color.BLACK);
        // The message text is found by the Material snackbar_text id and recoloured white to
        // contrast with the black background set above.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snack.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The settings menu is inflated only when no company id is stored, the same case in which
        // onCreate leaves out the up arrow.
        if (LocalData.getCompanyId(getBaseContext()).length() == 0) {
            getMenuInflater().inflate(R.menu.menu_settings, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow behaves like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.menu_settings) {
            startActivity(new Intent(getBaseContext(), SettingsActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // If the stored language changed while this screen was stopped, HelperMethod.setLanguage
        // is applied and the cached value is updated, so the next restart does not apply it again.
        if (!language.equals(LocalData.getLanguage(getBaseContext()))) {
            HelperMethod.setLanguage(this, true);
            language = LocalData.getLanguage(getBaseContext());
        }
    }
}
