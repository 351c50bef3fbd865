/*
 * Shows a building's floors and their offices in a searchable list, loaded by a POST to a
 * directory endpoint with the building id from the launching intent. onCreate sets the action-bar
 * title and calls initView, which wires the views, attaches an adapter over floorOfficesList and
 * starts the first fetch. Swipe-to-refresh and the snackbar's retry button rerun that same fetch.
 * A successful response replaces floorOfficesList and then reapplies any current search text
 * through the query listener made in onCreateOptionsMenu. Search builds a filtered copy for the
 * adapter and leaves floorOfficesList whole, so clearing the query restores every floor.
 */
package com.briteria.android.user.ui;

import android.content.Intent;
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
import com.android.volley.Response;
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
import com.briteria.android.user.adapter.BuildingDirectoryAdapter;
import com.briteria.android.user.model.FloorOfficesModel;
import com.briteria.android.user.model.OfficeModel;
import com.briteria.android.user.response.BuildingDirectoryResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BuildingDirectoryActivity extends AppCompatActivity {

    public CoordinatorLayout actionView;
    public RelativeLayout rootView;
    public RelativeLayout noInternetView;
    public TextView textMessage;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeView;
    public BuildingDirectoryAdapter adapter;
    public HelperMethod helperMethod;
    /**
     * Full, unfiltered floor list from the last successful response; the search listener always
     * filters from this, while the adapter may hold a filtered copy.
     */
    public ArrayList<FloorOfficesModel> floorOfficesList;
    /**
     * Replaced in initView by the "buildingId" intent extra, which is null if the extra is absent,
     * and sent as the building_id form field.
     */
    public String buildingId = "";
    private SearchView searchView;
    /**
     * Stays null until the options menu is created, so onResponse only replays the search once the
     * listener exists.
     */
    private SearchView.OnQueryTextListener queryTextListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_building_directory);
        // Any exception during setup is printed and the activity stays open with whatever was set
        // up before it.
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);

                Intent intent = getIntent();
                actionBar.setTitle(intent.getStringExtra("buildingName"));
            }
            FirebaseAnalytics.getInstance(BuildingDirectoryActivity.this);
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //To initialize the views
    public final void initView() {
        helperMethod = new HelperMethod();
        actionView = findViewById(R.id.actionView);
        rootView = findViewById(R.id.rootView);
        noInternetView = findViewById(R.id.noInternetView);
        textMessage = findViewById(R.id.textMessage);
        recyclerView = findViewById(R.id.recyclerView);
        swipeView = findViewById(R.id.swipeView);
        swipeView.setColorSchemeColors(getResources().getColor(R.color.colorAccent));

        Intent intent = getIntent();
        buildingId = intent.getStringExtra("buildingId");

        try {
            recyclerView.setHasFixedSize(true);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getBaseContext(), 2);
            gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
            // Starts empty so the adapter shows no rows and the filter has a non-null list before
            // the first response arrives.
            floorOfficesList = new ArrayList<>();
            adapter = new BuildingDirectoryAdapter(BuildingDirectoryActivity.this, floorOfficesList);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callFloorOffices();


        swipeView.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        callFloorOffices();
                        // The swipe spinner is stopped right after queueing, because the progress
                        // dialog shows the loading state instead.
                        swipeView.setRefreshing(false);
                    }
                }
        );
    }

    //To call the api for get floor and offices
    public final void callFloorOffices() {
        // Every attempt first switches back to the content view, so an earlier error screen from
        // handleErrors is cleared.
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        if (HelperMethod.isConnected(getBaseContext())) {
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    "https://office-directory.example/v1/services/office/directory", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    helperMethod.hideProgressDialog();
                    Log.e("response ", response);
                    try {
                        BuildingDirectoryResponse directoryResponse = new Gson().fromJson(response, BuildingDirectoryResponse.class);
                        if (directoryResponse.isStatus()) {
                            textMessage.setVisibility(View.GONE);
                            floorOfficesList = directoryResponse.getFloorOfficesList();
                            // The adapter is given the same list object, not a copy, until a
                            // search replaces it with a filtered list.
                            adapter.floorOfficesList = floorOfficesList;
                            adapter.notifyDataSetChanged();
                            if (queryTextListener != null) {
                                // Refiltering with the current query keeps the user's search after
                                // a refresh; with "lab" typed, only offices matching "lab"
                                // reappear.
                                queryTextListener.onQueryTextChange(searchView.getQuery().toString());
                            }
                        } else {
                            // A message equal, ignoring case, to the invalid_user_request string
                            // logs the user out; any other message is shown in textMessage.
                            if (directoryResponse.getMessage().equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                HelperMethod.logOutUser(BuildingDirectoryActivity.this);
                            } else {
                                textMessage.setText(directoryResponse.getMessage());
                                textMessage.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while parsing or applying the response ends here and shows
                        // the generic message in place of the list.
                        e.printStackTrace();
                        textMessage.setText("Server unreachable");
                        textMessage.setVisibility(View.VISIBLE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    helperMethod.hideProgressDialog();
                    textMessage.setVisibility(View.GONE);
                    // Timeout and no-connection errors switch to the full no-internet view with a
                    // retry snackbar; every other error only shows a message over the list.
                    if (error instanceof TimeoutError) {
                        // "Add" is the tag handleErrors checks before its retry button calls
                        // callFloorOffices again.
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
                    Map<String, String> params = new HashMap<String, String>();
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
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("building_id", buildingId);
                    return params;
                }
            };
            // Hiding before showing keeps repeated fetches from refresh or retry from stacking
            // several dialogs.
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(BuildingDirectoryActivity.this,
                    "Please wait...", true);
            strReq.setShouldCache(false);
            // Pending requests queued under "floor_flats" are cancelled before this one is added
            // under the same tag.
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("floor_flats");
            // With a 30000 ms timeout, one retry and multiplier 1.0, Volley gives the retry 30000
            // + 30000 × 1.0 = 60000 ms.
            strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, "floor_flats");
        } else {
            // When offline, no request is queued and no progress dialog is shown.
            handleErrors("No internet connection", "Add");
        }
    }

    /**
     * Hides the content, shows the no-internet view and an indefinite snackbar that stays until
     * dismissed; its RETRY button refetches only when api equals "Add", ignoring case.
     */
    public final void handleErrors(String snakbarText, final String api) {
        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);
        Snackbar snackbar = Snackbar.make(actionView, snakbarText, Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (api.equalsIgnoreCase("Add")) {
                            callFloorOffices();
                        }
                    }
                });
        snackbar.setActionTextColor(Color.YELLOW);
        // Changing background and message text color
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.BLACK);
        // snackbar_text is the Material library's id for the snackbar's message view.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_view, menu);
        MenuItem searchViewItem = menu.findItem(R.id.action_search);
        final SearchView searchViewAndroidActionBar = (SearchView) searchViewItem.getActionView();
        searchViewAndroidActionBar.setQueryHint(getString(R.string.search_by_office_name_floor));
        searchViewAndroidActionBar.setInputType(InputType.TYPE_CLASS_TEXT);
        // Expanding at creation, with iconified-by-default off, keeps the search field open
        // without tapping the icon.
        searchViewAndroidActionBar.onActionViewExpanded();
        searchViewAndroidActionBar.setIconifiedByDefault(false);
        searchView = searchViewAndroidActionBar;
        // The listener is kept in a field as it is registered so onResponse can replay the current
        // query after each load.
        searchViewAndroidActionBar.setOnQueryTextListener(queryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                HelperMethod.hideKeyboard(BuildingDirectoryActivity.this);
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filter offices by name or wing, keeping only floors with matches
                ArrayList<FloorOfficesModel> tempList1 = new ArrayList<>();
                // An empty query copies all floors into a new list, reusing the same floor
                // objects.
                if (newText.length() == 0) {
                    tempList1.addAll(floorOfficesList);
                } else {
                    for (FloorOfficesModel m : floorOfficesList) {
                        ArrayList<OfficeModel> tempList = new ArrayList<>();
                        for (OfficeModel om : m.getOfficesList()) {
                            // Matching is a case-insensitive substring test on the office name or
                            // on the wing returned by getFlatWing for the flat id; "ACE" matches
                            // an office named "Space Hub".
                            if (om.getOfficeName().toLowerCase()
                                    .contains(newText.toLowerCase())
                                    || HelperMethod.getFlatWing(om.getFlatId()).toLowerCase()
                                    .contains(newText.toLowerCase())) {
                                tempList.add(om);
                            }
                        }
                        // Floors with no matching office are left out, so the filtered list may be
                        // shorter than floorOfficesList.
                        if (tempList.size() > 0) {
                            // A new floor model holds only the matches, so the original floor's
                            // office list is left untouched; only the floor number is copied over.
                            FloorOfficesModel model = new FloorOfficesModel();
                            model.setFloorNumber(m.getFloorNumber());
                            model.setOfficesList(tempList);
                            tempList1.add(model);
                        }
                    }
                }
                // Only the adapter's list is swapped, so floorOfficesList stays whole for the next
                // query.
                adapter.floorOfficesList = tempList1;
                adapter.notifyDataSetChanged();
                return false;
            }
        });
        // Returning true makes the search menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button enabled in onCreate acts as back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
