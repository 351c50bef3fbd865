/*
 * Shows the staff of one office, picked by the "officeId" and "officeName" intent extras, as a
 * list that the action-bar search box filters by name. initView binds the views, attaches an empty
 * adapter and calls callGetOfficeStaff. That method posts the office id with session headers read
 * from LocalData and, on success, hands the parsed staff list to the adapter. staffList keeps the
 * full last-loaded list while adapter.staffList holds what is on screen, so each filter pass
 * starts again from the full list. Timeouts and lost connections replace the content with the
 * no-internet view and a retry snackbar through handleErrors.
 */
package com.briteria.android.user.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.briteria.android.user.adapter.OfficeDirectoryAdapter;
import com.briteria.android.user.model.StaffModel;
import com.briteria.android.user.response.OfficeDirectoryResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OfficeDirectoryActivity extends AppCompatActivity {
    public CoordinatorLayout actionView;
    public RelativeLayout rootView;
    public RelativeLayout noInternetView;
    public TextView textMessage;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeView;
    /**
     * Full result of the last successful load; the search filter reads from it and only ever gives
     * the adapter a new list.
     */
    public ArrayList<StaffModel> staffList;
    public OfficeDirectoryAdapter adapter;
    /**
     * Replaced in initView by the "officeId" intent extra, which getStringExtra returns as null
     * when the extra is absent.
     */
    public String officeId = "";
    public HelperMethod helperMethod;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_directory);
        // Any exception during setup, including one thrown inside initView, is only printed, so
        // the activity stays open with whatever views were bound by then.
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(getIntent().getStringExtra("officeName"));
            }
            FirebaseAnalytics.getInstance(this);
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_view, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setQueryHint(getResources().getString(R.string.search_by_name));
        searchView.setInputType(InputType.TYPE_CLASS_TEXT);
        // onActionViewExpanded together with setIconifiedByDefault(false) keeps the search field
        // open as soon as the menu appears, instead of collapsed to an icon.
        searchView.onActionViewExpanded();
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                HelperMethod.hideKeyboard(OfficeDirectoryActivity.this);
                // Returning false leaves the rest of submit handling to SearchView; filtering
                // already happened as the text changed.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change builds a new list from the full staffList rather than narrowing the
                // previous result, so deleting characters widens the results again. With "Anita"
                // and "Ravi" loaded, typing "AN" matches only "Anita" because both sides are
                // lower-cased, and clearing the box brings back both.
                ArrayList<StaffModel> filteredList = new ArrayList<>();
                if (newText.length() == 0) {
                    filteredList.addAll(staffList);
                } else {
                    for (StaffModel model : staffList) {
                        if (model.getName().toLowerCase().contains(newText.toLowerCase())) {
                            filteredList.add(model);
                        }
                    }
                }
                // The adapter's list field is swapped directly, so notifyDataSetChanged is needed
                // to redraw every row.
                adapter.staffList = filteredList;
                adapter.notifyDataSetChanged();
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in onCreate, handled like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void initView() {
        helperMethod = new HelperMethod();
        actionView = findViewById(R.id.actionView);
        rootView = findViewById(R.id.rootView);
        noInternetView = findViewById(R.id.noInternetView);
        textMessage = findViewById(R.id.textMessage);
        recyclerView = findViewById(R.id.recyclerView);
        swipeView = findViewById(R.id.swipeView);
        swipeView.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        officeId = getIntent().getStringExtra("officeId");
        try {
            // Tells RecyclerView that changes to the items never change the size of the
            // RecyclerView itself.
            recyclerView.setHasFixedSize(true);
            // The grid manager is configured but the list is shown with a linear layout
            final GridLayoutManager layoutManager = new GridLayoutManager(getBaseContext(), 2);
            layoutManager.setOrientation(GridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
            // The adapter starts on an empty list so the screen can render before the response
            // arrives.
            staffList = new ArrayList<>();
            adapter = new OfficeDirectoryAdapter(this, staffList);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The first load starts before the refresh listener is attached; a pull-to-refresh simply
        // repeats the same call.
        callGetOfficeStaff();

        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callGetOfficeStaff();
                // The swipe spinner is cleared right after the request is queued; the progress
                // dialog shown by callGetOfficeStaff covers the wait.
                swipeView.setRefreshing(false);
            }
        });
    }

    public final void callGetOfficeStaff() {
        // Every call first restores the content view, so a retry from the snackbar brings the list
        // back after handleErrors hid it.
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        if (HelperMethod.isConnected(getBaseContext())) {
            StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/v1/services/office/members/directory",
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The dialog is closed first in both callbacks, so it disappears
                            // whatever the outcome.
                            helperMethod.hideProgressDialog();
                            Log.e("response ", response);
                            try {
                                // A parse failure or a null field throws into the catch below,
                                // where it is only printed and the current list stays on screen.
                                OfficeDirectoryResponse getResponse = new Gson().fromJson(response, OfficeDirectoryResponse.class);
                                if (getResponse.isStatus()) {
                                    textMessage.setVisibility(View.GONE);
                                    // The new list replaces the full list used by the filter; text
                                    // already typed in the search box is not applied to it again.
                                    staffList = getResponse.getStaffList();
                                    adapter.staffList = staffList;
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // A server message matching invalid_user_request, ignoring
                                    // case, logs the user out; any other failure message is shown
                                    // in textMessage.
                                    if (getResponse.getMessage().equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                        HelperMethod.logOutUser(OfficeDirectoryActivity.this);
                                    } else {
                                        textMessage.setText(getResponse.getMessage());
                                        textMessage.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            helperMethod.hideProgressDialog();
                            // Timeouts and missing connections get the full-screen error with
                            // retry; any other Volley error keeps the list and shows "Server
                            // unreachable".
                            textMessage.setVisibility(View.GONE);
                            if (error instanceof TimeoutError) {
                                handleErrors("Connection timeout", "Add");
                            } else if (error instanceof NoConnectionError) {
                                handleErrors("No internet connection", "Add");
                            } else {
                                textMessage.setText("Server unreachable");
                                textMessage.setVisibility(View.VISIBLE);
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Session values are read from LocalData each time Volley asks for the
                    // headers.
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", LocalData.getAuthToken(getBaseContext()));
                    headers.put("Accept", "application/json");
                    headers.put("companyuid", LocalData.getCompanyId(getBaseContext()));
                    headers.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                    headers.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                    headers.put("device_type", "android");
                    return headers;
                }

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    // Volley encodes these params as the form body of the POST, sending the office
                    // id under the key table_flat_id.
                    map.put("table_flat_id", officeId);
                    return map;
                }
            };
            // Any earlier dialog is hidden before a new one is shown, so repeated refreshes do not
            // stack dialogs.
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(OfficeDirectoryActivity.this, "Please wait...", true);
            request.setShouldCache(false);
            // Pending requests tagged "flat_member" are cancelled through VolleySingleton before
            // the new request is queued under that same tag.
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("flat_member");
            // 30000 ms first timeout, one retry and multiplier 1.0; Volley grows the timeout by
            // timeout × multiplier, so the retry waits 60000 ms, about 90 s in total before a
            // TimeoutError.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request, "flat_member");
        } else {
            handleErrors("No internet connection", "Add");
        }
    }

    /**
     * Only the api value "Add" makes the RETRY action reload; any other value gives a button that
     * just dismisses the snackbar.
     */
    public final void handleErrors(String message, final String api) {
        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);
        // LENGTH_INDEFINITE keeps the snackbar visible until the action is tapped or it is
        // dismissed.
        Snackbar snackbar = Snackbar.make(actionView, message, Snackbar.LENGTH_INDEFINITE).setAction("RETRY", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (api.equalsIgnoreCase("Add")) {
                    callGetOfficeStaff();
                }
            }
        });
        snackbar.setActionTextColor(Color.YELLOW);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(Color.BLACK);
        // snackbar_text is the Material id of the snackbar's message view, found here so its
        // colour can be set.
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }
}
