/*
 * Lists the buildings of the user's society in a two-column grid, with a search field that filters
 * them by building name. onCreateView binds views from the fragment layout but takes the snackbar
 * anchor actionView from the host activity, which it casts to UserActivity, then calls
 * callGetSocietyBuildings. That method posts the society id from LocalData and gives the parsed
 * list to the adapter. buildingList keeps the full last result while adapter.buildingList holds
 * the filtered copy on screen. Each edit to the search text is filtered at once and logged to
 * analytics, and connection failures swap in the no-internet view with a retry snackbar through
 * handleErrors.
 */
package com.briteria.android.user.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.tools.r8.GeneratedOutlineSupport;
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
import com.briteria.android.user.adapter.SocietyDirectoryAdapter;
import com.briteria.android.user.model.SearchedBuildingModel;
import com.briteria.android.user.response.SearchBuildingResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OfficeDirectoryFragment extends Fragment {
    public FirebaseAnalytics analytics;
    public CoordinatorLayout actionView;
    public EditText searchView;
    public ImageView buttonSearch;
    public RelativeLayout rootView;
    public RelativeLayout noInternetView;
    public TextView textMessage;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeView;
    /**
     * Full result of the last successful load; the text watcher always filters from this list,
     * never from the adapter's current one.
     */
    public ArrayList<SearchedBuildingModel> buildingList;
    public SocietyDirectoryAdapter adapter;
    public HelperMethod helperMethod;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public OfficeDirectoryFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is held in a local that shadows the rootView field; the field is
        // assigned explicitly from it below.
        View rootView = inflater.inflate(R.layout.fragment_office_directory, container, false);
        analytics = FirebaseAnalytics.getInstance(getActivity());
        helperMethod = new HelperMethod();
        // Looked up in the host activity, not the fragment layout, so the snackbar attaches to the
        // activity's screen and that layout needs a view with this id.
        actionView = getActivity().findViewById(R.id.actionView);
        this.rootView = rootView.findViewById(R.id.rootView);
        noInternetView = rootView.findViewById(R.id.noInternetView);
        searchView = rootView.findViewById(R.id.searchView);
        buttonSearch = rootView.findViewById(R.id.buttonSearch);
        textMessage = rootView.findViewById(R.id.textMessage);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        swipeView = rootView.findViewById(R.id.swipeView);
        swipeView.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        ((UserActivity) getActivity()).setAddButtonVisibility();
        try {
            recyclerView.setHasFixedSize(true);
            final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
            layoutManager.setOrientation(GridLayoutManager.VERTICAL);
            // The grid manager is applied here, laying the buildings out two per row.
            recyclerView.setLayoutManager(layoutManager);
            buildingList = new ArrayList<>();
            adapter = new SocietyDirectoryAdapter(getActivity(), buildingList);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The first load starts before the refresh listener is attached; a pull-to-refresh repeats
        // the same call.
        callGetSocietyBuildings();

        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callGetSocietyBuildings();
                // The spinner is cleared right after queuing; the progress dialog covers the wait
                // instead.
                swipeView.setRefreshing(false);
            }
        });

        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button only hides the keyboard, and only when
                // GeneratedOutlineSupport.outline29 returns false for the field; filtering is done
                // by the text watcher.
                if (!GeneratedOutlineSupport.outline29(searchView)) {
                    HelperMethod.hideKeyboard(getActivity());
                }
            }
        });

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each change rebuilds from the full buildingList, so shortening the query widens
                // the results. With "Tower A" and "Block B" loaded, "tow" matches only "Tower A"
                // because both sides are lower-cased, and an empty query restores both.
                ArrayList<SearchedBuildingModel> filteredList = new ArrayList<>();
                if (charSequence.toString().length() == 0) {
                    filteredList.addAll(buildingList);
                } else {
                    for (SearchedBuildingModel model : buildingList) {
                        if (model.getBuildingName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            filteredList.add(model);
                        }
                    }
                }
                // The adapter field is replaced directly, so notifyDataSetChanged must follow to
                // redraw the grid.
                adapter.buildingList = filteredList;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, so typing "Tower" sends five events with "T", "To",
                // "Tow", "Towe" and "Tower".
                HelperMethod.setAnalyticsLog(analytics, "search_view", "search_visitor_log", editable.toString());
            }
        });

        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returning true consumes the keyboard's search action; any other action returns
                // false and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    HelperMethod.hideKeyboard(getActivity());
                    if (!GeneratedOutlineSupport.outline29(searchView)) {
                        HelperMethod.hideKeyboard(getActivity());
                    }
                    return true;
                }
                return false;
            }
        });

        return rootView;
    }

    /**
     * Every call first restores the content view, so a retry from the snackbar brings the grid
     * back after handleErrors hid it.
     */
    public final void callGetSocietyBuildings() {
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        if (HelperMethod.isConnected(getActivity())) {
            StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/v1/get/buildings/list",
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The dialog is closed first in both callbacks, whatever the outcome.
                            helperMethod.hideProgressDialog();
                            Log.e("response ", response);
                            try {
                                SearchBuildingResponse getResponse = new Gson().fromJson(response, SearchBuildingResponse.class);
                                if (getResponse.isStatus()) {
                                    textMessage.setVisibility(View.GONE);
                                    // The new list replaces the one the search filter reads; any
                                    // text already in the search field is not applied to it again.
                                    buildingList = getResponse.getBuildingList();
                                    adapter.buildingList = buildingList;
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // A message equal to invalid_user_request, ignoring case, logs
                                    // the user out through the host activity; other failure
                                    // messages are shown in textMessage.
                                    if (getResponse.getMessage().equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                        HelperMethod.logOutUser(getActivity());
                                    } else {
                                        textMessage.setText(getResponse.getMessage());
                                        textMessage.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (Exception ex) {
                                // A parse failure or null field shows "Server unreachable" while
                                // the previous grid stays in place.
                                ex.printStackTrace();
                                textMessage.setText("Server unreachable");
                                textMessage.setVisibility(View.VISIBLE);
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            helperMethod.hideProgressDialog();
                            // Timeouts and missing connections get the full-screen error with
                            // retry; other errors keep the grid and show text instead.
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
                    Map<String, String> headers = new HashMap<>();
                    // Headers are read from LocalData on each send; the value from getCompanyId
                    // goes out under the key flat_id.
                    headers.put("society_id", LocalData.getSocietyId(getActivity()));
                    headers.put("logged_user_id", LocalData.getUserId(getActivity()));
                    headers.put("flat_id", LocalData.getCompanyId(getActivity()));
                    headers.put("device_unique_id", LocalData.getDeviceUniqueId(getActivity()));
                    headers.put("device_type", "android");
                    return headers;
                }

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    // Volley sends this map as the form body of the POST, with the society id as
                    // the only field.
                    map.put("society_id", LocalData.getSocietyId(getActivity()));
                    return map;
                }
            };
            // Hiding before showing keeps repeated loads from stacking progress dialogs.
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(getActivity(), "Please wait...", false);
            request.setShouldCache(false);
            // Pending requests tagged "buildings" are cancelled through VolleySingleton before the
            // new one is queued under that same tag.
            VolleySingleton.getInstance(getActivity()).cancelPendingRequests("buildings");
            // 30000 ms first timeout and one retry; with multiplier 1.0 Volley doubles the timeout
            // to 60000 ms for the retry, about 90 s in total.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(request, "buildings");
        } else {
            handleErrors("No internet connection", "Add");
        }
    }

    /**
     * Only the api value "Add" makes RETRY reload the buildings; any other value leaves a button
     * that only dismisses the snackbar.
     */
    public final void handleErrors(String message, final String api) {
        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);
        // The snackbar stays until tapped or dismissed, anchored to the activity view found in
        // onCreateView.
        Snackbar snackbar = Snackbar.make(actionView, message, Snackbar.LENGTH_INDEFINITE).setAction("RETRY", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (api.equalsIgnoreCase("Add")) {
                    callGetSocietyBuildings();
                }
            }
        });
        snackbar.setActionTextColor(Color.YELLOW);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(Color.BLACK);
        // snackbar_text is the Material id of the message view inside the snackbar, found to set
        // its colour.
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }
}
