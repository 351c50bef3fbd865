/*
 * Shows the list of local service providers fetched from the server, with search filtering and two
 * ways to open the add-provider screen. onCreate sets up the action bar and analytics, then
 * initView wires the list and floating button and starts callGetLocalServices. That method sends
 * an authenticated POST through the shared Volley queue; the success path replaces servicesList
 * and the adapter's list, while timeouts and missing connections go to handleErrors, which offers
 * a retry. The search view in onCreateOptionsMenu filters from servicesList into a separate list
 * given to the adapter, so the full result set is kept between queries.
 */
package com.briteria.android.user.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.VolleySingleton;
import com.briteria.android.user.adapter.LocalServicesAdapter;
import com.briteria.android.user.model.LocalServicesModel;
import com.briteria.android.user.response.LocalServicesResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LocalServicesActivity extends AppCompatActivity {

    public HelperMethod helperMethod;
    public FirebaseAnalytics analytics;
    public CoordinatorLayout actionView;
    public RelativeLayout noInternetView, rootView;
    public FloatingActionButton fabAddService;
    public RecyclerView recycleViewLS;
    /**
     * Holds the full list from the last response; search filtering reads from it and never changes
     * it, so clearing the query can restore every row.
     */
    public ArrayList<LocalServicesModel> servicesList;
    public LocalServicesAdapter recyclerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_services);

        // Any exception during setup is caught and printed, so the activity stays open even if
        // initView stops partway.
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

            analytics = FirebaseAnalytics.getInstance(LocalServicesActivity.this);

            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initView() {
        helperMethod = new HelperMethod();
        actionView = findViewById(R.id.actionView);
        rootView = findViewById(R.id.rootView);
        noInternetView = findViewById(R.id.noInternetView);
        recycleViewLS = findViewById(R.id.recycleViewLS);
        fabAddService = findViewById(R.id.fabAddService);

        if (LocalData.getUserRole(getBaseContext()).equals("guard") && LocalData.getUserRole(getBaseContext()).equals("admin")) {
            findViewById(R.id.fabAddService).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.fabAddService).setVisibility(View.VISIBLE);
        }

        recycleViewLS.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getBaseContext());
        servicesList = new ArrayList<>();
        recycleViewLS.setLayoutManager(mLayoutManager);
        // The adapter gets the empty list first; the response handler later assigns a new list to
        // its field.
        recyclerAdapter = new LocalServicesAdapter(LocalServicesActivity.this, servicesList);
        recycleViewLS.setAdapter(recyclerAdapter);
        // Loading starts before the click listener is set; the request is asynchronous, so the
        // button is wired long before any response.
        callGetLocalServices();

        fabAddService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs a button event before opening the add screen; the menu item below opens the
                // same screen under a different analytics label.
                HelperMethod.setAnalyticsLog(analytics, "button", "add_service",
                        "add_new_local_service");
                startActivity(new Intent(getBaseContext(), AddServiceProviderActivity.class));
            }
        });
    }

    public final void callGetLocalServices() {
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        if (HelperMethod.isConnected(getBaseContext())) {
            String urlLocalServices = "https://app.example/v1/service/provider/masterlist";

            // generate request
            StringRequest strLStaffList = new StringRequest(Request.Method.POST, urlLocalServices, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    helperMethod.hideProgressDialog();
                    try {
                        LocalServicesResponse localServiceResponse = new Gson().fromJson(response, LocalServicesResponse.class);
                        if (localServiceResponse.isStatus()) {
                            // A new list is built and filled with addAll rather than keeping the
                            // response's list, so later filtering works on this activity's own
                            // copy.
                            servicesList = new ArrayList<>();
                            servicesList.addAll(localServiceResponse.getServicesList());
                            recyclerAdapter.servicesList = servicesList;
                            recyclerAdapter.notifyDataSetChanged();
                        } else {
                            // A message equal to the invalid-request string, ignoring case, logs
                            // the user out instead of showing a toast.
                            if (localServiceResponse.getMessage().equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                HelperMethod.logOutUser(LocalServicesActivity.this);
                            } else {
                                HelperMethod.showToast(getBaseContext(), localServiceResponse.getMessage(), true);
                            }
                            // Every failure path ends with an empty list, so rows from an earlier
                            // load are not shown after an error.
                            servicesList = new ArrayList<>();
                            recyclerAdapter.servicesList = servicesList;
                            recyclerAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        HelperMethod.showToast(getBaseContext(), "Unable to load services", true);
                        // Parsing failures, including the null Gson returns for an empty body,
                        // land here and clear the list as well.
                        servicesList = new ArrayList<>();
                        recyclerAdapter.servicesList = servicesList;
                        recyclerAdapter.notifyDataSetChanged();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    helperMethod.hideProgressDialog();
                    // Timeouts and missing connections offer RETRY; any other error shows a toast
                    // and leaves the screen through onBackPressed.
                    if (error instanceof TimeoutError) {
                        handleErrors("Connection timeout");
                    } else if (error instanceof NoConnectionError) {
                        handleErrors("No internet connection");
                    } else {
                        HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                        onBackPressed();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Volley reads these when it sends the request, so the currently stored token,
                    // company, user and device ids are sent.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", LocalData.getAuthToken(getBaseContext()));
                    headers.put("Accept", "application/json");
                    headers.put("companyuid", LocalData.getCompanyId(getBaseContext()));
                    headers.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                    headers.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                    headers.put("device_type", "android");
                    return headers;
                }
            };

            // show progress
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(LocalServicesActivity.this, "Fetching services...", true);

            // add request to queue
            strLStaffList.setShouldCache(false);
            // Both queue calls use the "local_services" tag, so a RETRY first cancels any earlier
            // request under that tag before adding the new one.
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("local_services");
            int socketTimeout = 30000;
            // 30000 ms timeout, 1 retry, multiplier 1: the retry's timeout grows to 30000 + 30000
            // × 1 = 60000 ms before the error listener runs.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1);
            strLStaffList.setRetryPolicy(policy);
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(strLStaffList, "local_services");
        } else {
            handleErrors("No internet connection");
        }
    }

    /**
     * Hides the list and shows the no-connection view; callGetLocalServices restores both when
     * RETRY runs it again.
     */
    public final void handleErrors(String snakbarText) {
        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);
        // The snackbar stays until RETRY is tapped or it is dismissed, since LENGTH_INDEFINITE
        // never times out.
        Snackbar mySnackbar = Snackbar.make(actionView, snakbarText, Snackbar.LENGTH_INDEFINITE);
        mySnackbar.setAction("RETRY", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callGetLocalServices();
            }
        });
        mySnackbar.setActionTextColor(Color.YELLOW);
        View sbView = mySnackbar.getView();
        sbView.setBackgroundColor(Color.BLACK);
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        mySnackbar.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_local_services, menu);

        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        // add service provider
        if (LocalData.getUserRole(getBaseContext()).equalsIgnoreCase("admin")) {
            // Only a role equal to "admin", ignoring case, makes the add-provider menu item
            // visible; for other roles it keeps its visibility from the menu resource.
            menu.findItem(R.id.action_add_service_provider).setVisible(true);
        }
        // The search menu item must declare a SearchView as its action view, or this cast fails.
        SearchView searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setQueryHint(getResources().getString(R.string.search_by_service_type));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                HelperMethod.hideKeyboard(LocalServicesActivity.this);
                // Returning false leaves the submit to SearchView's default handling after the
                // keyboard is hidden; the filtering itself happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filter
                final ArrayList<LocalServicesModel> filteredServiceList = new ArrayList<>();
                // An empty query copies every item back, undoing the filter; otherwise matching is
                // a case-insensitive substring test, so "plum" matches a service named "Plumber".
                if (newText.length() == 0) {
                    filteredServiceList.addAll(servicesList);
                } else {
                    for (LocalServicesModel serviceLS : servicesList) {
                        //check if the entered service name matches
                        if (serviceLS.getServiceName().toLowerCase().contains(newText.toLowerCase())) {
                            //if matches add object to filteredList
                            filteredServiceList.add(serviceLS);
                        }
                    }
                }
                // The adapter gets the filtered copy while servicesList keeps all items, so each
                // keystroke filters from the full list rather than from the last result.
                recyclerAdapter.servicesList = filteredServiceList;
                recyclerAdapter.notifyDataSetChanged();
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in onCreate is handled like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_add_service_provider) {
            // Logs the menu launch under its own labels, then opens the same add-provider screen
            // as the floating button.
            HelperMethod.setAnalyticsLog(analytics, "action", "launch_screen",
                    "add_new_service");
            startActivity(new Intent(getBaseContext(), AddServiceProviderActivity.class));
            return true;
        }
        // Any other item goes to the default handling, which returns false when nothing handles
        // it.
        return super.onOptionsItemSelected(item);
    }
}
