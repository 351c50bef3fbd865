/*
 * Shows a screen of notification toggles and keeps each switch in step with a remote settings
 * service. On creation it binds the switches, builds one shared confirmation bottom sheet, hides
 * the rows that staff and employee roles don't use, and then loads the current values with
 * callGetNotificationSettings. A tap on a switch records the server key and the new value in nType
 * and nValue, then sends them with updateNotificationSetting either at once or after the user
 * confirms in the sheet. applySetting turns a key and a value back into a switch state. It is used
 * to show a saved change, to undo a cancelled one and to roll back one the server rejected.
 */
package com.briteria.android.user.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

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
import com.briteria.android.user.UserActivity;
import com.briteria.android.user.response.NotificationSettingsResponse;

import java.util.HashMap;
import java.util.Map;

public class NotificationSettingsFragment extends Fragment {
    /**
     * Divider views next to the local services row and the permanent members row; they are kept as
     * fields because the staff and employee branch hides them together with their rows.
     */
    public View viewDailyVisitor, viewPermanentMembers;
    /**
     * The pending change: nType holds the server key of the last tapped switch (for example
     * "kids") and nValue holds its new state, "1" or "0". The click handlers, the dialog buttons,
     * the update request body and its response all read these two fields, so only one change is in
     * flight at a time.
     */
    public String nType = "", nValue = "";
    public TextView textAppSettings, textEntryExitHint, textTitle, textBody, textCancel,
            textIntercomSettingHint, textSubmit, textIntercomSetup, textMessage;
    public CoordinatorLayout actionView;
    public RelativeLayout rootView, noInternetView, intercomSettingView,
            myVisitorInviteView, myPermanentMembersView;
    public SwitchCompat switchMuteNotification, switchNotificationIntercom,
            switchInviteMyVisitor, switchInviteGuest, switchInviteVendor, switchKids,
            switchSchoolBus, switchPermanentMembers;
    public HelperMethod helperMethod;
    /**
     * A single bottom sheet shared by all switches; each click handler rewrites its title, body
     * and submit label before showing it.
     */
    public BottomSheetDialog bottomAlertDialog;

    public NotificationSettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, because the fragment
        // machinery adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_notification_settings, container, false);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        helperMethod = new HelperMethod();
        // actionView lives in the host activity, not in this fragment's layout, and handleErrors
        // anchors its snackbar to it.
        actionView = getActivity().findViewById(R.id.actionView);
        rootView = view.findViewById(R.id.rootView);
        noInternetView = view.findViewById(R.id.noInternetView);
        ((UserActivity) getActivity()).setAddButtonVisibility();
        intercomSettingView = view.findViewById(R.id.intercomSettingView);
        LinearLayout myNotificationView = view.findViewById(R.id.myNotificationView);
        switchMuteNotification = view.findViewById(R.id.switchMuteNotification);
        switchNotificationIntercom = view.findViewById(R.id.switchNotificationIntercom);
        switchInviteMyVisitor = view.findViewById(R.id.switchInviteMyVisitor);
        switchInviteGuest = view.findViewById(R.id.switchInviteGuest);
        switchInviteVendor = view.findViewById(R.id.switchInviteVendor);
        switchKids = view.findViewById(R.id.switchKids);
        switchSchoolBus = view.findViewById(R.id.switchSchoolBus);
        switchPermanentMembers = view.findViewById(R.id.switchPermanentMembers);
        textIntercomSetup = view.findViewById(R.id.textIntercomSetup);
        TextView textIntercomSettingTitle = view.findViewById(R.id.textIntercomSettingTitle);
        textIntercomSettingHint = view.findViewById(R.id.textIntercomSettingHint);
        textEntryExitHint = view.findViewById(R.id.textEntryExitHint);
        textAppSettings = view.findViewById(R.id.textAppSettings);
        RelativeLayout muteNotificationView = view.findViewById(R.id.muteNotificationView);
        myVisitorInviteView = view.findViewById(R.id.myVisitorInviteView);
        RelativeLayout guestInviteView = view.findViewById(R.id.guestInviteView);
        RelativeLayout vendorInviteView = view.findViewById(R.id.vendorInviteView);
        RelativeLayout kidsView = view.findViewById(R.id.kidsView);
        RelativeLayout schoolBusView = view.findViewById(R.id.schoolBusView);
        myPermanentMembersView = view.findViewById(R.id.myPermanentMembersView);
        viewDailyVisitor = view.findViewById(R.id.viewDailyVisitor);
        View viewGuest = view.findViewById(R.id.viewGuest);
        View viewVendor = view.findViewById(R.id.viewVendor);
        View viewKids = view.findViewById(R.id.viewKids);
        View viewSchoolBus = view.findViewById(R.id.viewSchoolBus);
        viewPermanentMembers = view.findViewById(R.id.viewPermanentMembers);
        TextView textPermanentMembersHint = view.findViewById(R.id.textPermanentMembersHint);
        textMessage = view.findViewById(R.id.textMessage);

