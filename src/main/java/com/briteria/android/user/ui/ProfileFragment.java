/*
 * Shows the signed-in user's profile and offers edit, QR code, password change, location sharing,
 * hardware refresh and logout actions. On view creation it wires the views, builds one
 * bottom-sheet confirmation dialog and then POSTs for the profile; the reply fills the name,
 * mobile and avatar plus cached user fields that the three edit triggers pass to
 * EditProfileActivity. Logout and hardware refresh share that sheet: the opening click sets its
 * submit label, and the submit handler picks the request by comparing that label with string
 * resources. The profile, refresh and logout requests send the same headers, show a progress
 * dialog, and on timeout or lost connection hand over to handleErrors, which switches to the
 * offline view and offers a retry keyed by a request-type string. A successful edit result
 * triggers a fresh profile fetch.
 */
package com.briteria.android.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.VolleySingleton;
import com.briteria.android.user.UserActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProfileFragment extends Fragment {
    private TextView textName, textMobile, textShareLocation, textChangePassword, textMyOrCode, textEdit, textLogout;
    private FloatingActionButton fabEdit;
    private CircleImageView imageUser;
    /**
     * rootView holds the profile content and noInternetView the offline screen; each request path
     * sets the content view visible and the offline view gone, and handleErrors does the opposite,
     * so exactly one of them shows after either step.
     */
    private RelativeLayout rootView, noInternetView;
    /**
     * Cached copies of the last profile reply, passed as extras whenever EditProfileActivity is
     * opened; they stay empty strings until the first successful fetch, so an edit opened before
     * that receives empty values.
     */
    private String userId = "", userName = "", userEmail = "", userGender = "", userMobile = "", imageUrl = "";
    private HelperMethod helperMethod;
    private ImageButton buttonEdit;
    /**
     * Snackbar anchor looked up in the host activity's layout rather than this fragment's, so it
     * has to exist in whatever activity hosts the fragment.
     */
    private CoordinatorLayout actionView;
    /**
     * Request code for the edit screen; onActivityResult only refetches the profile when this code
     * comes back together with RESULT_OK.
     */
    private int UPDATE_PROFILE = 11;
    /**
     * textTitle, textBody, textCancel and textSubmit live inside the shared confirmation sheet;
     * textTroubleshot is the row in the fragment layout that opens that sheet for hardware
     * refresh.
     */
    private TextView textTitle, textBody, textCancel, textSubmit, textTroubleshot;
    /**
     * A single sheet reused for both the logout and the hardware refresh prompts; its submit
     * label, set by whichever row opened it, is what selects the action on submit.
     */
    private BottomSheetDialog bottomAlertDialog;
    /**
     * Row holding the hardware refresh entry, shown only when the hardware_available preference is
     * true at view creation.
     */
    private LinearLayout troubleshotView;

    // To get profile data from server
    private void callGetProfile() {
        // The content view is restored before anything else, so a retry from the offline snackbar
        // brings the profile back into view while the request is pending; if the connection check
        // fails, handleErrors flips it straight back to the offline view.
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        // Without a connection no request is built; the else branch goes directly to the retry
        // snackbar with type Profile.
        if (HelperMethod.isConnected(getActivity())) {
            // No body parameters are supplied, so the server identifies the user only through the
            // headers that getHeaders builds below.
            final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://office-api.example/v1/company/user/profile",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The progress dialog is hidden first, so it closes on every reply,
                            // including one that later fails to parse.
                            helperMethod.hideProgressDialog();
                            Log.e("response ", response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // getBoolean and the getString calls throw JSONException when a
                                // key is missing or of the wrong type; the catch below only prints
                                // the trace, leaving the fragment in whatever state the statements
                                // before the throw produced.
                                final boolean success = jsonObject.getBoolean("status");
                                if (success) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    // The fields are stored one by one before any view is touched:
                                    // for a reply lacking email, imageUrl, userId, userName and
                                    // userMobile are updated but userGender is not, and the name,
                                    // mobile, avatar and edit button are all left unchanged
                                    // because the throw comes first.
                                    imageUrl = data.getString("image_path");
                                    userId = data.getString("id");
                                            userName = data.getString("name");
                                            userMobile = data.getString("mobile_number");
                                            userEmail = data.getString("email");
                                            userGender = data.getString("gender");
                                    textName.setText(userName);
                                    textMobile.setText(userMobile);
                                    // An empty path skips the load and keeps whatever the avatar
                                    // already shows; otherwise Picasso shows the placeholder while
                                    // loading and keeps it if the load fails.
                                    if (imageUrl != null && !imageUrl.isEmpty()) {
                                        RequestCreator creator = Picasso.get().load(imageUrl);
                                        creator.placeholder(R.drawable.placeholder);
                                        creator.error(R.drawable.placeholder);
                                        // A null callback means no notice of load success or
                                        // failure reaches this fragment.
                                        creator.into(imageUser, null);
                                    }
                                    // Only the edit button is toggled by the outcome, shown here
                                    // after success and hidden below on a refused reply; the FAB
                                    // and the edit text stay clickable in both cases.
                                    buttonEdit.setVisibility(View.VISIBLE);
                                } else {
                                    buttonEdit.setVisibility(View.GONE);
                                    // A refusal whose message equals the invalid_user_request
                                    // string, ignoring case, hands off to HelperMethod.logOutUser;
                                    // any other message is shown as a toast with its flag set to
                                    // true.
                                    if (jsonObject.getString("message").equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                        HelperMethod.logOutUser(getActivity());
                                    } else
                                        HelperMethod.showToast(getActivity(), jsonObject.getString("message"), true);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    helperMethod.hideProgressDialog();
                    // Only timeouts and missing connections switch to the offline view with a
                    // retry offer; any other VolleyError, such as a server error status, just
                    // shows a toast and keeps the content view.
                    if (error instanceof TimeoutError) {
                        handleErrors("Connection timeout", "Profile");
                    } else if (error instanceof NoConnectionError) {
                        handleErrors("No internet connection", "Profile");
                    } else
                        HelperMethod.showToast(getActivity(), "Server unreachable", true);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The header map is built afresh each time Volley asks for it, so the token
                    // and the company, user and device ids are read from LocalData at send time
                    // rather than when the request object was created.
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", LocalData.getAuthToken(getActivity()));
                    params.put("Accept", "application/json");
                    params.put("companyuid", LocalData.getCompanyId(getActivity()));
                    params.put("logged_user_id", LocalData.getUserId(getActivity()));
                    params.put("device_unique_id", LocalData.getDeviceUniqueId(getActivity()));
                    params.put("device_type", "android");
                    return params;
                }
            };
            // Hide then show puts up a non-cancelable progress dialog for this request; both
            // listeners above hide it again on their outcome.
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(getActivity(), "Please wait...", false);
            // Caching is off so every call reaches the server instead of being answered from
            // Volley's stored responses.
            stringRequest.setShouldCache(false);
            // The cancel uses the same profile_details tag the new request is queued under, so a
            // newer profile call, such as one from an edit result, supersedes an older one still
            // waiting.
            VolleySingleton.getInstance(getActivity()).cancelPendingRequests("profile_details");
            int socketTimeout = 30000;
            // The policy starts at a 30000 ms timeout with Volley's default retry count of one and
            // multiplier of 1, so the retry waits 30000 + 30000 × 1 = 60000 ms and a silent server
            // takes about 90 seconds before the error listener runs.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            stringRequest.setRetryPolicy(policy);
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest, "profile_details");
        } else {
            // The Profile type makes the snackbar's RETRY action call callGetProfile again.
            handleErrors("No internet connection", "Profile");
        }
    }

    /**
     * Switches to the offline view and shows a snackbar whose RETRY action reruns the failed call
     * selected by requestType, which is compared ignoring case against Profile, Troubleshot and
     * Logout; any other value yields a button that does nothing.
     */
    private void handleErrors(String error, String requestType) {
        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);
        // Copied into a final local so the anonymous click listener below can capture it.
        final String api = requestType;
        // LENGTH_INDEFINITE keeps the bar up until it is dismissed or replaced, so the retry offer
        // stays on screen until the user acts on it.
        Snackbar snackbar = Snackbar.make(actionView, error, Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Profile retry simply reruns callGetProfile, which restores the content
                        // view and checks the connection again.
                        if (api.equalsIgnoreCase("Profile"))
                            callGetProfile();
                        // The Troubleshot retry repeats the hardware refresh request that the
                        // confirmation sheet sends, with the same tag, headers, progress text and
                        // timeout.
                        if (api.equalsIgnoreCase("Troubleshot")) {
                            // Content view restored before the connection check, as callGetProfile
                            // does.
                            noInternetView.setVisibility(View.GONE);
                            rootView.setVisibility(View.VISIBLE);
                            if (HelperMethod.isConnected(getActivity())) {
                                final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://office-api.example/v1/refresh/hardware/access",
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                helperMethod.hideProgressDialog();
                                                try {
                                                    JSONObject jsonObject = new JSONObject(response);
                                                    final boolean success = jsonObject.getBoolean("status");
                                                    if (success) {
                                                        // On success the server's qr_code is stored through
                                                        // LocalData.setQrCode; the QR row later passes
                                                        // LocalData.getQrCode to ShowQRCodeActivity, so it
                                                        // shows the refreshed code.
                                                        LocalData.setQrCode(getActivity(), jsonObject.getString("qr_code"));
                                                        HelperMethod.showToast(getActivity(), jsonObject.getString("message"), false);
                                                    } else {
                                                        HelperMethod.showToast(getActivity(), jsonObject.getString("message"), true);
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
                                            // A repeated failure calls handleErrors again, which
                                            // builds a new snackbar with the same type, so each
                                            // timeout or lost connection offers another retry.
                                            handleErrors("Connection timeout", "Troubleshot");
                                        } else if (error instanceof NoConnectionError) {
                                            handleErrors("No internet connection", "Troubleshot");
                                        } else
                                            HelperMethod.showToast(getActivity(), "Server unreachable", true);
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
                                };
                                helperMethod.hideProgressDialog();
                                helperMethod.showProgressDialog(getActivity(), "Please wait...", false);
                                stringRequest.setShouldCache(false);
                                // Uses the refresh_hardware_status tag, the same one the sheet's
                                // submit path cancels and queues with, so the two entry points
                                // supersede each other's pending request.
                                VolleySingleton.getInstance(getActivity()).cancelPendingRequests("refresh_hardware_status");
                                int socketTimeout = 30000;
                                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                                stringRequest.setRetryPolicy(policy);
                                VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest, "refresh_hardware_status");
                            } else {
                                handleErrors("No internet connection", "Troubleshot");
                            }
                        }
                        // The Logout retry mirrors the sheet's logout request, including the
                        // Logging out... progress text.
                        if (api.equalsIgnoreCase("Logout")) {
                            noInternetView.setVisibility(View.GONE);
                            rootView.setVisibility(View.VISIBLE);
                            if (HelperMethod.isConnected(getActivity())) {
                                final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://office-api.example/v1/logout",
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                helperMethod.hideProgressDialog();
                                                Log.e("response ", response);
                                                try {
                                                    JSONObject jsonObject = new JSONObject(response);
                                                    final boolean success = jsonObject.getBoolean("status");
                                                    if (success) {
                                                        // Success calls HelperMethod.logOutUser and then
                                                        // toasts the server message with the flag false; a
                                                        // refused reply only toasts its message with the
                                                        // flag true, without calling logOutUser.
                                                        HelperMethod.logOutUser(getActivity());
                                                        HelperMethod.showToast(getActivity(), jsonObject.getString("message"), false);
                                                    } else {
                                                        HelperMethod.showToast(getActivity(), jsonObject.getString("message"), true);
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
                                                    handleErrors("Connection timeout", "Logout");
                                                } else if (error instanceof NoConnectionError) {
                                                    handleErrors("No internet connection", "Logout");
                                                } else
                                                    HelperMethod.showToast(getActivity(), "Server unreachable", true);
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
                                };
                                helperMethod.hideProgressDialog();
                                helperMethod.showProgressDialog(getActivity(), "Logging out...", false);
                                stringRequest.setShouldCache(false);
                                // The logout tag is shared with the sheet's logout path, so a
                                // retry supersedes a logout still waiting from there.
                                VolleySingleton.getInstance(getActivity()).cancelPendingRequests("logout");
                                int socketTimeout = 30000;
                                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                                stringRequest.setRetryPolicy(policy);
                                VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest, "logout");
                            } else {
                                handleErrors("No internet connection", "Logout");
                            }
                        }
                    }
                });
        // Yellow action text on a black bar with white message text; the message view is found
        // through the Material snackbar_text id.
        snackbar.setActionTextColor(Color.YELLOW);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.BLACK);
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment framework adds the
        // returned view itself.
        View root = inflater.inflate(R.layout.fragment_profile, container, false);
        FirebaseAnalytics.getInstance(getActivity());
        // The HelperMethod instance supplies the progress dialog calls used by every request here,
        // so it must be created before callGetProfile runs below.
        helperMethod = new HelperMethod();
        // actionView comes from the host activity, so the snackbar is anchored outside this
        // fragment's own layout.
        actionView = getActivity().findViewById(R.id.actionView);
        rootView = root.findViewById(R.id.rootView);
        noInternetView = root.findViewById(R.id.noInternetView);
        RelativeLayout profileCard = root.findViewById(R.id.profileCard);
        imageUser = root.findViewById(R.id.imageUser);
        textName = root.findViewById(R.id.textName);
        textEdit = root.findViewById(R.id.textEdit);
        buttonEdit = root.findViewById(R.id.buttonEdit);
        imageUser = root.findViewById(R.id.imageUser);
        textMobile = root.findViewById(R.id.textMobile);
        fabEdit = root.findViewById(R.id.fabEdit);
        textShareLocation = root.findViewById(R.id.textShareLocation);
        textChangePassword = root.findViewById(R.id.textChangePassword);
        textLogout = root.findViewById(R.id.textLogout);
        textMyOrCode = root.findViewById(R.id.textMyOrCode);
        TextView textMessage = root.findViewById(R.id.textMessage);
        troubleshotView = root.findViewById(R.id.troubleshotView);
        textTroubleshot = root.findViewById(R.id.textTroubleshot);
        ((UserActivity) getActivity()).setAddButtonVisibility();
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The flag is read from the default shared preferences and defaults to false, so the
        // troubleshooting row stays hidden until true has been stored there.
        boolean hardware_available =  SP.getBoolean("hardware_available",false);
        if(hardware_available) {
            troubleshotView.setVisibility(View.VISIBLE);
        }else{
            troubleshotView.setVisibility(View.GONE);
        }
        // One sheet is built per view creation and reused for both prompts; taps outside it do not
        // dismiss it.
        bottomAlertDialog = new BottomSheetDialog(getActivity());
        // rootView is given only as the parent for layout parameters and the view is not attached,
        // since the sheet takes it as its content.
        final View dialogLayout = getLayoutInflater().inflate(R.layout.custom_alert_dialog, rootView, false);
        bottomAlertDialog.setContentView(dialogLayout);
        bottomAlertDialog.setCanceledOnTouchOutside(false);
        textTitle = dialogLayout.findViewById(R.id.textTitle);
        textBody = dialogLayout.findViewById(R.id.textBody);
        textCancel = dialogLayout.findViewById(R.id.textCancel);
        textSubmit = dialogLayout.findViewById(R.id.textSubmit);
        // The profile fetch starts only after helperMethod, the layout views and the sheet exist,
        // because its callbacks and handleErrors use them.
        callGetProfile();
        // All three edit triggers open EditProfileActivity with the cached profile fields and
        // UPDATE_PROFILE, so an OK result from any of them refetches the profile.
        fabEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), EditProfileActivity.class)
                        .putExtra("userId", userId)
                        .putExtra("userName", userName)
                        .putExtra("userEmail", userEmail)
                        .putExtra("userMobile", userMobile)
                        .putExtra("userGender", userGender)
                        .putExtra("imageUrl", imageUrl), UPDATE_PROFILE);
            }
        });
        textEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), EditProfileActivity.class)
                        .putExtra("userId", userId)
                        .putExtra("userName", userName)
                        .putExtra("userEmail", userEmail)
                        .putExtra("userMobile", userMobile)
                        .putExtra("userGender", userGender)
                        .putExtra("imageUrl", imageUrl), UPDATE_PROFILE);
            }
        });
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), EditProfileActivity.class)
                        .putExtra("userId", userId)
                        .putExtra("userName", userName)
                        .putExtra("userEmail", userEmail)
                        .putExtra("userMobile", userMobile)
                        .putExtra("userGender", userGender)
                        .putExtra("imageUrl", imageUrl), UPDATE_PROFILE);
            }
        });
        // Relabels the shared sheet for hardware refresh; the submit label set here is exactly
        // what the submit handler matches on.
        textTroubleshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textTitle.setText(getResources().getString(R.string.troubleshot));
                textBody.setText(getResources().getString(R.string.troubleshot_confirmation));
                textSubmit.setText(getResources().getString(R.string.troubleshot));
                bottomAlertDialog.show();
            }
        });
        // Passes the QR code currently stored in LocalData, which a successful hardware refresh
        // overwrites.
        textMyOrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ShowQRCodeActivity.class)
                        .putExtra("qrCode", LocalData.getQrCode(getActivity())));
            }
        });
        textChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
            }
        });

        // Relabels the shared sheet for logout, with the log_out_text label that the submit
        // handler checks first.
        textLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textTitle.setText(getResources().getString(R.string.log_out_text));
                textBody.setText(getResources().getString(R.string.log_out_confirmation));
                textSubmit.setText(getResources().getString(R.string.log_out_text));
                bottomAlertDialog.show();
            }
        });

        // Closes the sheet without sending any request.
        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomAlertDialog.dismiss();
            }
        });

        // Chooses the action by the submit label the opening click set: log_out_text first, then
        // troubleshot, each compared ignoring case; when neither matches, nothing is sent and the
        // sheet just closes.
        textSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textSubmit.getText().toString().equalsIgnoreCase(getResources().getString(R.string.log_out_text))) {
                    noInternetView.setVisibility(View.GONE);
                    rootView.setVisibility(View.VISIBLE);
                    // Same connection check, tag, headers and 30000 ms policy as the Logout retry
                    // in handleErrors, so either path supersedes the other's pending logout.
                    if (HelperMethod.isConnected(getActivity())) {
                        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://office-api.example/v1/logout",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        helperMethod.hideProgressDialog();
                                        Log.e("response ", response);
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            final boolean success = jsonObject.getBoolean("status");
                                            if (success) {
                                                // On success logOutUser is called before the server
                                                // message is toasted.
                                                HelperMethod.logOutUser(getActivity());
                                                HelperMethod.showToast(getActivity(), jsonObject.getString("message"), false);
                                            } else {
                                                HelperMethod.showToast(getActivity(), jsonObject.getString("message"), true);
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
                                    // Network-level failures hand over to handleErrors with type
                                    // Logout, whose RETRY later sends this same logout request
                                    // again.
                                    handleErrors("Connection timeout", "Logout");
                                } else if (error instanceof NoConnectionError) {
                                    handleErrors("No internet connection", "Logout");
                                } else
                                    HelperMethod.showToast(getActivity(), "Server unreachable", true);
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
                        };
                        helperMethod.hideProgressDialog();
                        helperMethod.showProgressDialog(getActivity(), "Logging out...", false);
                        stringRequest.setShouldCache(false);
                        VolleySingleton.getInstance(getActivity()).cancelPendingRequests("logout");
                        int socketTimeout = 30000;
                        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                        stringRequest.setRetryPolicy(policy);
                        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest, "logout");
                    } else {
                        handleErrors("No internet connection", "Logout");
                    }
                } else if (textSubmit.getText().toString().equalsIgnoreCase(getResources().getString(R.string.troubleshot))) {
                    noInternetView.setVisibility(View.GONE);
                    rootView.setVisibility(View.VISIBLE);
                    if (HelperMethod.isConnected(getActivity())) {
                        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://office-api.example/v1/refresh/hardware/access",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        helperMethod.hideProgressDialog();
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            final boolean success = jsonObject.getBoolean("status");
                                            if (success) {
                                                // The new qr_code is stored only on success; a
                                                // refused reply leaves the previous code in
                                                // LocalData.
                                                LocalData.setQrCode(getActivity(), jsonObject.getString("qr_code"));
                                                HelperMethod.showToast(getActivity(), jsonObject.getString("message"), false);
                                            } else {
                                                HelperMethod.showToast(getActivity(), jsonObject.getString("message"), true);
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
                                    handleErrors("Connection timeout", "Troubleshot");
                                } else if (error instanceof NoConnectionError) {
                                    handleErrors("No internet connection", "Troubleshot");
                                } else
                                    HelperMethod.showToast(getActivity(), "Server unreachable", true);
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
                        };
                        helperMethod.hideProgressDialog();
                        helperMethod.showProgressDialog(getActivity(), "Please wait...", false);
                        stringRequest.setShouldCache(false);
                        VolleySingleton.getInstance(getActivity()).cancelPendingRequests("refresh_hardware_status");
                        int socketTimeout = 30000;
                        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                        stringRequest.setRetryPolicy(policy);
                        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest, "refresh_hardware_status");
                    } else {
                        handleErrors("No internet connection", "Troubleshot");
                    }
                }
                // Dismissal runs after whichever branch ran, so the sheet closes once the request
                // is queued or the offline snackbar is shown, not when the reply arrives.
                bottomAlertDialog.dismiss();
            }
        });

        imageUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the bitmap currently held by the avatar view; the cast needs that drawable
                // to be a BitmapDrawable, and any other drawable type makes it throw
                // ClassCastException.
                HelperMethod.showImage(getActivity(), ((BitmapDrawable) imageUser.getDrawable()).getBitmap());
            }
        });

        textShareLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link;
                // A stored navigation link takes precedence; otherwise a maps place URL is built
                // from the stored coordinates, so latitude 12.9 and longitude 77.5 end the URL
                // with 12.9,77.5.
                if (LocalData.getNavigationLink(getActivity()) != null)
                    link = LocalData.getNavigationLink(getActivity());
                else
                    link = "http://www.google.com/maps/place/" + LocalData.getLatitude(getActivity()) + "," + LocalData.getLongitude(getActivity());
                SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // company_address defaults to null, and string concatenation then writes the word
                // null into the message.
                String address = SP.getString("company_address",null);
                // The message lists the society name, the address, a blank line and then the link.
                String msg = " My location is:\n" + LocalData.getSocietyName(getActivity()) + ",\n" + address + "\n\nClick on this link to route via google maps " + link;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "My Location");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, msg);
                // The chooser wrapper makes the system ask for a target app each time instead of
                // using a remembered default.
                startActivity(Intent.createChooser(sharingIntent, "Share to"));
            }
        });
        return root;
    }


    /**
     * Adds nothing beyond the superclass; all setup happens in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the edit screen, recognised by UPDATE_PROFILE, triggers a refetch;
        // a cancelled edit leaves the shown data unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == UPDATE_PROFILE) {
            callGetProfile();
        }
    }
}
