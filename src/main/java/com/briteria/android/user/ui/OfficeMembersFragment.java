/*
 * Shows the company's members in a list and lets a member row be dialed, enabled or disabled,
 * switched between receptionist and employee, or removed. Each of the four server calls is a
 * Volley form POST that carries the same six headers and is queued under its own tag, after any
 * pending request with that tag is asked to cancel. residentList and adapter.memberList are set to
 * the same list after each successful change, and posSelected picks the row that each action works
 * on, so it must stay valid until the reply arrives. Timeouts and lost connections go through
 * handleErrors, whose RETRY button replays the failed call by its tag name. A successful add or
 * update screen reloads the whole list.
 */
package com.briteria.android.user.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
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
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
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
import com.briteria.android.user.adapter.OfficeMembersAdapter;
import com.briteria.android.user.model.ContactModel;
import com.briteria.android.user.response.OfficeMembersResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Views are looked up in onCreateView, so every request method assumes the view has already been
 * created.
 */
public class OfficeMembersFragment extends Fragment {

    /**
     * memberList is reassigned directly and then followed by notifyDataSetChanged whenever the
     * shown rows change.
     */
    public OfficeMembersAdapter adapter;
    public CheckPermission checkPermission;
    /**
     * These are the rows that posSelected indexes into. The list is replaced by the server's list
     * on each successful load and edited in place by the status, role and remove calls.
     */
    public ArrayList<ContactModel> residentList;
    public HelperMethod helperMethod;
    public CoordinatorLayout actionView;
    public RelativeLayout noInternetView, rootView;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeView;
    public TextView textMessage;
    /**
     * posSelected is the index of the row that the dial, status, role and remove actions act on.
     * ADD_MEMBER (11) and UPDATE_MEMBER (12) are the request codes checked in onActivityResult;
     * they are instance fields, not static constants.
     */
    public int posSelected, ADD_MEMBER = 11, UPDATE_MEMBER = 12;

