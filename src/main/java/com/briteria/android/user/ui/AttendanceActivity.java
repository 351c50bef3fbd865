/*
 * Shows one service provider's attendance for a month: a seven-column grid, present and absent day
 * counts, the status of one day, and that day's check-in and check-out times. onCreate sets up the
 * action bar and analytics, then initView binds the views, sets date to the current moment and
 * makes the first request. The shared date field drives every load. The previous and next buttons
 * move it by one month, the calendar menu sets it from a date picker, and each change calls
 * callGetAttendance. That method posts date and the provider id and fills the views from the
 * reply, while failures swap the content for an offline view with a retry snackbar.
 */
package com.briteria.android.user.ui;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.briteria.android.healpers.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.VolleySingleton;
import com.briteria.android.user.adapter.AttendanceAdapter;
import com.briteria.android.user.model.AttendanceModel;
import com.briteria.android.user.model.SPInOutModel;
import com.briteria.android.user.response.AttendanceResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AttendanceActivity extends AppCompatActivity {

    public HelperMethod helperMethod;
    public CoordinatorLayout actionView;
    public RelativeLayout rootView, noInternetView;
    public RecyclerView recycleViewAttendance;
    public LinearLayout logView;
    public TextView textViewPresent, textViewAbsent, textIn, textOut, textViewMonth, textSelectedDay, textSelectedDayStatus;
    public ImageView buttonPrevious, buttonNext;
    /**
     * Starts empty for the adapter and is replaced wholesale by the list in each successful reply.
     */
    public ArrayList<AttendanceModel> attendanceList;
    /**
     * Kept as a string and parsed with Integer.valueOf on each use, so a non-numeric start day
     * from the server throws inside the response handler's try and ends in handleErrors.
     */
    public String monthStartDay = "0";
    public String serviceProviderId;
    /**
     * Date and time in "yyyy-MM-dd HH:mm:ss" form, the pattern both the response handler and the
     * month buttons parse it with. It marks a moment inside the displayed month and is read by
     * getParams, so changing it before a call changes what is requested.
     */
    public String date;
    public AttendanceAdapter recyclerAdapter;
    public FirebaseAnalytics analytics;


    /**
     * Loads attendance for the month holding date and, on success, rewrites every part of the
     * screen from one reply. While offline it skips the request and shows the retry view instead.
     */
    public void callGetAttendance() {

        // Clears any earlier error view up front, so a retry does not leave the offline view
        // behind the new load.
        noInternetView.setVisibility(View.GONE);
        if (HelperMethod.isConnected(getBaseContext())) {

            StringRequest request = new StringRequest(Request.Method.POST, "https://attendance-api.example/v1/attendance/service/provider",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The dialog shown before queuing is dismissed first, so it goes away
                            // even when parsing below fails.
                            helperMethod.hideProgressDialog();
                            Log.e("response ", response);

                            try {

                                AttendanceResponse attendanceResponse = new Gson().fromJson(response, AttendanceResponse.class);
                                if (attendanceResponse.isStatus()) {

                                    // The content stays hidden from initView until the first reply
                                    // with a true status arrives.
                                    rootView.setVisibility(View.VISIBLE);

                                    attendanceList = attendanceResponse.getAttendanceData().getAttendanceList();
                                    monthStartDay = attendanceResponse.getAttendanceData().getStartDay();

                                    recyclerAdapter.update(attendanceList, Integer.valueOf(monthStartDay), date);

                                    textViewMonth.setText(HttpHeaderParser.getMonthFromString(date));

                                    // A date that fails to parse leaves dt1 null. format2.format
                                    // then throws, and the outer catch turns that into the retry
                                    // view.
                                    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                    Date dt1 = null;
                                    try {
                                        dt1 = format1.parse(date);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    SimpleDateFormat format2 = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
                                    String finalDay = format2.format(dt1);
                                    textSelectedDay.setText(finalDay);

                                    // Hides the next button when the shown month equals the
                                    // current month, so paging forward stops at today's month.
                                    buttonNext.setVisibility(HttpHeaderParser.getMonthFromString(date).equals(HttpHeaderParser.getMonthFromString(HttpHeaderParser.getServerFormatDateTime(new Date()))) ? View.GONE : View.VISIBLE);

                                    // Only the exact value "p" counts as present; any other value
                                    // shows absent.
                                    textSelectedDayStatus.setText(attendanceResponse.getAttendanceData().getStatusSelectedDay().equals("p") ? getString(R.string.present) : getString(R.string.absent));

                                    String textAbsent = getResources().getString(R.string.absent) + " - "
                                            + attendanceResponse.getAttendanceData().getAbsentDays() + " " + getResources().getString(R.string.days);
                                    String textPresent = getResources().getString(R.string.present) + " - "
                                            + attendanceResponse.getAttendanceData().getPresentDays() + " " + getResources().getString(R.string.days);

                                    textViewAbsent.setText(textAbsent);
                                    textViewPresent.setText(textPresent);

                                    // Joins the times of all in/out entries into one line each for
                                    // check-in and check-out, skipping null times. Each time is
                                    // followed by a space and later ones are preceded by a comma,
                                    // so check-ins A and B give "A , B ".
                                    if (attendanceResponse.getAttendanceData().getInOutList() != null && attendanceResponse.getAttendanceData().getInOutList().size() > 0) {
                                        StringBuilder strIn = new StringBuilder();
                                        StringBuilder strOut = new StringBuilder();

                                        for (SPInOutModel inOutModel : attendanceResponse.getAttendanceData().getInOutList()) {
                                            if (inOutModel.getCheckInDateTime() != null) {
                                                if (strIn.length() == 0) {
                                                    strIn.append(HttpHeaderParser.getServiceTimeStringFromString(inOutModel.getCheckInDateTime())).append(" ");
                                                } else {
                                                    strIn.append(", ").append(HttpHeaderParser.getServiceTimeStringFromString(inOutModel.getCheckInDateTime())).append(" ");
                                                }
                                            }

                                            if (inOutModel.getCheckOutDateTime() != null) {
                                                if (strOut.length() == 0) {
                                                    strOut.append(HttpHeaderParser.getServiceTimeStringFromString(inOutModel.getCheckOutDateTime())).append(" ");
                                                } else {
                                                    strOut.append(", ").append(HttpHeaderParser.getServiceTimeStringFromString(inOutModel.getCheckOutDateTime())).append(" ");
                                                }
                                            }
                                        }

                                        if (strIn.length() != 0) {
                                            textIn.setText(strIn);
                                            textIn.setVisibility(View.VISIBLE);
                                        } else {
                                            textIn.setVisibility(View.GONE);
                                        }

                                        if (strOut.length() != 0) {
                                            textOut.setText(strOut);
                                            textOut.setVisibility(View.VISIBLE);
                                        } else {
                                            textOut.setVisibility(View.GONE);
                                        }

                                        // The log block stays visible if either line has text and
                                        // is hidden only when both are empty, for example when
                                        // every entry lacks both times.
                                        if (textIn.getVisibility() != View.VISIBLE && textOut.getVisibility() != View.VISIBLE) {
                                            logView.setVisibility(View.GONE);
                                        } else {
                                            logView.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        logView.setVisibility(View.GONE);
                                    }

                                } else {
                                    // A failed status whose message equals the invalid-user
                                    // string, ignoring case, ends the session. Any other message
                                    // is only toasted, and the views keep their previous content.
                                    if (attendanceResponse.getMessage().equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                        HelperMethod.logOutUser(AttendanceActivity.this);
                                    } else {
                                        HelperMethod.showToast(getBaseContext(), attendanceResponse.getMessage(), true);
                                    }
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any exception while reading the reply, such as a missing data
                                // object or a bad start day, shows the generic error with a retry.
                                handleErrors("Something went wrong", "Attendance");
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    helperMethod.hideProgressDialog();

                    // Timeouts and lost connections get the retry view. Other errors only show a
                    // toast and keep the current screen.
                    if (error instanceof TimeoutError) {
                        handleErrors("Connection timeout", "Attendance");
                    } else if (error instanceof NoConnectionError) {
                        handleErrors("No internet connection", "Attendance");
                    } else {
                        HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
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
                    HashMap<String, String> reqParams = new HashMap<>();

                    reqParams.put("date", date);
                    reqParams.put("service_provider_id", serviceProviderId);

                    return reqParams;
                }
            };


            // The third argument is true only while the content view is hidden, that is before the
            // first successful load or after an error.
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(this, "Please wait...", rootView.getVisibility() != View.VISIBLE);

            // Caching is off so that every month change asks the server again instead of reusing
            // an earlier reply.
            request.setShouldCache(false);
            // Requests under the "attendance" tag are cancelled before this one is added under the
            // same tag, so quick paging through months leaves only the latest load pending.
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("attendance");
            // Each attempt may take 30 seconds, with Volley's default retry count and backoff
            // multiplier.
            int socketTimeout = 30000;//30 seconds
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            request.setRetryPolicy(policy);
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request, "attendance");

        } else {
            handleErrors("No internet connection", "Attendance");
        }
    }

    /**
     * Swaps the content for the offline view and shows an indefinite snackbar with a RETRY action.
     * The action reloads only when callApi is "Attendance", and every caller here passes exactly
     * that.
     */
    public final void handleErrors(String value, final String callApi) {
        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);

        Snackbar snackbar = Snackbar.make(actionView, value, Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callApi.equalsIgnoreCase("Attendance")) {
                            callGetAttendance();
                        }
                    }
                });

        snackbar.setActionTextColor(Color.YELLOW);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(Color.BLACK);

        // The snackbar's built-in message view is recolored so the white text reads on the black
        // background set above.
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }
    /**
     * Binds all views, sets the starting month to the current one, sends the first request and
     * wires the grid and month buttons. It must run after setContentView, since every lookup reads
     * the inflated layout.
     */
    public final void initView() {
        helperMethod = new HelperMethod();

        actionView = findViewById(R.id.actionView);
        rootView = findViewById(R.id.rootView);
        rootView.setVisibility(View.GONE);
        noInternetView = findViewById(R.id.noInternetView);
        recycleViewAttendance = findViewById(R.id.recycleViewAttendance);
        textViewMonth = findViewById(R.id.textViewMonth);
        textViewPresent = findViewById(R.id.textViewPresent);
        textViewAbsent = findViewById(R.id.textViewAbsent);
        buttonPrevious = findViewById(R.id.buttonPrevious);
        buttonNext = findViewById(R.id.buttonNext);
        LinearLayout layoutDay = findViewById(R.id.layoutDay);
        textSelectedDay = findViewById(R.id.textSelectedDay);
        textSelectedDayStatus = findViewById(R.id.textSelectedDayStatus);
        logView = findViewById(R.id.logView);
        textIn = findViewById(R.id.textIn);
        textOut = findViewById(R.id.textOut);

        // The screen always opens on the current month, formatted in the server form that the
        // month buttons parse back.
        date = HttpHeaderParser.getServerFormatDateTime(new Date());
        textViewMonth.setText(HttpHeaderParser.getMonthFromString(date));

        // The provider id comes only from the "providerId" intent extra and is sent with every
        // request.
        serviceProviderId = getIntent().getStringExtra("providerId");

        callGetAttendance();

        recycleViewAttendance.setHasFixedSize(true);

        // A vertical grid of seven columns per row.
        GridLayoutManager recyclerLayoutManager = new GridLayoutManager(getBaseContext(), 7);
        recyclerLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recycleViewAttendance.setLayoutManager(recyclerLayoutManager);

        attendanceList = new ArrayList<>();

        // The adapter starts with the empty list, a start day of 0 and the current date, and is
        // later refreshed through update on each successful reply.
        recyclerAdapter = new AttendanceAdapter(this, attendanceList, Integer.valueOf(monthStartDay), date);
        recycleViewAttendance.setAdapter(recyclerAdapter);

        // Steps date back one month and reloads. Calendar clamps the day to the shorter month, so
        // 2024-03-31 becomes 2024-02-29. If parsing fails, setTime gets null and throws, the catch
        // only logs it, and date stays unchanged.
        buttonPrevious.setOnClickListener(view -> {

            try {

                Calendar cal = Calendar.getInstance();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date newDate = null;
                try {
                    newDate = sdf.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                cal.setTime(newDate);
                cal.add(Calendar.MONTH, -1);
                date = HttpHeaderParser.getServerFormatDateTime(cal.getTime());
                callGetAttendance();

            } catch (Exception e) {
                e.printStackTrace();
            }

        });

        // Same as the previous button but one month forward. The button is hidden while the
        // current month is shown.
        buttonNext.setOnClickListener(view -> {

            try {

                Calendar cal = Calendar.getInstance();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date newDate = null;
                try {
                    newDate = sdf.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                cal.setTime(newDate);
                cal.add(Calendar.MONTH, 1);
                date = HttpHeaderParser.getServerFormatDateTime(cal.getTime());
                callGetAttendance();

            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);

        try {

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                // The title puts the "providerName" intent extra in front of the attendance label.
                actionBar.setTitle(getIntent().getStringExtra("providerName") + " " + getString(R.string.attendance_text));
            }

            analytics = FirebaseAnalytics.getInstance(this);

            initView();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true keeps the inflated menu, which holds the calendar item handled below.
        getMenuInflater().inflate(R.menu.menu_attendance, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow in the action bar behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.menu_calendar) {

            HelperMethod.setAnalyticsLog(analytics, "button", "filter_date", "select_month");

            // Created at each menu tap and shared with the listener, so the picker opens on today
            // and the day and time later come from that moment.
            Calendar instance = Calendar.getInstance();
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.
                    OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    // Only year and month come from the picker. The day of month, limited to the
                    // length of the chosen month, and the time stay as the current moment.
                    int day = instance.get(Calendar.DAY_OF_MONTH);
                    // The day is set to 1 before year and month change so that a day such as the
                    // 31st cannot push the lenient calendar into the next month. Picking February
                    // 2023 on the 31st gives day min(31, 28) = 28.
                    instance.set(Calendar.DAY_OF_MONTH, 1);
                    instance.set(Calendar.YEAR, year);
                    instance.set(Calendar.MONTH, monthOfYear);
                    instance.set(Calendar.DAY_OF_MONTH, Math.min(day, instance.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    date = HttpHeaderParser.getServerFormatDateTime(instance.getTime());
                    callGetAttendance();
                }
            }, instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH));
            // Dates after today cannot be picked, which matches the next button's limit of the
            // current month.
            datePickerDialog.getDatePicker().setMaxDate((new Date()).getTime());
            datePickerDialog.show();
            return true;
        }

        // Items not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }

}