        //alert dialog
        bottomAlertDialog = new BottomSheetDialog(getActivity());
        View bottomSheetViewAlert = getLayoutInflater().inflate(R.layout.custom_alert_dialog, null);
        bottomAlertDialog.setContentView(bottomSheetViewAlert);
        // Both touch-outside and back-press dismissal are turned off, so the sheet can only be
        // closed by Cancel or Submit. This matters because the switch has already been toggled
        // when the sheet opens, and only Cancel puts it back.
        bottomAlertDialog.setCanceledOnTouchOutside(false);
        bottomAlertDialog.setCancelable(false);
        textTitle = bottomSheetViewAlert.findViewById(R.id.textTitle);
        textBody = bottomSheetViewAlert.findViewById(R.id.textBody);
        textCancel = bottomSheetViewAlert.findViewById(R.id.textCancel);
        textSubmit = bottomSheetViewAlert.findViewById(R.id.textSubmit);

        // The role comparison ignores case, and the null check protects the equalsIgnoreCase calls
        // below. Staff and employee users get office-oriented hint texts, and the intercom,
        // permanent members and local services rows are hidden together with their dividers.
        if (LocalData.getUserRole(getActivity()) != null) {
            if (LocalData.getUserRole(getActivity()).equalsIgnoreCase("staff") ||
                    LocalData.getUserRole(getActivity()).equalsIgnoreCase("employee")) {
                textIntercomSettingHint.setText("Notification and IVR call when there's an" +
                        " uninvited visitor at the reception");
                textEntryExitHint.setText("This will notify of all entry/exit of visitors to your" +
                        " office");
                intercomSettingView.setVisibility(View.GONE);
                myPermanentMembersView.setVisibility(View.GONE);
                viewPermanentMembers.setVisibility(View.GONE);
                myVisitorInviteView.setVisibility(View.GONE);
                viewDailyVisitor.setVisibility(View.GONE);
            }
        }

        textAppSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system App info page for the given package, where the user can change
                // OS-level notification permission; FLAG_ACTIVITY_NEW_TASK starts it as a separate
                // task.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:com.briteria.android"))
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // By the time onClick runs, the switch has already toggled, so isChecked() is the state
        // the user just chose. Setting a switch in code with setChecked does not fire an
        // OnClickListener, so the setters below never send requests by themselves.
        switchMuteNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nType = "is_muted";
                // For mute, turning it on is the step that needs confirming, while turning it off
                // is sent at once. This is the reverse of the other switches, where turning off
                // asks first.
                if (switchMuteNotification.isChecked()) {
                    nValue = "1";
                    textTitle.setText("Mute Notification Sound");
                    textBody.setText("Are you sure you want to mute all notifications?");
                    textSubmit.setText("Confirm");
                    bottomAlertDialog.show();
                } else {
                    nValue = "0";
                    updateNotificationSetting();
                }
            }
        });

        switchNotificationIntercom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the intercom notification on is sent at once; turning it off asks for
                // confirmation first.
                nType = "approval_notification";
                if (switchNotificationIntercom.isChecked()) {
                    nValue = "1";
                    updateNotificationSetting();
                } else {
                    nValue = "0";
                    textTitle.setText("Disable Notifications");
                    textBody.setText("Disabling it'll stop notifications/calls on your " +
                            "registered members of the flat will keep on getting the same." +
                            " Are you sure?");
                    textSubmit.setText("Disable");
                    bottomAlertDialog.show();
                }
            }
        });

        switchPermanentMembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same pattern repeats for each remaining category switch. The key written to
                // nType must match a case in applySetting, or a cancel or a rejected update cannot
                // restore the switch.
                nType = "permanent_members";
                if (switchPermanentMembers.isChecked()) {
                    nValue = "1";
                    updateNotificationSetting();
                } else {
                    nValue = "0";
                    textTitle.setText("Disable Notifications");
                    textBody.setText("Are you sure you don't want to receive entry/exit" +
                            " notifications of your permanent members?");
                    textSubmit.setText("Disable");
                    bottomAlertDialog.show();
                }
            }
        });

        switchInviteMyVisitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This switch is bound to the local services key, even though its view is named
                // for visitor invites.
                nType = "local_services";
                if (switchInviteMyVisitor.isChecked()) {
                    nValue = "1";
                    updateNotificationSetting();
                } else {
                    nValue = "0";
                    textTitle.setText("Disable Notifications");
                    textBody.setText("Are you sure you don't want to receive entry/exit" +
                            " notifications of your local services?");
                    textSubmit.setText("Disable");
                    bottomAlertDialog.show();
                }
            }
        });

        switchInviteGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guest switch uses the server key "visitor".
                nType = "visitor";
                if (switchInviteGuest.isChecked()) {
                    nValue = "1";
                    updateNotificationSetting();
                } else {
                    nValue = "0";
                    textTitle.setText("Disable Notifications");
                    textBody.setText("Are you sure you don't want to receive entry/exit" +
                            " notifications of your guests");
                    textSubmit.setText("Disable");
                    bottomAlertDialog.show();
                }
            }
        });

        switchInviteVendor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nType = "vendors";
                if (switchInviteVendor.isChecked()) {
                    nValue = "1";
                    updateNotificationSetting();
                } else {
                    nValue = "0";
                    textTitle.setText("Disable Notifications");
                    textBody.setText("Are you sure you don't want to receive entry/exit" +
                            " notifications of your delivery, cab or other vendors");
                    textSubmit.setText("Disable");
                    bottomAlertDialog.show();
                }
            }
        });

        switchKids.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nType = "kids";
                if (switchKids.isChecked()) {
                    nValue = "1";
                    updateNotificationSetting();
                } else {
                    nValue = "0";
                    textTitle.setText("Disable Notifications");
                    textBody.setText("Are you sure you don't want to receive entry/exit" +
                            " notifications of your kids");
                    textSubmit.setText("Disable");
                    bottomAlertDialog.show();
                }
            }
        });

        switchSchoolBus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nType = "school_bus";
                if (switchSchoolBus.isChecked()) {
                    nValue = "1";
                    updateNotificationSetting();
                } else {
                    nValue = "0";
                    textTitle.setText("Disable Notifications");
                    textBody.setText("Are you sure you don't want to receive entry/exit" +
                            " notifications of your kids school bus");
                    textSubmit.setText("Disable");
                    bottomAlertDialog.show();
                }
            }
        });

        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel restores the state from before the tap, which is the opposite of nValue.
                // For example, if the user unchecks Kids, nValue is "0", so Cancel calls
                // applySetting("kids", "1") and the switch is checked again. If nType is still ""
                // because no switch has been tapped, applySetting matches no case and nothing
                // changes.
                if (nValue.equalsIgnoreCase("1")) {
                    applySetting(nType, "0");
                } else {
                    applySetting(nType, "1");
                }
                bottomAlertDialog.dismiss();
            }
        });

        textSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit sends the change already held in nType and nValue; the sheet is dismissed
                // right away, while the request shows its own progress dialog.
                updateNotificationSetting();
                bottomAlertDialog.dismiss();
            }
        });

        textIntercomSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), TestNotificationIVRActivity.class);
                startActivity(mIntent);
            }
        });

        // The settings are fetched every time the view is created, so the switches show server
        // state, not the layout defaults.
        callGetNotificationSettings();
        return view;
    }

    /**
     * Maps a server key to the setter for its switch. Unknown keys, including the initial empty
     * nType, fall through every case and do nothing. A null key would throw, because a switch on a
     * String calls hashCode.
     */
    private void applySetting(String typeKey, String val) {
        switch (typeKey) {
            case "is_muted":
                setMuteSetting(val);
                break;
            case "approval_notification":
                setIntercomSetting(val);
                break;
            case "permanent_members":
                setSwitchPermanentMembersSetting(val);
                break;
            case "local_services":
                setLocalServicesSetting(val);
                break;
            case "visitor":
                setGuestSetting(val);
                break;
            case "vendors":
                setVendorsSetting(val);
                break;
            case "kids":
                setKidsSetting(val);
                break;
            case "school_bus":
                setSchoolBusSetting(val);
                break;
        }
    }


    /**
     * Loads every setting in one request and applies each to its switch. It first restores the
     * normal content view in case an earlier error had swapped in the no-internet view. If there
     * is no connection, no request is made and the no-internet view with a retry snackbar is shown
     * instead.
     */
    public final void callGetNotificationSettings() {
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        if (HelperMethod.isConnected(getActivity())) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://api.visitordesk.example/v1/get/notification/settings",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            // The progress dialog is hidden first, so it closes even if parsing
                            // below throws.
                            helperMethod.hideProgressDialog();
                            try {
                                NotificationSettingsResponse mResponse = new Gson().fromJson(s,
                                        NotificationSettingsResponse.class);
                                // The setters below run in order and share one try block. If any
                                // value is null, the equalsIgnoreCase call throws, the catch stops
                                // it, and the switches after it keep their current state.
                                if (mResponse.isStatus()) {
                                    textMessage.setVisibility(View.GONE);
                                    setMuteSetting(mResponse.getNotificationSettings().getIsMuted());
                                    setIntercomSetting(mResponse.getNotificationSettings()
                                            .getApprovalNotification());
                                    setSwitchPermanentMembersSetting(mResponse
                                            .getNotificationSettings().getPermanentMembers());
                                    setLocalServicesSetting(mResponse.getNotificationSettings()
                                            .getLocalServices());
                                    setGuestSetting(mResponse.getNotificationSettings().getVisitor());
                                    setVendorsSetting(mResponse.getNotificationSettings().getVendors());
                                    setKidsSetting(mResponse.getNotificationSettings().getKids());
                                    setSchoolBusSetting(mResponse.getNotificationSettings()
                                            .getSchoolBus());
                                } else {
                                    // A failure message equal to the invalid_user_request string
                                    // resource logs the user out; any other failure message is
                                    // shown in textMessage. The comparison ignores case.
                                    if (mResponse.getMessage().equalsIgnoreCase(getResources()
                                            .getString(R.string.invalid_user_request))) {
                                        HelperMethod.logOutUser(getActivity());
                                    } else {
                                        textMessage.setText(mResponse.getMessage());
                                        textMessage.setVisibility(View.VISIBLE);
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
                            textMessage.setVisibility(View.GONE);
                            // Timeouts and missing connections replace the content with the
                            // no-internet view; the "Settings" tag makes the snackbar's RETRY call
                            // this fetch again. Other Volley errors keep the content and show a
                            // text message.
                            if (error instanceof TimeoutError) {
                                handleErrors("Connection timeout", "Settings");
                            } else if (error instanceof NoConnectionError) {
                                handleErrors("No internet connection", "Settings");
                            } else {
                                textMessage.setText("Server unreachable");
                                textMessage.setVisibility(View.VISIBLE);
                            }

                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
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
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("flat_id", LocalData.getCompanyId(getActivity()));
                    return params;
                }
            };
            // Hiding before showing keeps repeated calls from stacking progress dialogs.
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(getActivity(), "Please wait...", false);
            stringRequest.setShouldCache(false);
            // Pending requests under this tag are cancelled before the new one is queued under the
            // same tag, so repeated loads leave only the latest one in the queue.
            VolleySingleton.getInstance(getActivity()).cancelPendingRequests
                    ("notifications_settings");
            // The initial timeout is 30000 ms, with Volley's default retry count and backoff
            // multiplier. TimeoutError reaches the error listener only after those retries are
            // used up.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy
                    .DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest,
                    "notifications_settings");
        } else {
            handleErrors("No internet connection", "Settings");
        }
    }

    /**
     * Sends the one change held in nType and nValue and, after the response, either keeps or
     * reverts the matching switch. It is called by the switches that need no confirmation, by
     * Submit, and by the RETRY action. It resets the visible views and checks the connection the
     * same way as the fetch.
     */
    private void updateNotificationSetting() {
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        if (HelperMethod.isConnected(getActivity())) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://api.visitordesk.example/v1/update/notification/settings",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            helperMethod.hideProgressDialog();
                            try {
                                NotificationSettingsResponse mResponse = new Gson().fromJson(s,
                                        NotificationSettingsResponse.class);
                                if (mResponse.isStatus()) {
                                    // The switch is already in the new state; applying nValue
                                    // again keeps it there. The response reads nType and nValue as
                                    // they are when it arrives, so a tap on another switch while
                                    // the request is pending changes which switch this updates.
                                    applySetting(nType, nValue);
                                    HelperMethod.showToast(getActivity(), mResponse.getMessage(), false);
                                } else {
                                    // revert the switch to the state before the request
                                    if (nValue.equalsIgnoreCase("0")) {
                                        applySetting(nType, "1");
                                    } else {
                                        applySetting(nType, "0");
                                    }
                                    if (mResponse.getMessage().equalsIgnoreCase(getResources()
                                            .getString(R.string.invalid_user_request))) {
                                        HelperMethod.logOutUser(getActivity());
                                    } else {
                                        HelperMethod.showToast(getActivity(), mResponse.getMessage(),
                                                true);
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
                            // On any network error the switch is left in its toggled state and is
                            // not reverted. Timeouts and missing connections offer RETRY with the
                            // "Update" tag, which resends the current nType and nValue.
                            if (error instanceof TimeoutError) {
                                handleErrors("Connection timeout", "Update");
                            } else if (error instanceof NoConnectionError) {
                                handleErrors("No internet connection", "Update");
                            } else {
                                HelperMethod.showToast(getActivity(), "Server unreachable",
                                        true);
                            }

                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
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
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("flat_id", LocalData.getCompanyId(getActivity()));
                    params.put(nType, nValue);
                    return params;
                }
            };
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(getActivity(), "Please wait...", false);
            stringRequest.setShouldCache(false);
            // This uses a separate tag from the fetch, so an update cancels only an earlier
            // pending update and never a settings load.
            VolleySingleton.getInstance(getActivity()).cancelPendingRequests
                    ("update_notification_setting");
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy
                    .DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest,
                    "update_notification_setting");
        } else {
            handleErrors("No internet connection", "Update");
        }
    }

    /**
     * Hides the settings content behind the no-internet view and shows an indefinite snackbar
     * until the user acts. callAPI selects what RETRY runs: "Settings" reloads, "Update" resends
     * the pending change, and any other value only dismisses the snackbar.
     */
    public final void handleErrors(String snakbarText, final String callAPI) {
        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);
        Snackbar snackbar = Snackbar.make(actionView, snakbarText, Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callAPI.equalsIgnoreCase("Settings")) {
                            callGetNotificationSettings();
                        } else if (callAPI.equalsIgnoreCase("Update")) {
                            updateNotificationSetting();
                        }
                    }
                });
        snackbar.setActionTextColor(Color.YELLOW);
        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(Color.BLACK);
        // The snackbar's own message view is looked up by the Material snackbar_text id, so its
        // text color can be set to white against the black background.
        TextView textView =
                (TextView) snackBarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Each setter below maps a server value to its switch. "1" checks it and "0" unchecks it,
     * ignoring case. Any other string leaves the switch unchanged, and a null value throws
     * NullPointerException.
     */
    public final void setSwitchPermanentMembersSetting(String apiValue) {
        if (apiValue.equalsIgnoreCase("1")) {
            switchPermanentMembers.setChecked(true);
        } else if (apiValue.equalsIgnoreCase("0")) {
            switchPermanentMembers.setChecked(false);
        }
    }

    /**
     * Drives the switch bound to the local services key.
     */
    public final void setLocalServicesSetting(String apiValue) {
        if (apiValue.equalsIgnoreCase("1")) {
            switchInviteMyVisitor.setChecked(true);
        } else if (apiValue.equalsIgnoreCase("0")) {
            switchInviteMyVisitor.setChecked(false);
        }
    }

    /**
     * Drives the guest switch, which uses the server key "visitor".
     */
    public final void setGuestSetting(String apiValue) {
        if (apiValue.equalsIgnoreCase("1")) {
            switchInviteGuest.setChecked(true);
        } else if (apiValue.equalsIgnoreCase("0")) {
            switchInviteGuest.setChecked(false);
        }
    }

    /**
     * Drives the vendor switch for the "vendors" key.
     */
    public final void setVendorsSetting(String apiValue) {
        if (apiValue.equalsIgnoreCase("1")) {
            switchInviteVendor.setChecked(true);
        } else if (apiValue.equalsIgnoreCase("0")) {
            switchInviteVendor.setChecked(false);
        }
    }

    /**
     * Drives the kids switch for the "kids" key.
     */
    public final void setKidsSetting(String apiValue) {
        if (apiValue.equalsIgnoreCase("1")) {
            switchKids.setChecked(true);
        } else if (apiValue.equalsIgnoreCase("0")) {
            switchKids.setChecked(false);
        }
    }

    /**
     * Drives the school bus switch for the "school_bus" key.
     */
    public final void setSchoolBusSetting(String apiValue) {
        if (apiValue.equalsIgnoreCase("1")) {
            switchSchoolBus.setChecked(true);
        } else if (apiValue.equalsIgnoreCase("0")) {
            switchSchoolBus.setChecked(false);
        }
    }

    /**
     * Drives the intercom switch, whose server key is "approval_notification".
     */
    public final void setIntercomSetting(String apiValue) {
        if (apiValue.equalsIgnoreCase("1")) {
            switchNotificationIntercom.setChecked(true);
        } else if (apiValue.equalsIgnoreCase("0")) {
            switchNotificationIntercom.setChecked(false);
        }
    }

    /**
     * Drives the mute switch for the "is_muted" key. Here "1" means muted, so a checked switch
     * means sounds are off.
     */
    public final void setMuteSetting(String apiValue) {
        if (apiValue.equalsIgnoreCase("1")) {
            switchMuteNotification.setChecked(true);
        } else if (apiValue.equalsIgnoreCase("0")) {
            switchMuteNotification.setChecked(false);
        }
    }
}
