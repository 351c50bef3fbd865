/*
 * Lets the user pick one city, society, building or flat from a list fetched from the server, and
 * hands the pick back to the calling screen. The "selectType" extra picks one of four loaders, and
 * the parent id extra is sent as a POST parameter. Each loader posts a Volley request with session
 * headers, maps the parsed rows into AddFlatModel items in selectList, then calls
 * showFilteredList, which builds filterList from the current query and pushes it to the adapter.
 * Typing reruns the same filter over the loaded rows. Tapping a row returns its id and name with
 * RESULT_OK and closes the screen.
 */
package com.briteria.android.user.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.RecyclerItemClickListener;
import com.briteria.android.healpers.VolleySingleton;
import com.briteria.android.user.adapter.SelectCityBuildingOfficeAdapter;
import com.briteria.android.user.model.AddFlatModel;
import com.briteria.android.user.model.SearchedBuildingModel;
import com.briteria.android.user.model.SearchedCityModel;
import com.briteria.android.user.model.SearchedFlatModel;
import com.briteria.android.user.model.SearchedSocietyModel;
import com.briteria.android.user.response.SearchBuildingResponse;
import com.briteria.android.user.response.SearchCityResponse;
import com.briteria.android.user.response.SearchFlatResponse;
import com.briteria.android.user.response.SearchSocietyResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * On a tap the result Intent carries the extras "id" and "name", both taken from the AddFlatModel
 * at the tapped position; pressing back sets no result here.
 */
public class SelectCityBuildingOfficeActivity extends AppCompatActivity {