    public OfficeMembersFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_office_members, container, false);

        FirebaseAnalytics.getInstance(getActivity());

        helperMethod = new HelperMethod();
        checkPermission = new CheckPermission(this, getActivity());

        // actionView comes from the host activity's layout, not from this fragment's view;
        // handleErrors anchors its snackbar to it.
        actionView = getActivity().findViewById(R.id.actionView);

        rootView = view.findViewById(R.id.rootView);
        noInternetView = view.findViewById(R.id.noInternetView);
        recyclerView = view.findViewById(R.id.recyclerView);

        textMessage = view.findViewById(R.id.textMessage);

        Button buttonAddMember = view.findViewById(R.id.buttonAddMember);

        swipeView = view.findViewById(R.id.swipeView);
        swipeView.setColorSchemeColors(getResources().getColor(R.color.colorAccent));

        ((UserActivity) getActivity()).setAddButtonVisibility();

        try {
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            residentList = new ArrayList<>();
            // The adapter is given residentList itself, so both start as the same empty list until
            // the first load replaces it.
            adapter = new OfficeMembersAdapter(this, getActivity(), residentList);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Loads the members as soon as the view exists; the swipe handler and onActivityResult
        // reload in the same way.
        callGetResidentList();

        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callGetResidentList();
                // The request is only queued at this point, not finished, so the spinner stops at
                // once rather than when the reply comes.
                swipeView.setRefreshing(false);
            }
        });

        return view;
    }

    /**
     * Opens AddMemberActivity to add a member (AddMemberClickListener). Run by UserActivity's add
     * button.
     */
    public void openAddMemberDialog() {
        // AddMemberClickListener ignores its View argument, so null is enough to start
        // AddMemberActivity with the ADD_MEMBER code.
        new AddMemberClickListener(this).onClick(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. A cancelled add or update screen, or any other request code,
        // leaves the list as it is.
        if (resultCode == -1 && (requestCode == ADD_MEMBER || requestCode == UPDATE_MEMBER)) {
            callGetResidentList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 107 is handled. If the first permission in the result was granted, the
        // posSelected member is dialed; a denial or an empty result does nothing.
        switch (requestCode) {
            case 107:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialNumber();
                }
                break;
        }
    }

    /**
     * Fetches the member list and swaps it into the adapter. It first restores the normal view
     * state, so a retry from handleErrors clears the no-internet view. When offline, it goes
     * straight to handleErrors with the Residents tag and queues nothing.
     */
    public final void callGetResidentList() {
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        textMessage.setVisibility(View.GONE);
        // isConnected only decides whether to try; a real network failure still arrives later
        // through the error listener.
        if (HelperMethod.isConnected(getActivity())) {

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.workspace.example/v1/my/working/company/members",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            helperMethod.hideProgressDialog();
                            Log.e("response ", response);
                            try {
                                Gson gson = new Gson();
                                OfficeMembersResponse responseObj = gson.fromJson(response, OfficeMembersResponse.class);
                                // A false status means the server refused. A message equal to the
                                // invalid_user_request string, ignoring case, logs the user out;
                                // any other message is shown in textMessage.
                                if (responseObj.isStatus()) {
                                    textMessage.setVisibility(View.GONE);
                                    // residentList and adapter.memberList now point at the same
                                    // list object, so later index-based edits to residentList
                                    // through posSelected show up in the adapter.
                                    residentList = responseObj.getMemberList();
                                    adapter.memberList = residentList;
                                    adapter.notifyDataSetChanged();
                                } else {
                                    if (responseObj.getMessage().equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                        HelperMethod.logOutUser(getActivity());
                                    } else {
                                        textMessage.setText(responseObj.getMessage());
                                        textMessage.setVisibility(View.VISIBLE);
                                    }
                                    // On any refusal the adapter gets a fresh empty list, while
                                    // residentList keeps its previous contents.
                                    adapter.memberList = new ArrayList<>();
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                // Parse failures, such as a body that does not match
                                // OfficeMembersResponse, are only printed, and the screen keeps
                                // its last state.
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    textMessage.setVisibility(View.GONE);
                    helperMethod.hideProgressDialog();
                    // Timeout and no-connection errors switch to the no-internet view with a RETRY
                    // snackbar. Any other Volley error, such as an HTTP error status, keeps the
                    // list visible and shows "Server unreachable" in textMessage.
                    if (error instanceof TimeoutError) {
                        handleErrors("Connection timeout", "Residents");
                    } else if (error instanceof NoConnectionError) {
                        handleErrors("No internet connection", "Residents");
                    } else {
                        textMessage.setText("Server unreachable");
                        textMessage.setVisibility(View.VISIBLE);
                    }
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
                    params.put("user_type", LocalData.getUserRole(getActivity()));
                    return params;
                }
            };

            // The list load shows no progress dialog of its own; any dialog that is still open is
            // hidden before queuing.
            helperMethod.hideProgressDialog();
            // With caching off, Volley neither answers from its response cache nor stores into it,
            // so each load reaches the server.
            stringRequest.setShouldCache(false);
            // Any pending request tagged my_members is asked to cancel before the new one is added
            // under the same tag. Each action method uses its own tag, so the methods do not
            // cancel one another.
            VolleySingleton.getInstance(getActivity()).cancelPendingRequests("my_members");
            // Retry policy: a 30000 ms first timeout and one retry. Volley grows the timeout by
            // the timeout times the multiplier, so the retry waits 30000 + 30000 × 1.0 = 60000 ms
            // before a TimeoutError reaches the error listener.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest, "my_members");

        } else {
            handleErrors("No internet connection", "Residents");
        }
    }

    /**
     * Flips the posSelected member between status "1" and "0" on the server, then mirrors the
     * change locally. The request sends the row's current status, and the local value is flipped
     * only after the server answers with status true. posSelected and residentList must not change
     * while the request is pending, because both the body and the success handler read the row by
     * index.
     */
    public void callUpdateResidentStatus() {
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);

        if (HelperMethod.isConnected(getActivity())) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.workspace.example/v1/change/company/member/status",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            helperMethod.hideProgressDialog();
                            try {
                                JSONObject object = new JSONObject(response);
                                // getBoolean throws if the status key is missing; that lands in
                                // the catch below with no local change.
                                if (object.getBoolean("status")) {
                                    // Toggle rule: "1" becomes "0", and "0" or any other value
                                    // becomes "1". For example, a row sent with status=1 reads "0"
                                    // after success.
                                    residentList.get(posSelected).setStatus(residentList.get(posSelected).getStatus().equals("1") ? "0" : "1");
                                    adapter.memberList = residentList;
                                    adapter.notifyDataSetChanged();
                                    HelperMethod.showToast(getActivity(), object.getString("message"), false);
                                } else {
                                    // Same invalid_user_request check as the list load: a match
                                    // logs the user out, and anything else is shown as an error
                                    // toast.
                                    if (object.getString("message").equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                        HelperMethod.logOutUser(getActivity());
                                    } else {
                                        HelperMethod.showToast(getActivity(), object.getString("message"), true);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    helperMethod.hideProgressDialog();
                    if (error instanceof TimeoutError) {
                        // The Update tag makes RETRY call this method again, which rereads
                        // posSelected at that moment.
                        handleErrors("Connection timeout", "Update");
                    } else if (error instanceof NoConnectionError) {
                        handleErrors("No internet connection", "Update");
                    } else {
                        HelperMethod.showToast(getActivity(), "Server unreachable", true);
                    }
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
                    // Read when Volley builds the body, so the status sent is the row's value
                    // before the success handler flips it.
                    params.put("user_id", residentList.get(posSelected).getContactId());
                    params.put("status", residentList.get(posSelected).getStatus());
                    Log.e("Params ", params.toString());
                    return params;
                }
            };

            // Any open dialog is hidden first, then "Please wait..." is shown; the response and
            // error listeners both hide it again.
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(getActivity(), "Please wait...", false);
            stringRequest.setShouldCache(false);
            VolleySingleton.getInstance(getActivity()).cancelPendingRequests("enable_disable_member");
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest, "enable_disable_member");

        } else {
            handleErrors("No internet connection", "Update");
        }
    }

    /**
     * Opens the dialer with the posSelected member's number filled in; ACTION_DIAL places no call
     * until the user presses call. residentList is first set to adapter.memberList, so the index
     * is looked up in the list the adapter shows and both fields refer to it afterward.
     */
    public final void dialNumber() {
        residentList = adapter.memberList;
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + residentList.get(posSelected).getContactNumber()));
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(callIntent);
    }

    /**
     * Switches to the no-internet view and shows a snackbar that stays until it is dismissed or
     * its action is tapped. api names the call that RETRY replays and is compared ignoring case:
     * Residents, Update, MakeOwner or Remove. Any other name makes RETRY only dismiss the
     * snackbar.
     */
    public final void handleErrors(String err, final String api) {
        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);
        Snackbar snackbar = Snackbar.make(actionView, err, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("RETRY", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (api.equalsIgnoreCase("Residents")) {
                    callGetResidentList();
                } else if (api.equalsIgnoreCase("Update")) {
                    callUpdateResidentStatus();
                } else if (api.equalsIgnoreCase("MakeOwner")) {
                    callMarkAsOwner();
                } else if (api.equalsIgnoreCase("Remove")) {
                    removeResident();
                }
            }
        });
        snackbar.setActionTextColor(Color.YELLOW);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(Color.BLACK);
        // snackbar_text is the text view inside the Material snackbar layout; it is set to white
        // so it shows on the black background.
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Switches the posSelected member's role between receptionist and employee. Only user_id is
     * sent, and the local role changes only after a status true reply. The row is read before the
     * connectivity check, so posSelected must be a valid index even when offline.
     */
    public void callMarkAsOwner() {
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);

        // This must be final so that the anonymous listener can use it. It holds the role the row
        // had when the call began, and that value decides which way the success handler toggles.
        final String userType = residentList.get(posSelected).getUserType();

        if (HelperMethod.isConnected(getActivity())) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.workspace.example/v1/add/remove/approvar/member",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            helperMethod.hideProgressDialog();
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.getBoolean("status")) {
                                    // toggle the member between receptionist and employee
                                    if(userType.equalsIgnoreCase("receptionist")){
                                        residentList.get(posSelected).setUserType("employee");
                                    }else if(userType.equalsIgnoreCase("employee")){
                                        residentList.get(posSelected).setUserType("receptionist");
                                    }
                                    // A role other than receptionist or employee is left as it is,
                                    // but the list is still refreshed and the success toast is
                                    // still shown.
                                    adapter.memberList = residentList;
                                    adapter.notifyDataSetChanged();

                                    HelperMethod.showToast(getActivity(), object.getString("message"), false);
                                } else {
                                    if (object.getString("message").equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                        HelperMethod.logOutUser(getActivity());
                                    } else {
                                        HelperMethod.showToast(getActivity(), object.getString("message"), true);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    helperMethod.hideProgressDialog();
                    if (error instanceof TimeoutError) {
                        // The MakeOwner tag makes RETRY replay this method.
                        handleErrors("Connection timeout", "MakeOwner");
                    } else if (error instanceof NoConnectionError) {
                        handleErrors("No internet connection", "MakeOwner");
                    } else {
                        HelperMethod.showToast(getActivity(), "Server unreachable", true);
                    }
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
                    params.put("user_id", residentList.get(posSelected).getContactId());
                    return params;
                }
            };

            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(getActivity(), "Please wait...", false);
            stringRequest.setShouldCache(false);
            VolleySingleton.getInstance(getActivity()).cancelPendingRequests("change_member_role");
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest, "change_member_role");

        } else {
            handleErrors("No internet connection", "MakeOwner");
        }
    }

    /**
     * Deletes the posSelected member on the server and, after a status true reply, removes that
     * row locally. It is package-private, and RemoveMemberDialogListener in the same package calls
     * it.
     */
    void removeResident() {
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);

        if (HelperMethod.isConnected(getActivity())) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.workspace.example/v1/delete/company/member",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            helperMethod.hideProgressDialog();
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.getBoolean("status")) {
                                    // posSelected is an int, so this is remove(int) by index, not
                                    // remove(Object). Later rows shift down by one: removing index
                                    // 2 of 5 leaves 4 rows, and the old index 3 is now at 2.
                                    residentList.remove(posSelected);
                                    adapter.memberList = residentList;
                                    adapter.notifyDataSetChanged();
                                    HelperMethod.showToast(getActivity(), object.getString("message"), false);
                                } else {
                                    if (object.getString("message").equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                        HelperMethod.logOutUser(getActivity());
                                    } else {
                                        HelperMethod.showToast(getActivity(), object.getString("message"), true);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    helperMethod.hideProgressDialog();
                    if (error instanceof TimeoutError) {
                        handleErrors("Connection timeout", "Remove");
                    } else if (error instanceof NoConnectionError) {
                        handleErrors("No internet connection", "Remove");
                    } else {
                        HelperMethod.showToast(getActivity(), "Server unreachable", true);
                    }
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
                    // Read when Volley builds the body, so posSelected must still name the row to
                    // delete when the request is sent.
                    params.put("user_id", residentList.get(posSelected).getContactId());
                    return params;
                }
            };

            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(getActivity(), "Please wait...", false);
            stringRequest.setShouldCache(false);
            VolleySingleton.getInstance(getActivity()).cancelPendingRequests("delete_member");
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest, "delete_member");

        } else {
            handleErrors("No internet connection", "Remove");
        }
    }
}
