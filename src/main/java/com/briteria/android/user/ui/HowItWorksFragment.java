/*
 * Loads a list of "how it works" entries from the server and shows them in a pull-to-refresh list,
 * or a no-connection screen with a retry prompt. onCreateView builds the views and the adapter,
 * then calls callHowItWorks, which the swipe gesture and the snackbar RETRY action also call.
 * callHowItWorks checks connectivity, sends an authenticated GET through the shared Volley queue,
 * and on success swaps the parsed list into the adapter. Timeouts and missing connections go to
 * handleErrors, which hides the content and offers a retry; other failures only show a toast.
 */
package com.briteria.android.user.ui;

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
import com.briteria.android.healpers.VolleySingleton;
import com.briteria.android.user.UserActivity;
import com.briteria.android.user.adapter.HowItWorksAdapter;
import com.briteria.android.user.model.HIWListingModel;
import com.briteria.android.user.response.HowItWorksResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HowItWorksFragment extends Fragment {

    public HelperMethod helperMethod;
    public SwipeRefreshLayout swipeView;
    public RecyclerView recyclerView;
    public RelativeLayout noInternetView, rootView;
    public CoordinatorLayout actionView;
    /**
     * Starts as the same empty list handed to the adapter; a successful load replaces it with the
     * parsed list and points the adapter at that list too.
     */
    public ArrayList<HIWListingModel> hiwList;
    public HowItWorksAdapter recyclerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_how_it_works, container, false);

        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(getActivity());
        helperMethod = new HelperMethod();

        // The snackbar anchor comes from the host activity's layout, not this fragment's, so the
        // host must contain a view with this id.
        actionView = getActivity().findViewById(R.id.actionView);
        rootView = view.findViewById(R.id.rootView);
        noInternetView = view.findViewById(R.id.noInternetView);
        swipeView = view.findViewById(R.id.swipeView);
        recyclerView = view.findViewById(R.id.recyclerView);

        // The host is cast to UserActivity on the next line, so attaching this fragment to any
        // other activity throws ClassCastException.
        swipeView.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        ((UserActivity) getActivity()).setAddButtonVisibility();
        // Item count changes never resize the RecyclerView itself, which lets the list skip a
        // layout pass on each notifyDataSetChanged.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        hiwList = new ArrayList<>();
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter holds a reference to hiwList, so the list stays empty until the first
        // response arrives and replaces it.
        recyclerAdapter = new HowItWorksAdapter(getActivity(), hiwList);
        recyclerView.setAdapter(recyclerAdapter);

        // The first load starts as soon as the view is built; the listener below makes each swipe
        // repeat the same call.
        callHowItWorks();
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // init api call
                callHowItWorks();
                // The swipe spinner is stopped at once because the progress dialog shown by
                // callHowItWorks covers the wait instead.
                swipeView.setRefreshing(false);
            }
        });
        return view;
    }

    public final void callHowItWorks() {
        // A retry starts by restoring the content view, undoing what handleErrors did on an
        // earlier failure.
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        if (HelperMethod.isConnected(getActivity())) {
            String urlHowItWorks = "https://app.example/mobile/web/how_it_works";

            // generate request
            StringRequest stringRequest = new StringRequest(Request.Method.GET, urlHowItWorks, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    helperMethod.hideProgressDialog();
                    Log.e("response ", response);
                    try {
                        // An empty body makes Gson return null, so isStatus throws and the catch
                        // below shows the toast; malformed JSON ends there too.
                        HowItWorksResponse hiwResponse = new Gson().fromJson(response, HowItWorksResponse.class);
                        if (hiwResponse.isStatus()) {
                            hiwList = hiwResponse.getHiwList();
                            // The adapter's list field is assigned directly, so
                            // notifyDataSetChanged is needed for the rows to redraw.
                            recyclerAdapter.hiwList = hiwList;
                            recyclerAdapter.notifyDataSetChanged();
                        } else {
                            // A false status empties the list rather than keeping old rows, then
                            // shows the server's message.
                            recyclerAdapter.hiwList = new ArrayList<>();
                            recyclerAdapter.notifyDataSetChanged();
                            HelperMethod.showToast(getActivity(), hiwResponse.getMessage(), true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        HelperMethod.showToast(getActivity(), "Server unreachable", true);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    helperMethod.hideProgressDialog();
                    // Only timeouts and missing connections switch to the full no-connection view;
                    // any other Volley error, such as an HTTP error status, leaves the current
                    // list and shows a toast.
                    if (error instanceof TimeoutError) {
                        handleErrors("Connection timeout");
                    } else if (error instanceof NoConnectionError) {
                        handleErrors("No internet connection");
                    } else {
                        HelperMethod.showToast(getActivity(), "Server unreachable", true);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Volley reads these when it sends the request, so the stored token, company,
                    // user and device ids at that moment are used.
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

            // show progress
            helperMethod.hideProgressDialog();
            // The dialog is not cancelable by the user; it is closed by either the success or the
            // error listener.
            helperMethod.showProgressDialog(getActivity(), "Please wait...", false);

            // add request to queue
            stringRequest.setShouldCache(false);
            // Both calls use the same tag, so a repeated swipe or RETRY first cancels the earlier
            // request under that tag before queuing the new one.
            VolleySingleton.getInstance(getActivity()).cancelPendingRequests("how_it_works");
            int socketTimeout = 30000;
            // 30000 ms timeout, 1 retry, backoff multiplier 1: the first attempt waits 30 s and
            // the retry waits 30000 + 30000 × 1 = 60000 ms before a TimeoutError reaches the error
            // listener.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1);
            stringRequest.setRetryPolicy(policy);
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest, "how_it_works");
        } else {
            // No request is sent when offline; the retry snackbar appears immediately.
            handleErrors("No internet connection");
        }
    }

    public final void handleErrors(String snakbarText) {
        // Swaps the content for the no-connection view; callHowItWorks swaps them back when RETRY
        // is pressed.
        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);
        // LENGTH_INDEFINITE keeps the snackbar up until RETRY is tapped or it is dismissed, so the
        // user always has a way to reload.
        Snackbar mySnackbar = Snackbar.make(actionView, snakbarText, Snackbar.LENGTH_INDEFINITE);
        mySnackbar.setAction("RETRY", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callHowItWorks();
            }
        });
        mySnackbar.setActionTextColor(Color.YELLOW);
        View sbView = mySnackbar.getView();
        sbView.setBackgroundColor(Color.BLACK);
        // The snackbar's message view is found by its Material id so its text can be set white on
        // the black background.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        mySnackbar.show();
    }
}