    public HelperMethod helperMethod;
    public CoordinatorLayout actionView;
    public RelativeLayout rootView, noInternetView;
    public RecyclerView recycleView;
    public SearchView searchView;
    public ImageView buttonBack;
    public SelectCityBuildingOfficeAdapter recyclerAdapter;
    /**
     * selectList holds every loaded row of the current level, mapped to AddFlatModel; filterList
     * holds the subset last passed to the adapter and is rebuilt on each filter pass.
     */
    public ArrayList<AddFlatModel> selectList, filterList;
    public ArrayList<SearchedCityModel> citiesList;
    public ArrayList<SearchedSocietyModel> societiesList;
    public ArrayList<SearchedBuildingModel> buildingList;
    public ArrayList<SearchedFlatModel> flatsList;
    /**
     * The default is replaced in initView by the "selectType" intent extra, which then drives the
     * query hint, the loader, the adapter's type and the search listener's filtering.
     */
    public String selectType = "city";
    /**
     * Only the id matching the loaded level is read from the intent ("cityId" for society,
     * "societyId" for building, "buildingId" for flat); the others stay "" and are not sent.
     */
    public String cityId = "", societyId = "", buildingId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, because initView looks up every view with
        // findViewById; any exception during setup is printed and the activity stays open with
        // whatever was built so far.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city_building_office);
        try {
            FirebaseAnalytics.getInstance(this);
            initView();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Views are bound first because the loaders and handleErrors use rootView, noInternetView and
     * actionView. Volley delivers responses on the main thread after this method returns, so
     * recyclerAdapter always exists before showFilteredList runs from a response.
     */
    public final void initView() {
        helperMethod = new HelperMethod();
        actionView = findViewById(R.id.actionView);
        rootView = findViewById(R.id.rootView);
        noInternetView = findViewById(R.id.noInternetView);
        recycleView = findViewById(R.id.recycleView);
        searchView = findViewById(R.id.searchView);
        buttonBack = findViewById(R.id.buttonBack);
        filterList = new ArrayList<>();

        if (getIntent() != null) {
            selectType = getIntent().getStringExtra("selectType");

            // The type is compared case-insensitively, so "City" and "city" both load cities; a
            // value matching none of the four branches loads nothing and leaves the list empty.
            if (selectType.equalsIgnoreCase("city")) {
                searchView.setQueryHint(getResources().getString(R.string.search_by_city_name));
                callGetCityList();
            } else if (selectType.equalsIgnoreCase("society")) {
                cityId = getIntent().getStringExtra("cityId");
                searchView.setQueryHint(getResources().getString(R.string.search_by_society_name));
                callGetSocietiesList();
            } else if (selectType.equalsIgnoreCase("building")) {
                searchView.setQueryHint(getResources().getString(R.string.search_by_building_name));
                societyId = getIntent().getStringExtra("societyId");
                callGetBuildingsList();
            } else if (selectType.equalsIgnoreCase("flat")) {
                searchView.setQueryHint(getResources().getString(R.string.search_by_offices));
                buildingId = getIntent().getStringExtra("buildingId");
                callGetFlatList();
            }
        }

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before leaving so it does not stay on screen over the
                // previous activity.
                HelperMethod.hideKeyboard(SelectCityBuildingOfficeActivity.this);
                onBackPressed();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Dropping focus from the search field is all a submit does, since filtering
                // already ran on every text change; returning false lets the SearchView do its
                // default submit handling.
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering reruns on each keystroke against the full selectList and the type set
                // in initView, with no network call.
                showFilteredList(newText, selectType);
                return false;
            }
        });

        // Tells the RecyclerView its own size does not depend on the adapter's contents, so item
        // changes need no relayout of the view itself.
        recycleView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
        recycleView.setLayoutManager(layoutManager);
        selectList = new ArrayList<>();
        // The adapter starts with an empty list. Each loader later assigns a new ArrayList to
        // selectList, which does not change the list object passed here, so rows reach the adapter
        // only through updateList in showFilteredList.
        recyclerAdapter = new SelectCityBuildingOfficeAdapter(getBaseContext(), selectList, selectType);
        recycleView.setAdapter(recyclerAdapter);

        recycleView.addOnItemTouchListener(new RecyclerItemClickListener(getBaseContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int itemPosition) {

                // The position comes from the adapter, so it is looked up in the adapter's own
                // list, not in the activity's full list, which may hold more rows than are shown.
                // Overwriting the field does no harm because the activity finishes right after.
                selectList = recyclerAdapter.selectList;

                Intent data = new Intent();
                data.putExtra("id", selectList.get(itemPosition).id);
                data.putExtra("name", selectList.get(itemPosition).name);
                // setResult must come before finish so the caller's result callback receives
                // RESULT_OK with these extras.
                setResult(RESULT_OK, data);
                HelperMethod.hideKeyboard(SelectCityBuildingOfficeActivity.this);
                finish();
            }
        }));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit animation with a fade; onOptionsItemSelected and the back
        // button both go through here, so every exit fades the same way.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Posts for all cities with no body parameters. On success the rows replace selectList and are
     * filtered by the current query. A status-false reply either logs out or shows the server
     * message, and a network failure leads to handleErrors with the label "Cities".
     */
    public final void callGetCityList() {

        // Resets the layout to the list view, which matters when this runs as a retry after
        // handleErrors has shown the no-internet view.
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);

        if (HelperMethod.isConnected(getBaseContext())) {

            StringRequest request = new StringRequest(Request.Method.POST, "https://office-api.example/v1/city/list",

                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response_array) {

                            // The dialog is hidden before parsing, so it closes even if parsing or
                            // mapping throws below.
                            helperMethod.hideProgressDialog();
                            try {

                                Gson gson = new Gson();
                                SearchCityResponse searchCityResponse = gson.fromJson(response_array, SearchCityResponse.class);

                                // A false status means the server refused the request, and the
                                // message text decides what happens next.
                                if (searchCityResponse.isStatus()) {

                                    citiesList = new ArrayList<>();
                                    citiesList = searchCityResponse.getCitiesList();

                                    selectList = new ArrayList<>();
                                    for (SearchedCityModel searchedCityModel : citiesList) {
                                        AddFlatModel flatData = new AddFlatModel();
                                        flatData.id = searchedCityModel.getCityId();
                                        flatData.name = searchedCityModel.getCityName();
                                        // Only cities carry a state value; the society, building
                                        // and flat mappings set just id and name.
                                        flatData.cityState = searchedCityModel.getCityState();
                                        selectList.add(flatData);
                                    }

                                    // The current query is applied to the loaded list, so cities
                                    // stay hidden until a query is entered. This matches the
                                    // empty-query rule in the search listener.
                                    showFilteredList(searchView.getQuery().toString(), "city");

                                } else {
                                    // A message equal, ignoring case, to the invalid-user string
                                    // resource ends the session through logOutUser; any other
                                    // message is shown as a toast and the list keeps its previous
                                    // rows.
                                    if (searchCityResponse.getMessage().equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                        HelperMethod.logOutUser(SelectCityBuildingOfficeActivity.this);
                                    } else {
                                        HelperMethod.showToast(getBaseContext(), searchCityResponse.getMessage(), true);
                                    }
                                }
                            } catch (Exception ex) {
                                // Malformed JSON or a null field during mapping is printed here,
                                // leaving selectList and the shown list as they were.
                                ex.printStackTrace();
                            }
                        }
                    },

                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            helperMethod.hideProgressDialog();

                            // Only timeouts and lost connections switch to the no-internet view
                            // with a retry; any other Volley error, such as an HTTP error status,
                            // shows a toast and leaves the current list on screen with no retry
                            // offered.
                            if (error instanceof TimeoutError) {
                                handleErrors("Connection timeout", "Cities");
                            } else if (error instanceof NoConnectionError) {
                                handleErrors("No internet connection", "Cities");
                            } else {
                                HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                            }
                        }
                    }
            ) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    Map<String, String> headers = new HashMap<>();
                    // A null token is sent as an empty Authorization value instead of omitting the
                    // header. The same header block is repeated in all four loaders, so a change
                    // here must be made in each.
                    headers.put("Authorization", LocalData.getAuthToken(getBaseContext()) != null ? LocalData.getAuthToken(getBaseContext()) : "");
                    headers.put("Accept", "application/json");
                    // An empty company id is sent as "", so the header is always present.
                    headers.put("companyuid", LocalData.getCompanyId(getBaseContext()).length() != 0 ? LocalData.getCompanyId(getBaseContext()) : "");
                    headers.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                    headers.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                    headers.put("device_type", "android");
                    return headers;
                }
            };

            // Hiding first stops a repeat call, such as a retry, from stacking a second progress
            // dialog over one still showing.
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(this, "Please wait...", true);

            request.setShouldCache(false);
            // Cancels any queued request with the same tag, so a retry replaces an in-flight city
            // request and cannot deliver two responses into selectList.
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("cities_list");
            int socketTimeout = 30000;
            // Each attempt waits up to 30000 ms, with Volley's default retry count and backoff
            // multiplier applied on timeout.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            request.setRetryPolicy(policy);
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request, "cities_list");

        } else {
            // With no network the request is never built, and the no-internet view and retry
            // snackbar appear at once; from initView this happens before any of the listeners
            // below are set.
            handleErrors("No internet connection", "Cities");
        }
    }

    /**
     * Same flow as the city loader, but it sends the cityId from the intent as "city_id" and uses
     * the tag "society_list" and the retry label "Societies".
     */
    public final void callGetSocietiesList() {

        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);

        if (HelperMethod.isConnected(getBaseContext())) {

            StringRequest request = new StringRequest(Request.Method.POST, "https://office-api.example/v1/get/society/list",

                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response_array) {

                            helperMethod.hideProgressDialog();
                            try {

                                Gson gson = new Gson();
                                SearchSocietyResponse searchSocietyResponse = gson.fromJson(response_array, SearchSocietyResponse.class);

                                if (searchSocietyResponse.isStatus()) {

                                    societiesList = new ArrayList<>();
                                    selectList = new ArrayList<>();
                                    societiesList = searchSocietyResponse.getSocietyList();

                                    for (SearchedSocietyModel searchedCityModel : societiesList) {
                                        AddFlatModel flatData = new AddFlatModel();
                                        flatData.id = searchedCityModel.getSocietyId();
                                        flatData.name = searchedCityModel.getSocietyName();
                                        selectList.add(flatData);
                                    }

                                    // As for cities, the current query is applied, so nothing
                                    // is listed until a query is typed.
                                    showFilteredList(searchView.getQuery().toString(), "society");

                                } else {
                                    if (searchSocietyResponse.getMessage().equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                        HelperMethod.logOutUser(SelectCityBuildingOfficeActivity.this);
                                    } else {
                                        HelperMethod.showToast(getBaseContext(), searchSocietyResponse.getMessage(), true);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    },

                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            helperMethod.hideProgressDialog();

                            if (error instanceof TimeoutError) {
                                handleErrors("Connection timeout", "Societies");
                            } else if (error instanceof NoConnectionError) {
                                handleErrors("No internet connection", "Societies");
                            } else {
                                HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                            }
                        }
                    }
            ) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", LocalData.getAuthToken(getBaseContext()) != null ? LocalData.getAuthToken(getBaseContext()) : "");
                    headers.put("Accept", "application/json");
                    headers.put("companyuid", LocalData.getCompanyId(getBaseContext()).length() != 0 ? LocalData.getCompanyId(getBaseContext()) : "");
                    headers.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                    headers.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                    headers.put("device_type", "android");
                    return headers;
                }

                @Override
                public Map<String, String> getParams() throws com.android.volley.AuthFailureError {

                    Map<String, String> params = new HashMap<>();
                    // cityId is read when Volley builds the body, so it is "" unless the intent
                    // supplied "cityId".
                    params.put("city_id", cityId);
                    return params;
                }
            };

            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(this, "Please wait...", true);

            request.setShouldCache(false);
            // The tag differs per level, so cancelling here cannot drop a pending request for
            // another list.
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("society_list");
            int socketTimeout = 30000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            request.setRetryPolicy(policy);
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request, "society_list");

        } else {
            handleErrors("No internet connection", "Societies");
        }
    }

    /**
     * Same flow as the city loader, sending societyId as "society_id", with the tag "buildings"
     * and the retry label "Buildings"; on an empty query every building is listed.
     */
    public final void callGetBuildingsList() {

        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);

        if (HelperMethod.isConnected(getBaseContext())) {

            StringRequest request = new StringRequest(Request.Method.POST, "https://office-api.example/v1/get/buildings/list",

                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response_array) {

                            helperMethod.hideProgressDialog();

                            try {
                                Gson gson = new Gson();
                                SearchBuildingResponse searchBuildingResponse = gson.fromJson(response_array, SearchBuildingResponse.class);

                                if (searchBuildingResponse.isStatus()) {

                                    buildingList = new ArrayList<>();
                                    buildingList = searchBuildingResponse.getBuildingList();

                                    selectList = new ArrayList<>();
                                    for (SearchedBuildingModel searchedBuildingModel : buildingList) {
                                        AddFlatModel flatData = new AddFlatModel();
                                        flatData.id = searchedBuildingModel.getBuildingId();
                                        flatData.name = searchedBuildingModel.getBuildingName();
                                        selectList.add(flatData);
                                    }

                                    // The current query is applied, so all buildings are listed
                                    // before any query, matching the empty-query branch of the
                                    // search listener.
                                    showFilteredList(searchView.getQuery().toString(), "building");

                                } else {
                                    if (searchBuildingResponse.getMessage().equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                        HelperMethod.logOutUser(SelectCityBuildingOfficeActivity.this);
                                    } else {
                                        HelperMethod.showToast(getBaseContext(), searchBuildingResponse.getMessage(), true);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },

                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            helperMethod.hideProgressDialog();

                            if (error instanceof TimeoutError) {
                                handleErrors("Connection timeout", "Buildings");
                            } else if (error instanceof NoConnectionError) {
                                handleErrors("No internet connection", "Buildings");
                            } else {
                                HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                            }
                        }
                    }
            ) {

                @Override
                public Map<String, String> getParams() throws com.android.volley.AuthFailureError {

                    Map<String, String> params = new HashMap<>();
                    // societyId holds the intent's "societyId" extra, or "" when the extra was not
                    // given.
                    params.put("society_id", societyId);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", LocalData.getAuthToken(getBaseContext()) != null ? LocalData.getAuthToken(getBaseContext()) : "");
                    headers.put("Accept", "application/json");
                    headers.put("companyuid", LocalData.getCompanyId(getBaseContext()).length() != 0 ? LocalData.getCompanyId(getBaseContext()) : "");
                    headers.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                    headers.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                    headers.put("device_type", "android");
                    return headers;
                }
            };

            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(this, "Please wait...", true);

            request.setShouldCache(false);
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("buildings");
            int socketTimeout = 30000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            request.setRetryPolicy(policy);
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request, "buildings");

        } else {
            handleErrors("No internet connection", "Buildings");
        }
    }

    /**
     * Same flow as the city loader, sending buildingId as "building_id", with the tag "flat_list"
     * and the retry label "Flats".
     */
    public final void callGetFlatList() {

        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);

        if (HelperMethod.isConnected(getBaseContext())) {

            StringRequest request = new StringRequest(Request.Method.POST, "https://office-api.example/v1/get/flat/list",

                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response_array) {

                            helperMethod.hideProgressDialog();
                            try {

                                Gson gson = new Gson();
                                SearchFlatResponse searchFlatResponse = gson.fromJson(response_array, SearchFlatResponse.class);

                                if (searchFlatResponse.isStatus()) {

                                    flatsList = new ArrayList<>();
                                    flatsList = searchFlatResponse.getFlatList();

                                    selectList = new ArrayList<>();
                                    for (SearchedFlatModel searchedModel : flatsList) {
                                        AddFlatModel flatData = new AddFlatModel();
                                        flatData.id = searchedModel.getFlatId();
                                        // The shown and returned name of a flat is its office
                                        // name, so search queries match against office names.
                                        flatData.name = searchedModel.getOfficeName();
                                        selectList.add(flatData);
                                    }

                                    // Because "flat" is not one of the types hidden on an empty
                                    // query, all flats show right away and a query narrows them.
                                    showFilteredList(searchView.getQuery().toString(), "flat");

                                } else {
                                    if (searchFlatResponse.getMessage().equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                        HelperMethod.logOutUser(SelectCityBuildingOfficeActivity.this);
                                    } else {
                                        HelperMethod.showToast(getBaseContext(), searchFlatResponse.getMessage(), true);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    },

                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            helperMethod.hideProgressDialog();

                            if (error instanceof TimeoutError) {
                                handleErrors("Connection timeout", "Flats");
                            } else if (error instanceof NoConnectionError) {
                                handleErrors("No internet connection", "Flats");
                            } else {
                                HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                            }
                        }
                    }
            ) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", LocalData.getAuthToken(getBaseContext()) != null ? LocalData.getAuthToken(getBaseContext()) : "");
                    headers.put("Accept", "application/json");
                    headers.put("companyuid", LocalData.getCompanyId(getBaseContext()).length() != 0 ? LocalData.getCompanyId(getBaseContext()) : "");
                    headers.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                    headers.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                    headers.put("device_type", "android");
                    return headers;
                }

                @Override
                public Map<String, String> getParams() throws com.android.volley.AuthFailureError {

                    Map<String, String> params = new HashMap<>();
                    // buildingId holds the intent's "buildingId" extra, or "" when the extra was
                    // not given.
                    params.put("building_id", buildingId);
                    return params;
                }

            };

            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(this, "Please wait...", true);

            request.setShouldCache(false);
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("flat_list");
            int socketTimeout = 30000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            request.setRetryPolicy(policy);
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request, "flat_list");

        } else {
            handleErrors("No internet connection", "Flats");
        }
    }

    /**
     * Swaps the list for the no-internet view and shows a snackbar that stays until its action is
     * used or it is dismissed. The api label decides which loader RETRY runs, and that loader
     * switches the views back before trying again.
     */
    public final void handleErrors(String snakbarText, final String api) {

        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);

        final Snackbar snackbar = Snackbar.make(actionView, snakbarText, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("RETRY", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label must be one of the four literal strings passed by the loaders; any
                // other value makes RETRY close the snackbar and do nothing.
                if (api.equalsIgnoreCase("Cities")) {
                    callGetCityList();
                } else if (api.equalsIgnoreCase("Societies")) {
                    callGetSocietiesList();
                } else if (api.equalsIgnoreCase("Buildings")) {
                    callGetBuildingsList();
                } else if (api.equalsIgnoreCase("Flats")) {
                    callGetFlatList();
                }
            }
        });
        // Yellow action text on a black bar with white message text, styled directly on the
        // snackbar's own view and its text child.
        snackbar.setActionTextColor(Color.YELLOW);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.BLACK);
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Shows the loaded rows that match the query, by the same rules while typing and when a list
     * arrives.
     */
    private void showFilteredList(String newText, String type) {
        // A new list is built on every pass, so the adapter never gets the list that selectList
        // refers to.
        filterList = new ArrayList<>();
        if (newText.length() == 0) {
            // Cities and societies are only listed once the user types a query
            if (type.equalsIgnoreCase("city") || type.equalsIgnoreCase("society")) {
                // Adds no rows, so filterList stays empty and the adapter shows nothing until a
                // query is typed.
                filterList.addAll(new ArrayList<AddFlatModel>());
            } else {
                // For buildings and flats an empty query shows every loaded row, in server order.
                filterList.addAll(selectList);
            }
        } else {
            for (AddFlatModel flatData : selectList) {
                // Matching is a case-insensitive substring test on the name; for example the query
                // "PA" becomes "pa" and keeps "Palm Court" and "Green Park" but drops "Oak Tower".
                if (flatData.name.toLowerCase().contains(newText.toLowerCase())) {
                    filterList.add(flatData);
                }
            }
        }
        // The type is passed along with the rows, so the adapter can show each row in the layout
        // for the level being picked.
        recyclerAdapter.updateList(filterList, type);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home arrow acts like the back button, hiding the keyboard and closing with
        // the fade animation; every other menu item goes to the default handling.
        if (id == android.R.id.home) {
            HelperMethod.hideKeyboard(this);
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
