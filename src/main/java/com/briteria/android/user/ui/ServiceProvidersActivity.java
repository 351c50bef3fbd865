/*
 * Shows the providers offering one service in a list and lets admins and receptionists narrow it
 * to a time window. The activity reads the service id and name from its intent, then
 * callGetServiceList posts a list request whose result is parsed and handed to the adapter, or
 * routed to handleErrors, which offers a retry. The filter dialog and endTimePicker store the
 * chosen window in the shared fields entryDate and exitDate, which getParams reads only when a
 * non-null time argument is passed. A granted permission request with code 107 dials the provider
 * at posSelected.
 */
package com.briteria.android.user.ui;

import android.app.Dialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.briteria.android.healpers.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.briteria.android.R;
import com.briteria.android.healpers.CheckPermission;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.VolleySingleton;
import com.briteria.android.user.adapter.ServiceProvidersAdapter;
import com.briteria.android.user.model.ServicePersonModel;
import com.briteria.android.user.response.ServiceListResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ServiceProvidersActivity extends AppCompatActivity {

    public HelperMethod helperMethod;
    public CheckPermission checkPermission;
    public CoordinatorLayout actionView;
    public RelativeLayout rootView, noInternetView;
    public RecyclerView recycleViewServiceList;
    /**
     * Replaced by a new list on every response rather than cleared, and re-read from the adapter
     * in dialNumber.
     */
    public ArrayList<ServicePersonModel> servicesProviderList;
    public ServiceProvidersAdapter recyclerAdapter;
    public String serviceName, serviceId;
    /**
     * Index into the adapter's provider list used by dialNumber; nothing in this class assigns it,
     * so whoever requests permission 107 must set it first.
     */
    public int posSelected;

    /**
     * Start and end of the filter window, shared by the filter dialog, the time pickers and
     * getParams; both stay null until the filter dialog is first opened.
     */
    public Date entryDate = null, exitDate = null;
    public TextView textViewStartTime, textViewEndTime, textViewDate, textNoRecord;
    /**
     * Static, so it holds the instance from the most recently created activity.
     */
    public static FirebaseAnalytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_providers);
        try {
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                // The extras are read only inside this null check, so without an action bar
                // serviceId stays null and is sent as such in getParams.
                serviceId = getIntent().getStringExtra("serviceId");
                serviceName = getIntent().getStringExtra("serviceName");
                supportActionBar.setTitle(serviceName);
            }
            analytics = FirebaseAnalytics.getInstance(this);
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*initialize views*/
    public final void initView() {
        helperMethod = new HelperMethod();
        checkPermission = new CheckPermission(this);
        actionView = findViewById(R.id.actionView);
        rootView = findViewById(R.id.rootView);
        noInternetView = findViewById(R.id.noInternetView);
        recycleViewServiceList = findViewById(R.id.recycleViewServiceList);
        textNoRecord = findViewById(R.id.textNoRecord);

        //calling get service list
        callGetServiceList(null);

        recycleViewServiceList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
        recycleViewServiceList.setLayoutManager(layoutManager);
        servicesProviderList = new ArrayList<>();
        recyclerAdapter = new ServiceProvidersAdapter(this, servicesProviderList);
        recycleViewServiceList.setAdapter(recyclerAdapter);
    }


    /*api request to get services list .*/
    public final void callGetServiceList(final String time) {

        // Restores the normal layout first, so a retry from handleErrors hides the no-internet
        // view again.
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);

        if (HelperMethod.isConnected(getBaseContext())) {

            StringRequest postRequest = new StringRequest
                    (Request.Method.POST, "https://backend.example/v1/service/providers/list",
                            response -> {

                                // The progress dialog is hidden before parsing, so it closes even
                                // when parsing throws below.
                                helperMethod.hideProgressDialog();
                                try {
                                    textNoRecord.setVisibility(View.GONE);
                                    Gson gson = new Gson();
                                    ServiceListResponse servicesResponse = gson.fromJson(response, ServiceListResponse.class);
                                    // On failure the list is emptied before the message is
                                    // checked, so stale results from an earlier filter never
                                    // remain visible.
                                    if (servicesResponse.isStatus()) {

                                        servicesProviderList = new ArrayList<>();
                                        servicesProviderList.addAll(servicesResponse.getServicesProviderList());
                                        recyclerAdapter.notifySpData(servicesProviderList);

                                    } else {

                                        servicesProviderList = new ArrayList<>();
                                        recyclerAdapter.notifySpData(servicesProviderList);

                                        // Matches by substring, so any server message containing
                                        // that phrase is shown inline instead of as a toast.
                                        if (servicesResponse.getMessage().contains("No data found")) {

                                            textNoRecord.setText(servicesResponse.getMessage());
                                            textNoRecord.setVisibility(View.VISIBLE);

                                        } else if (servicesResponse.getMessage().equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {

                                            // A message equal, ignoring case, to the
                                            // invalid_user_request string ends the session instead
                                            // of showing an error.
                                            HelperMethod.logOutUser(ServiceProvidersActivity.this);
                                            textNoRecord.setVisibility(View.GONE);

                                        } else {

                                            //failed;
                                            HelperMethod.showToast(getBaseContext(), servicesResponse.getMessage(), true);
                                            textNoRecord.setVisibility(View.GONE);
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            },
                            error -> {

                                helperMethod.hideProgressDialog();
                                // Only timeouts and missing connections switch to the retry view;
                                // any other error shows a toast and leaves the current layout and
                                // list as they were.
                                if (error instanceof TimeoutError) {
                                    handleErrors("Connection timeout", time);
                                } else if (error instanceof NoConnectionError) {
                                    handleErrors("No internet connection", time);
                                } else {
                                    HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                                }
                            }) {

                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> headers = new HashMap<>();
                            // Each header value is read from local storage when the request is
                            // sent, not when it is built.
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
                            Map<String, String> param = new HashMap<>();
                            param.put("service_id", serviceId);

                            // Both window bounds are sent together, taken from the shared fields
                            // at send time, so changing them after queuing changes what is sent.
                            if (time != null) {
                                param.put("from_time", HttpHeaderParser.getServerFormatDateTime(entryDate));
                                param.put("to_time", HttpHeaderParser.getServerFormatDateTime(exitDate));
                            }

                            return param;
                        }
                    };

            // Any dialog still open from an earlier request is hidden before a new one is shown;
            // the third argument differs between the initial load and a filtered load.
            helperMethod.hideProgressDialog();
            if (time == null) {
                helperMethod.showProgressDialog(this, "Loading services...", true);
            } else {
                helperMethod.showProgressDialog(this, "Loading services...", false);
            }

            postRequest.setShouldCache(false);
            // Called with the same tag used when enqueuing below, so an earlier list request
            // queued under that tag is targeted before the new one is added.
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("sp_list");
            // Volley's policy: 30000 ms timeout, one retry, multiplier 1.0, so the retry waits
            // 30000 + 30000 × 1.0 = 60000 ms, about 90 seconds in total before a TimeoutError.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            // Access the RequestQueue through your singleton class.
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest, "sp_list");
        } else {

            handleErrors("No internet connection", time);
        }
    }


    /*show snackbar each time when error is generated*/
    public final void handleErrors(String snakbarText, final String time) {

        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);

        Snackbar snakbar = Snackbar.make(
                actionView, snakbarText,
                Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", v -> callGetServiceList(time));
        snakbar.setActionTextColor(Color.YELLOW);
        View sbView = snakbar.getView();
        sbView.setBackgroundColor(Color.BLACK);
        // Looks up the snackbar's own message view by id to color the text white on the black
        // background.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snakbar.show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.menu_filter) {
            HelperMethod.setAnalyticsLog(analytics, "button", "filter_service", "show_service_provider_list_filter_dialog");
            showSelectDateAndTimeDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /*set filter dialog*/
    private void showSelectDateAndTimeDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.filter_service_providers_dialog);
        dialog.setCanceledOnTouchOutside(false);
        textViewStartTime = dialog.findViewById(R.id.textViewEntryTime);
        textViewEndTime = dialog.findViewById(R.id.textViewExitTime);
        textViewDate = dialog.findViewById(R.id.textViewDate);
        TextView textViewApply = dialog.findViewById(R.id.textViewApply);
        textViewDate.setText(HttpHeaderParser.getCurrentDate());

        /*get current date*/
        final Calendar c = Calendar.getInstance();
        c.getTime();
        // Example: opened at 14:10, entryDate becomes 14:10 and exitDate 15:10 on today's date,
        // with both time labels empty.
        entryDate = c.getTime();
        c.add(Calendar.MINUTE, 60);
        exitDate = c.getTime();

        /*select date*/
        textViewDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HelperMethod.setAnalyticsLog(analytics, "button", "select_date", "select_expected_start_date");
                final Calendar datePickerCalendar = Calendar.getInstance();
                // The picker starts at the current entry date and keeps its time of day, so
                // picking a date changes only the day.
                datePickerCalendar.setTime(entryDate);
                DatePickerDialog.OnDateSetListener dd = (arg0, year, month, date) -> {
                    datePickerCalendar.set(year, month, date);
                    textViewDate.setText(HttpHeaderParser.getSelectedDate(datePickerCalendar.getTime()));
                    textViewStartTime.setText("From- " + HttpHeaderParser.getTimeString12HourFormatTime(datePickerCalendar.getTime()));
                    // This only shows the start time picker; its listener runs later, after the
                    // lines below, so the time chosen there overwrites the provisional entryDate
                    // and exitDate set here.
                    endTimePicker(datePickerCalendar.getTime(), 0); //select time
                    entryDate = datePickerCalendar.getTime();
                    // The provisional end is entry plus 5 minutes, and its label is cleared so
                    // Apply is refused until a time is picked, which also fills the end label.
                    datePickerCalendar.add(Calendar.MINUTE, 5);
                    textViewEndTime.setText("");
                    exitDate = datePickerCalendar.getTime();
                };
                DatePickerDialog dialog = new DatePickerDialog(ServiceProvidersActivity.this, dd, datePickerCalendar.get(Calendar.YEAR), datePickerCalendar.get(Calendar.MONTH), datePickerCalendar.get(Calendar.DAY_OF_MONTH));
                // The earliest selectable day is the current entry date, so the window cannot be
                // moved to an earlier day.
                dialog.getDatePicker().setMinDate(datePickerCalendar.getTimeInMillis());
                dialog.show();
            }
        });


        /*select time*/
        textViewStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HelperMethod.setAnalyticsLog(analytics, "button", "select_time", "select_from_time");
                // Mode 0 edits the start, and its listener also moves the end to one hour later.
                endTimePicker(entryDate, 0);
            }
        });


        /*click to select end time*/
        textViewEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HelperMethod.setAnalyticsLog(analytics, "button", "select_time", "select_to_time");
                endTimePicker(exitDate, 1);
            }
        });


        /*click to apply*/
        textViewApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Emptiness of the labels is the check: the start label is filled by the date or
                // start time pickers, and the end label only by a time picker.
                if (textViewStartTime.getText().toString().isEmpty()) {

                    HelperMethod.showToast(getBaseContext(), "Please select expected entry time", true);

                } else if (textViewEndTime.getText().toString().isEmpty()) {

                    HelperMethod.showToast(getBaseContext(), "Please select expected exit time", true);
                } else {

                    dialog.dismiss();
                    HelperMethod.setAnalyticsLog(analytics, "button", "service_provider_list", "fetch_service_provider_list_according_filter");
                    // Any non-null argument makes getParams send the window; "after" is only a
                    // marker.
                    callGetServiceList("after");
                }
            }
        });

        dialog.show();
    }


    /*call time picker; entryExit 0 sets the entry time, otherwise the exit time*/
    private void endTimePicker(final Date time, final int entryExit) {
        final Calendar c = Calendar.getInstance();
        c.setTime(time);
        TimePickerDialog.OnTimeSetListener t = (view, hour, minute) -> {
            Calendar calendar = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, minute);
            if (entryExit == 0) {
                entryDate = c.getTime();
                textViewStartTime.setText("From- " + HttpHeaderParser.getTimeString12HourFormatTime(c.getTime()));
                // Example: a start picked at 14:15 sets exitDate to 15:15 on the same day and
                // fills both labels.
                c.add(Calendar.HOUR_OF_DAY, 1);
                exitDate = c.getTime();
                textViewEndTime.setText("To- " + HttpHeaderParser.getTimeString12HourFormatTime(c.getTime()));
            } else {
                calendar.setTime(entryDate);
                // The end is compared with the start as full dates; an end not strictly after the
                // start is replaced by the start plus one hour, e.g. start 10:30 and pick 10:00
                // gives 11:30.
                if (c.getTime().after(calendar.getTime())) {
                    //no need to handle case;
                } else {
                    // With a start at 23:xx this gives hour 24, which a lenient Calendar rolls to
                    // 00:xx of the next day.
                    hour = calendar.get(Calendar.HOUR_OF_DAY) + 1;
                    minute = calendar.get(Calendar.MINUTE);
                }
                c.set(Calendar.HOUR_OF_DAY, hour);
                c.set(Calendar.MINUTE, minute);
                exitDate = c.getTime();
                textViewEndTime.setText("To- " + HttpHeaderParser.getTimeString12HourFormatTime(c.getTime()));
            }
        };
        // show the time picker starting at the given time
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, t, c.get(Calendar.HOUR), c.get(Calendar.MINUTE), DateFormat.is24HourFormat(getBaseContext()));
        // Resets the picker to c's 24-hour hour and minute after construction, so it opens at the
        // given time.
        timePickerDialog.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        timePickerDialog.show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //load menu for admin and receptionist
        if (LocalData.getUserRole(getBaseContext()).equalsIgnoreCase("admin") || LocalData.getUserRole(getBaseContext()).equalsIgnoreCase("receptionist")) {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.menu_filter, menu);
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only code 107 is handled, and only when the first permission was granted; denial does
        // nothing.
        if (requestCode == 107) {
            /*call*/
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                dialNumber();
            }
        }
    }


    /*dial number*/
    public final void dialNumber() {
        // Reads the adapter's current list so posSelected indexes what is on screen; the number is
        // opened in the dialer through a tel: URI in a new task.
        servicesProviderList = recyclerAdapter.getSpList();
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + servicesProviderList.get(posSelected).getServiceProviderMobileNumber())).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

}
