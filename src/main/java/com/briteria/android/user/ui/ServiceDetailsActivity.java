/*
 * Shows one service provider's details and lets the user call the provider, view attendance, rate
 * the service, add a working time slot, or remove slots from the bottom sheet. onCreate inflates
 * the layout and initView reads the service and provider ids from the launching intent.
 * callFetchService posts those ids, and bindServiceDetails fills the screen from the Gson-parsed
 * reply. The add, remove and rate flows each collect input in a dialog or the sheet, keep it in
 * fields, and post it with Volley. On success each flow calls callFetchService again so the screen
 * matches the server, and network failures go through handleErrors, whose RETRY re-runs the failed
 * call from the same stored fields.
 */
package com.briteria.android.user.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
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
import com.briteria.android.healpers.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.briteria.android.R;
import com.briteria.android.healpers.CheckPermission;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.VolleySingleton;
import com.briteria.android.user.adapter.ServiceRatingAdapter;
import com.briteria.android.user.adapter.ServiceRemoveAdapter;
import com.briteria.android.user.model.RateReviewModel;
import com.briteria.android.user.model.ServiceMyFlatTimingModel;
import com.briteria.android.user.model.ServiceWorkFlatModel;
import com.briteria.android.user.response.ServiceDetailsResponse;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in public fields that the click listeners and request callbacks share. Volley
 * delivers its callbacks on the main thread, so the callbacks change views directly without
 * posting back to the UI thread.
 */
public class ServiceDetailsActivity extends AppCompatActivity {

    /**
     * serviceId and serviceProviderId come from the "id" and "providerId" intent extras and go
     * into every request body. confirmAdd is null on a first add attempt and "1" only after the
     * user confirms in showAddAgainDialog; addService sends confirm_insert only when it is
     * non-null.
     */
    public String serviceId, serviceProviderId, confirmAdd = null;

    /**
     * date is the service start day, and entryDate and exitDate are the slot's start and end. The
     * add dialog resets them to now, now and now plus one hour, the pickers overwrite them, and
     * addService formats all three into service_starts_on, from_time and to_time.
     */
    public Date date = null, entryDate = null, exitDate = null;
    public FirebaseAnalytics analytics;

    public ActionBar actionBar;
    public TextView textViewServiceName, textViewRateCount, textViewAttendance,
            textViewCall, textViewReason, textViewTimeSlot, textViewFlatDetails, textViewRate,
            textViewEmpty, textViewRemove;
    public TextView textViewStartTime, textViewEndTime, textViewDate;
    public Button buttonRemove, buttonAdd;
    public RatingBar ratingService, rateService;
    public CircleImageView imageViewService;
    public ImageView imageViewClose;
    public EditText editTextComment, editTextComments;
    public RelativeLayout rootView, noInternetView;
    public CoordinatorLayout actionView;
    /**
     * Controls the remove-service bottom sheet. Most buttons on the page treat a tap while the
     * sheet is expanded as a request to collapse it, and only do their own action on a tap while
     * it is not expanded.
     */
    public BottomSheetBehavior sheetBehavior;
    public HelperMethod helperMethod;
    public CheckPermission checkPermission;
    /**
     * Null until the first successful fetch. The attendance, call and dial paths read the provider
     * name and mobile number from it, so those paths need a completed fetch first.
     */
    public ServiceDetailsResponse.Data serviceDetails;
    /**
     * The user's own slots from the latest fetch. Each isTimeChecked flag marks a slot chosen for
     * removal, and removeService sends only the checked slots.
     */
    public ArrayList<ServiceMyFlatTimingModel> myTimeList;
    public ServiceRemoveAdapter recyclerAdapter;
    public ServiceRatingAdapter ratingAdapter;
    /**
     * Reviews from the latest fetch. They are shown through ratingAdapter only when the list is
     * non-empty.
     */
    public ArrayList<RateReviewModel> ratingList;
    public RecyclerView recycleViewRating,recycleViewTimeSlot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, because every findViewById call there reads
        // from it.
        setContentView(R.layout.activity_service_details);
        try {
            actionBar = getSupportActionBar();
            // getSupportActionBar returns null under a theme without an action bar, so the back
            // arrow is only enabled when a bar exists.
            if (null != actionBar) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            // This single analytics instance is passed to every setAnalyticsLog call in the
            // listeners.
            analytics = FirebaseAnalytics.getInstance(this);

            initView();

        } catch (Exception e) {
            // An exception during setup is printed and swallowed, so the activity stays open with
            // whatever was bound before the failure.
            e.printStackTrace();
        }
    }

    /**
     * Binds the main views, queues the fetch, then binds the bottom-sheet views and wires every
     * listener. The fetch reply arrives on a later main-thread pass, after this method returns.
     * The sheet views and slot adapter bound below are therefore ready before the reply handler or
     * bindServiceDetails touch them.
     */
    public final void initView() {
        helperMethod = new HelperMethod();
        checkPermission = new CheckPermission(this);
        actionView = findViewById(R.id.actionView);
        rootView = findViewById(R.id.rootView);
        noInternetView = findViewById(R.id.noInternetView);
        RelativeLayout ratingLayout = findViewById(R.id.ratingLayout);
        recycleViewRating = findViewById(R.id.recycleViewRating);
        imageViewService = findViewById(R.id.imageViewService);
        textViewServiceName = findViewById(R.id.textViewServiceName);
        textViewRateCount = findViewById(R.id.textViewRateCount);
        textViewAttendance = findViewById(R.id.textViewAttendance);
        textViewCall = findViewById(R.id.textViewCall);
        textViewFlatDetails = findViewById(R.id.textViewFlatDetails);
        textViewRate = findViewById(R.id.textViewRate);
        textViewEmpty = findViewById(R.id.textViewEmpty);
        ratingService = findViewById(R.id.ratingService);
        buttonRemove = findViewById(R.id.buttonRemove);
        buttonAdd = findViewById(R.id.buttonAdd);

        // The ids must be read before callFetchService, because its getParams puts them in the
        // request body. A missing extra leaves the field null.
        if (getIntent() != null) {
            serviceId = getIntent().getStringExtra("id");
            serviceProviderId = getIntent().getStringExtra("providerId");
        }
        callFetchService();

        imageViewClose = findViewById(R.id.imageViewClose);
        textViewReason = findViewById(R.id.textViewReason);
        textViewRemove = findViewById(R.id.textViewRemove);
        editTextComment = findViewById(R.id.editTextComment);
        recycleViewTimeSlot = findViewById(R.id.recycleViewTimeSlot);
        textViewTimeSlot = findViewById(R.id.textViewTimeSlot);

        // The cast requires the removeServiceView root in the layout to be a RelativeLayout.
        sheetBehavior = BottomSheetBehavior.from((RelativeLayout) findViewById(R.id.removeServiceView));
        recycleViewTimeSlot.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
        recycleViewTimeSlot.setLayoutManager(layoutManager);
        myTimeList = new ArrayList<>();
        // The adapter starts on this empty list. callFetchService later replaces myTimeList with a
        // new list object, so the adapter keeps the old list until buttonRemove reassigns
        // timeSlotList.
        recyclerAdapter = new ServiceRemoveAdapter(getBaseContext(), myTimeList);
        recycleViewTimeSlot.setAdapter(recyclerAdapter);

        try {

            textViewAttendance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    HelperMethod.setAnalyticsLog(analytics, "action",
                            "launch_screen", "show_attendance");

                    // First tap while the remove sheet is expanded only collapses it. A second tap
                    // opens attendance with the provider id and the name from serviceDetails.
                    if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    } else {
                        startActivity(new Intent(getBaseContext(), AttendanceActivity.class)
                                .putExtra("providerId", serviceProviderId)
                                .putExtra("providerName", serviceDetails.getServiceProviderName()));
                    }
                }
            });

            textViewCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The provider's mobile number is the analytics value for the call event.
                    HelperMethod.setAnalyticsLog(analytics, "button",
                            "call", serviceDetails.getMobileNumber());

                    if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    } else {
                        // When checkDeviceOS returns true, dialing happens here only if
                        // checkCallPermission also returns true. Otherwise the only other way to
                        // dialNumber is onRequestPermissionsResult with code 107. When
                        // checkDeviceOS returns false, the number is dialed with no permission
                        // check.
                        if (checkPermission.checkDeviceOS()) {
                            if (checkPermission.checkCallPermission()) {
                                dialNumber();
                            }
                        } else {
                            dialNumber();
                        }
                    }
                }
            });

            textViewRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    HelperMethod.setAnalyticsLog(analytics, "button",
                            "rate", "rate_review_service");

                    if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    } else {

                        // A new rating dialog is built on every tap. rateService and
                        // editTextComments are kept in fields because submitRating reads them
                        // after the dialog closes, including on a RETRY from handleErrors.
                        final Dialog dialog = new Dialog(ServiceDetailsActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.rate_service_provider_dialog);
                        // Taps outside the dialog do not close it.
                        dialog.setCanceledOnTouchOutside(false);

                        rateService = (RatingBar) dialog.findViewById(R.id.rateService);
                        editTextComments = (EditText) dialog.findViewById(R.id.editTextComments);
                        TextView textViewRate = (TextView) dialog.findViewById(R.id.textViewRate);

                        textViewRate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A rating below 0.5 counts as no star chosen: 0.0 is rejected and
                                // 0.5 is accepted. Next, a comment that is blank after trimming
                                // gets an inline error. Only when both checks pass is the dialog
                                // dismissed and the rating sent.
                                if (rateService.getRating() < .5) {
                                    HelperMethod.showToast(getBaseContext(), "Please select star rating",
                                            true);
                                } else if (editTextComments.getText().toString().trim().isEmpty()) {
                                    editTextComments.setError("Please enter comments");
                                    editTextComments.requestFocus();
                                } else {
                                    dialog.dismiss();
                                    submitRating();
                                }
                            }
                        });
                        dialog.show();
                    }
                }
            });

            buttonRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    HelperMethod.setAnalyticsLog(analytics, "button",
                            "remove", "remove_service_provider");

                    // The adapter is pointed at the current myTimeList because each fetch replaces
                    // that list object. Without this the sheet would show, and record checks on,
                    // the list from an earlier fetch.
                    recyclerAdapter.timeSlotList = myTimeList;
                    recyclerAdapter.notifyDataSetChanged();

                    // With zero or one slot the chooser is hidden; a single slot was already
                    // marked checked by the fetch, so removal targets it without a choice. For
                    // example, slots 8–9 and 17–18 show two rows, while a lone 8–9 slot shows
                    // none.
                    if (myTimeList.size() > 1) {
                        recycleViewTimeSlot.setVisibility(View.VISIBLE);
                        textViewTimeSlot.setVisibility(View.VISIBLE);
                    } else {
                        recycleViewTimeSlot.setVisibility(View.GONE);
                        textViewTimeSlot.setVisibility(View.GONE);
                    }

                    // Unlike the other buttons, Remove never collapses the sheet; it only expands
                    // it when it is not already expanded.
                    if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
            });

            buttonAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The provider id is appended to the analytics label, so each provider gets
                    // its own add event name.
                    HelperMethod.setAnalyticsLog(analytics, "button",
                            "add", "add_service_provider_" + serviceProviderId);

                    if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    } else {

                        // The add dialog reuses the filter layout: the date row is made visible,
                        // the header gets an icon and new text, and the apply button is relabelled
                        // as add.
                        final Dialog dialog = new Dialog(ServiceDetailsActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.filter_service_providers_dialog);
                        dialog.setCanceledOnTouchOutside(false);

                        textViewStartTime = (TextView) dialog.findViewById(R.id.textViewEntryTime);
                        textViewEndTime = (TextView) dialog.findViewById(R.id.textViewExitTime);
                        textViewDate = (TextView) dialog.findViewById(R.id.textViewDate);
                        textViewDate.setVisibility(View.VISIBLE);
                        TextView textViewHeader = (TextView) dialog.findViewById(R.id.textViewHeader);
                        textViewHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.info_icon, 0, 0, 0);
                        textViewHeader.setText("Select Time Slot");
                        // The date text is prefilled with today, so the start-date check in Apply
                        // passes even when no day is picked.
                        textViewDate.setText(HttpHeaderParser.getCurrentDate());

                        // Each opening resets the three fields. Opened at 10:20, date and
                        // entryDate hold 10:20 today and exitDate holds 11:20.
                        Calendar calendar = Calendar.getInstance();

                        date = calendar.getTime();
                        entryDate = calendar.getTime();
                        calendar.add(Calendar.HOUR_OF_DAY, 1);
                        exitDate = calendar.getTime();

                        textViewDate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The picker opens on entryDate's day and its minimum is that same
                                // instant, so earlier days cannot be chosen. After one pick,
                                // reopening the picker also blocks days before the last picked
                                // day.
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(entryDate);

                                DatePickerDialog datePickerDialog = new DatePickerDialog(ServiceDetailsActivity.this, new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                                        // Setting only the year, month and day keeps the hour and
                                        // minute that calendar copied from entryDate, so a new day
                                        // keeps the earlier time of day.
                                        calendar.set(year, month, dayOfMonth);

                                        textViewDate.setText(HttpHeaderParser.getSelectedDate(calendar.getTime()));
                                        // The time picker appears before the fields below are
                                        // updated. Its onTimeSet only runs when the user confirms
                                        // later, so the time chosen there overwrites the entryDate
                                        // and exitDate set in the next lines.
                                        showTimePicker(calendar.getTime(), 0);

                                        date = calendar.getTime();
                                        entryDate = calendar.getTime();
                                        calendar.add(Calendar.HOUR_OF_DAY, 1);

                                        // Clearing the end text makes Apply demand a fresh exit
                                        // pick for the new day, or an entry pick, which refills
                                        // the end text.
                                        textViewEndTime.setText("");
                                        exitDate = calendar.getTime();
                                    }
                                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                                datePickerDialog.getDatePicker().setMinDate(calendar.getTime().getTime());
                                datePickerDialog.setTitle(getResources().getString(R.string.start_day));
                                datePickerDialog.show();
                            }
                        });

                        textViewStartTime.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Mode 0 edits the entry time, starting the picker from the stored
                                // entryDate.
                                showTimePicker(entryDate, 0);
                            }
                        });

                        textViewEndTime.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Mode 1 edits the exit time, starting the picker from the stored
                                // exitDate.
                                showTimePicker(exitDate, 1);
                            }
                        });

                        TextView textViewApply = (TextView) dialog.findViewById(R.id.textViewApply);
                        textViewApply.setText(getResources().getString(R.string.add_text));

                        textViewApply.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The checks run in the order date, entry time, exit time, and
                                // only the first failing one is reported. Passing all three
                                // dismisses the dialog before sending.
                                if (textViewDate.getText().toString().isEmpty()) {
                                    HelperMethod.showToast(getBaseContext(), "Please select start date",
                                            true);
                                } else if (textViewStartTime.getText().toString().isEmpty()) {
                                    HelperMethod.showToast(getBaseContext(), "Please select required entry time",
                                            true);
                                } else if (textViewEndTime.getText().toString().isEmpty()) {
                                    HelperMethod.showToast(getBaseContext(), "Please select required exit time",
                                            true);
                                } else {
                                    dialog.dismiss();
                                    // confirmAdd is cleared so a fresh add never carries the
                                    // confirmation from an earlier duplicate prompt.
                                    confirmAdd = null;
                                    addService();
                                }
                            }
                        });

                        dialog.show();
                    }
                }
            });

            imageViewService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the bitmap currently shown, which is the loaded photo or the
                    // placeholder set by bindServiceDetails.
                    HelperMethod.showImage(ServiceDetailsActivity.this,
                            ((BitmapDrawable) imageViewService.getDrawable()).getBitmap());
                }
            });

            imageViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }
            });

            textViewRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Slot selection is only enforced when more than one slot exists, since a
                    // single slot is checked during the fetch. The list is re-read from the
                    // adapter because its rows hold the check flags.
                    if (myTimeList.size() > 1) {
                        myTimeList = recyclerAdapter.timeSlotList;

                        boolean isSelected = false;
                        for (ServiceMyFlatTimingModel serviceMyFlatTimingModel : myTimeList) {
                            if (serviceMyFlatTimingModel.isTimeChecked) {
                                isSelected = true;
                                break;
                            }
                        }

                        if (!isSelected) {
                            HelperMethod.showToast(getBaseContext(), "Please select remove time slot",
                                    true);
                            return;
                        }
                    }

                    // After the slot check, a reason must be chosen and the comment must be
                    // non-blank after trimming. Only the first failing check is reported.
                    if (textViewReason.getText().toString().isEmpty()) {
                        HelperMethod.showToast(getBaseContext(), "Please select remove reason",
                                true);
                    } else if (editTextComment.getText().toString().trim().isEmpty()) {
                        HelperMethod.showToast(getBaseContext(), "Please enter comments",
                                true);
                    } else {
                        // The sheet collapses before the request is queued. The reason and comment
                        // stay in their views, so a RETRY from handleErrors resends the same
                        // values.
                        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                        removeService();
                    }
                }
            });

            textViewReason.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The chosen label itself becomes the reason text, and removeService sends
                    // that text unchanged as the reason parameter.
                    final String[] reasons = {
                            "Work Quality",
                            "Service",
                            "Timing Problem",
                            "Others"
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(ServiceDetailsActivity.this);
                    builder.setTitle("Select Reason");
                    builder.setItems(reasons, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            textViewReason.setText(reasons[which]);
                            dialog.dismiss();
                        }
                    });
                    Dialog dialog = builder.create();
                    // Outside taps do not close the reason chooser; picking an item sets the text
                    // and dismisses it.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a time picker on selectedTime. Confirming changes only the hour and minute, and the
     * date part comes from selectedTime. entryExit 0 sets the entry time and moves exit to one
     * hour later; any other value sets the exit time and keeps it later than the stored entry.
     */
    private void showTimePicker(final Date selectedTime, final int entryExit) {

        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedTime);

        final TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                // now is only used in exit mode, where it holds entryDate for the comparison.
                Calendar now = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);

                if (entryExit == 0) {
                    entryDate = calendar.getTime();

                    String entryDateString = "From- " + HttpHeaderParser.getTimeString12HourFormatTime(calendar.getTime());
                    textViewStartTime.setText(entryDateString);

                    // An entry pick always moves exit to one hour later and rewrites both texts.
                    // For example, entry 9:30 gives exit 10:30, so exit is never before entry
                    // right after an entry pick.
                    calendar.add(Calendar.HOUR_OF_DAY, 1);
                    exitDate = calendar.getTime();

                    String exitDateString = "To- " + HttpHeaderParser.getTimeString12HourFormatTime(calendar.getTime());
                    textViewEndTime.setText(exitDateString);
                } else {
                    now.setTime(entryDate);

                    // Exit time must come after the entry time; otherwise default to one hour after entry
                    if (!calendar.getTime().after(now.getTime())) {
                        // Worked case: with entry at 14:15, picking 13:00 as exit gives 15:15.
                        hourOfDay = now.get(Calendar.HOUR_OF_DAY) + 1;
                        minute = now.get(Calendar.MINUTE);
                    }

                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);

                    exitDate = calendar.getTime();

                    String exitDateString = "To- " + HttpHeaderParser.getTimeString12HourFormatTime(calendar.getTime());
                    textViewEndTime.setText(exitDateString);
                }

            }
        }, calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(getBaseContext()));

        // The constructor got the 12-hour hour field. updateTime then sets the 24-hour hour and
        // minute of selectedTime, so the picker opens at that time.
        timePickerDialog.updateTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

        if (entryExit == 0) {
            // The title tells the user whether they are choosing the start or the end time.
            timePickerDialog.setTitle(getResources().getString(R.string.select_expected_start_time_text));
        } else {
            timePickerDialog.setTitle(getResources().getString(R.string.select_expected_end_time_text));
        }
        timePickerDialog.show();
    }

    /**
     * Posts the service and provider ids and rebuilds the screen from the reply. It first shows
     * the content view again, so it also recovers from handleErrors. It is called at startup,
     * after every successful add, remove or rating, and from RETRY.
     */
    public final void callFetchService() {

        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);

        final String TAG = "service_details";

        if (HelperMethod.isConnected(getBaseContext())) {
            StringRequest postRequest = new StringRequest(Request.Method.POST,
                    "https://api.backend.example/v1/service/detail",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            helperMethod.hideProgressDialog();

                            try {
                                Gson gson = new Gson();
                                ServiceDetailsResponse serviceDetailsResponse = gson.fromJson(response,
                                        ServiceDetailsResponse.class);
                                // On success both serviceDetails and myTimeList are replaced with
                                // new objects, so anything holding the old list, such as the slot
                                // adapter, keeps the older data.
                                if (serviceDetailsResponse.isStatus()) {
                                    serviceDetails = serviceDetailsResponse.getServiceData();

                                    myTimeList = new ArrayList<>();
                                    myTimeList.addAll(serviceDetails.getMyWorkingTime());

                                    bindServiceDetails();
                                    // When there is exactly one slot it is marked checked. This
                                    // lets removal proceed with no selection, since the sheet
                                    // hides the chooser for a single slot. It runs after binding,
                                    // and binding does not read the flag.
                                    if (myTimeList.size() == 1) {
                                        ServiceMyFlatTimingModel myFlatTimingModel = myTimeList.get(0);
                                        myFlatTimingModel.isTimeChecked = true;
                                    }

                                    // An empty review list shows the empty text. Otherwise a new
                                    // adapter is created and attached on every fetch.
                                    ratingList = serviceDetailsResponse.getServiceData().getReviewsList();
                                    if (ratingList.size() == 0) {
                                        textViewEmpty.setVisibility(View.VISIBLE);
                                    } else {
                                        textViewEmpty.setVisibility(View.GONE);
                                        recycleViewRating.setHasFixedSize(true);
                                        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
                                        recycleViewRating.setLayoutManager(layoutManager);
                                        ratingAdapter = new ServiceRatingAdapter(ServiceDetailsActivity.this, ratingList);
                                        recycleViewRating.setAdapter(ratingAdapter);
                                    }

                                } else {
                                    // A failure message equal, ignoring case, to the
                                    // invalid_user_request string logs the user out. Any other
                                    // failure message is shown as a toast.
                                    if (serviceDetailsResponse.getMessage().equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                        HelperMethod.logOutUser(ServiceDetailsActivity.this);
                                    } else {
                                        HelperMethod.showToast(getBaseContext(),
                                                serviceDetailsResponse.getMessage(), true);
                                    }
                                }
                            } catch (Exception exp) {
                                // A parse or binding error swaps in the no-internet view with a
                                // Fetch retry.
                                exp.printStackTrace();
                                handleErrors("Unable to load details", "Fetch");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            helperMethod.hideProgressDialog();

                            // Timeouts and lost connections show the retry view. Any other Volley
                            // error only shows a toast and leaves the current content on screen.
                            if (error instanceof TimeoutError) {
                                handleErrors("Connection timeout", "Fetch");
                            } else if (error instanceof NoConnectionError) {
                                handleErrors("No internet connection", "Fetch");
                            } else {
                                HelperMethod.showToast(getBaseContext(), "Server unreachable",
                                        true);
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // All four requests send these same six headers, built from LocalData each
                    // time a request reads them.
                    HashMap<String, String> headers = new HashMap<String, String>();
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
                    // flat_id is filled from getCompanyId, the same value sent in the companyuid
                    // header.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("service_id", serviceId);
                    params.put("service_provider_id", serviceProviderId);
                    params.put("flat_id", LocalData.getCompanyId(getBaseContext()));
                    return params;
                }
            };

            // The earlier progress dialog is hidden before a new one is shown. This fetch passes
            // true as the last argument, while add, remove and rate pass false.
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(this, "Loading profile...",
                    true);
            postRequest.setShouldCache(false);
            // Called with the same tag that the new request is then queued under.
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG);
            // Allows 30000 ms per attempt, with Volley's default retry count and backoff
            // multiplier.
            int socketTimeout = 30000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            postRequest.setRetryPolicy(policy);
            // Adding request to request queue
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest, TAG);

        } else {
            handleErrors("No internet connection", "Fetch");
        }
    }

    /**
     * Fills the header, rating, name, photo, buttons and flat list from serviceDetails. It is only
     * called from the fetch success path, so serviceDetails is non-null here.
     */
    @SuppressLint("SetTextI18n")
    private void bindServiceDetails() {

        actionBar.setTitle(serviceDetails.getServiceName());

        ratingService.setRating(serviceDetails.getRating());

        String name = serviceDetails.getServiceProviderName();
        // A gender of "M" in any letter case gets the male label, and any other value gets the
        // female label. For example, a provider with gender "m" shows as the name followed by the
        // male label in parentheses.
        if (serviceDetails.getGender().equalsIgnoreCase("M")) {
            name += " (" + getResources().getString(R.string.male) + ")";
        } else {
            name += " (" + getResources().getString(R.string.female) + ")";
        }
        textViewServiceName.setText(name);

        // Counts are wrapped in parentheses. A rating count of 12 shows "(12)", and an attendance
        // of 20 shows "(20)" followed by the attendance label.
        textViewRateCount.setText("(" + serviceDetails.getRatingCount() + ")");

        textViewAttendance.setText("(" + serviceDetails.getAttendance() + ")" + " " + getResources().getString(R.string.attendance_text));

        // Picasso loads only when the path is non-empty. It shows the placeholder while loading
        // and on failure, and fit scales the image to the view. With no path, the view keeps
        // whatever it showed before.
        if (null != serviceDetails.getImagePath() && !serviceDetails.getImagePath().isEmpty()) {
            com.squareup.picasso.RequestCreator load = com.squareup.picasso.Picasso.get().load(serviceDetails.getImagePath());
            load.placeholder(R.drawable.placeholder);
            load.error(R.drawable.placeholder);
            load.fit().into(imageViewService, null);
        }

        // For the user's own service, attendance and remove are shown and Add becomes "add another
        // slot". The rate link appears only while the service is not yet rated. For any other
        // service, attendance, remove and rate are hidden.
        if (serviceDetails.isMyService()) {
            textViewAttendance.setVisibility(View.VISIBLE);
            buttonRemove.setVisibility(View.VISIBLE);
            buttonAdd.setText(getResources().getString(R.string.add_another_slot_text));

            if (!serviceDetails.isRated()) {
                textViewRate.setVisibility(View.VISIBLE);
            } else {
                textViewRate.setVisibility(View.GONE);
            }

        } else {
            buttonAdd.setText(getResources().getString(R.string.add_text));
            buttonRemove.setVisibility(View.GONE);
            textViewAttendance.setVisibility(View.GONE);
            textViewRate.setVisibility(View.GONE);
        }

        // Each working flat becomes "<flat> <from> <to label> <to>". Entries after the first get a
        // comma and newline in front, so two flats give two lines and the first line ends with a
        // comma. An empty list shows the not-working text instead.
        if (serviceDetails.getWorkingFlatList().size() > 0) {

            StringBuilder flatBuilder = new StringBuilder();
            for (ServiceWorkFlatModel workFlatModel : serviceDetails.getWorkingFlatList()) {
                if (flatBuilder.length() == 0) {
                    flatBuilder.append(HelperMethod.getFlatWingBuilding(workFlatModel.getFlatId()));
                    flatBuilder.append(" ").append(HttpHeaderParser.getTimeStringFromString(workFlatModel.getFromTime()));
                    flatBuilder.append(" ").append(getResources().getString(R.string.to));
                    flatBuilder.append(" ").append(HttpHeaderParser.getTimeStringFromString(workFlatModel.getToTime()));
                } else {
                    flatBuilder.append(",\n").append(HelperMethod.getFlatWingBuilding(workFlatModel.getFlatId()));
                    flatBuilder.append(" ").append(HttpHeaderParser.getTimeStringFromString(workFlatModel.getFromTime()));
                    flatBuilder.append(" ").append(getResources().getString(R.string.to));
                    flatBuilder.append(" ").append(HttpHeaderParser.getTimeStringFromString(workFlatModel.getToTime()));
                }
            }
            textViewFlatDetails.setText(flatBuilder);
        } else {
            textViewFlatDetails.setText(getResources().getString(R.string.not_working_any_office));
        }
    }

    /**
     * Posts the stored start day, entry and exit times and the optional confirmation flag. A
     * success reply shows a toast and refetches, and a duplicate reply opens the confirmation
     * prompt. A reply with the invalid-user message logs out, and any other failure is shown as a
     * toast.
     */
    private void addService() {

        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);

        final String TAG = "add_service";

        if (HelperMethod.isConnected(getBaseContext())) {
            StringRequest postRequest = new StringRequest(Request.Method.POST,
                    "https://api.backend.example/v1/service/assign",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            helperMethod.hideProgressDialog();

                            try {

                                JSONObject jsonObject = new JSONObject(response);

                                if (jsonObject.getBoolean("status")) {

                                    HelperMethod.showToast(getBaseContext(),
                                            jsonObject.getString("message"), false);

                                    callFetchService();

                                } else {
                                    // The duplicate case is found by comparing, ignoring case, the
                                    // whole message text with a fixed sentence. Any change to the
                                    // server wording sends it to the plain toast branch instead.
                                    if (jsonObject.getString("message").equalsIgnoreCase("Selected service provider already provides this service")) {

                                        JSONArray dataArray = jsonObject.getJSONArray("data");

                                        // Builds the provider's existing times from the data
                                        // array. Two entries give "A to B, C to D", with each time
                                        // formatted by getTimeStringFromString.
                                        StringBuilder times = new StringBuilder();
                                        for (int i = 0; i < dataArray.length(); i++) {
                                            JSONObject timeObj = dataArray.getJSONObject(i);

                                            if (times.length() == 0) {
                                                times.append(HttpHeaderParser.getTimeStringFromString(timeObj.getString("from_time")));
                                                times.append(" to ");
                                                times.append(HttpHeaderParser.getTimeStringFromString(timeObj.getString("to_time")));
                                            } else {
                                                times.append(", ").append(HttpHeaderParser.getTimeStringFromString(timeObj.getString("from_time")));
                                                times.append(" to ");
                                                times.append(HttpHeaderParser.getTimeStringFromString(timeObj.getString("to_time")));
                                            }
                                        }

                                        String message = jsonObject.getString("message");
                                        // The prompt shows the server message, then " on following
                                        // time", then the list on a new line.
                                        message += " on following time\n" + times;

                                        showAddAgainDialog(message);

                                    } else if (jsonObject.getString("message").equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                        HelperMethod.logOutUser(ServiceDetailsActivity.this);
                                    } else {
                                        HelperMethod.showToast(getBaseContext(),
                                                jsonObject.getString("message"), true);
                                    }
                                }
                            } catch (Exception exp) {
                                // Parse errors here are only printed; unlike the fetch, no retry
                                // view appears.
                                exp.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            helperMethod.hideProgressDialog();

                            if (error instanceof TimeoutError) {
                                handleErrors("Connection timeout", "Add");
                            } else if (error instanceof NoConnectionError) {
                                handleErrors("No internet connection", "Add");
                            } else {
                                HelperMethod.showToast(getBaseContext(),
                                        "Server unreachable", true);
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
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
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("flat_id", LocalData.getCompanyId(getBaseContext()));
                    params.put("service_id", serviceId);
                    params.put("service_provider_id", serviceProviderId);
                    params.put("from_time", HttpHeaderParser.getServerFormatDateTime(entryDate));
                    params.put("to_time", HttpHeaderParser.getServerFormatDateTime(exitDate));
                    params.put("service_starts_on", HttpHeaderParser.getServerFormatDateTime(date));
                    // confirm_insert is only present after the user confirms the duplicate prompt,
                    // so the first attempt lets the server report the conflict.
                    if (null != confirmAdd) {
                        params.put("confirm_insert", confirmAdd);
                    }
                    return params;
                }
            };

            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(this, "Adding service...", false);
            postRequest.setShouldCache(false);
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG);
            int socketTimeout = 30000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            postRequest.setRetryPolicy(policy);
            // Adding request to request queue
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest, TAG);

        } else {
            handleErrors("No internet connection", "Add");
        }
    }

    /**
     * Asks whether to add a duplicate slot. The prompt cannot be dismissed with back or an outside
     * tap, so one of the two buttons must be chosen. Add resends using the dates already stored in
     * the fields.
     */
    private void showAddAgainDialog(String message) {

        AlertDialog.Builder alExitBuilder = new AlertDialog.Builder(this);
        alExitBuilder.setTitle("Are you sure you want to add again this service?");
        alExitBuilder.setMessage(message);
        alExitBuilder.setCancelable(false);
        alExitBuilder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The flag must be set before addService, because getParams reads confirmAdd when
                // the request is built and sent.
                confirmAdd = "1";
                addService();
                dialog.cancel();
            }
        });
        alExitBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        Dialog dialog = alExitBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Posts the checked slots with the chosen reason and comment. On success it clears both inputs
     * and refetches, which also replaces the slot list.
     */
    private void removeService() {

        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);

        final String TAG = "remove_service";

        if (HelperMethod.isConnected(getBaseContext())) {
            StringRequest postRequest = new StringRequest(Request.Method.POST,
                    "https://api.backend.example/v1/delete/service/provider",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            helperMethod.hideProgressDialog();

                            try {

                                JSONObject jsonObject = new JSONObject(response);

                                if (jsonObject.getBoolean("status")) {

                                    // Clearing the reason and comment makes the next removal start
                                    // from empty inputs.
                                    editTextComment.setText("");
                                    textViewReason.setText("");
                                    callFetchService();

                                    HelperMethod.showToast(getBaseContext(),
                                            jsonObject.getString("message"), false);

                                } else {
                                    if (jsonObject.getString("message").equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                        HelperMethod.logOutUser(ServiceDetailsActivity.this);
                                    } else {
                                        HelperMethod.showToast(getBaseContext(),
                                                jsonObject.getString("message"), true);
                                    }
                                }
                            } catch (Exception exp) {
                                exp.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            helperMethod.hideProgressDialog();

                            if (error instanceof TimeoutError) {
                                handleErrors("Connection timeout", "Remove");
                            } else if (error instanceof NoConnectionError) {
                                handleErrors("No internet connection", "Remove");
                            } else {
                                HelperMethod.showToast(getBaseContext(),
                                        "Server unreachable", true);
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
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
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("flat_id", LocalData.getCompanyId(getBaseContext()));
                    params.put("service_id", serviceId);
                    params.put("service_provider_id", serviceProviderId);

                    // time_slots is a JSON array string of the checked slots only. With slots 8–9
                    // checked and 17–18 unchecked, it is one object whose "from" and "to" are the
                    // first slot's times. With no slot checked it is "[]".
                    JSONArray recordArray = new JSONArray();
                    for (ServiceMyFlatTimingModel serviceMyFlatTimingModel : myTimeList) {
                        // A record object is created for every slot, but only checked ones are put
                        // in the array.
                        JSONObject record = new JSONObject();
                        if (serviceMyFlatTimingModel.isTimeChecked) {
                            try {
                                record.put("from", serviceMyFlatTimingModel.getFromTime());
                                record.put("to", serviceMyFlatTimingModel.getToTime());
                                recordArray.put(record);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    params.put("time_slots", recordArray.toString());

                    // The reason and comment are read from the views when the request is sent, so
                    // a RETRY uses whatever the views hold at that moment.
                    params.put("reason", textViewReason.getText().toString());
                    params.put("comment", editTextComment.getText().toString());
                    return params;
                }
            };

            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(this, "Removing service...", false);
            postRequest.setShouldCache(false);
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG);
            int socketTimeout = 30000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            postRequest.setRetryPolicy(policy);
            // Adding request to request queue
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest, TAG);

        } else {
            handleErrors("No internet connection", "Remove");
        }
    }

    /**
     * Opens the dialer with the provider's number filled in. ACTION_DIAL leaves the call itself to
     * the user.
     */
    public final void dialNumber() {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + serviceDetails.getMobileNumber()))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Hides the content, shows the no-internet view, and shows a Snackbar that stays until
     * dismissed. Its RETRY re-runs the call named by callAPI, and each call shows the content
     * again when it starts.
     */
    public final void handleErrors(String errorMessage, final String callAPI) {
        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);

        Snackbar snackbar = Snackbar.make(actionView, errorMessage, Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // callAPI is matched ignoring case against "Fetch", "Add", "Remove" and
                        // "Rate". Any other value makes RETRY do nothing.
                        if (callAPI.equalsIgnoreCase("Fetch")) {
                            callFetchService();
                        } else if (callAPI.equalsIgnoreCase("Add")) {
                            addService();
                        } else if (callAPI.equalsIgnoreCase("Remove")) {
                            removeService();
                        } else if (callAPI.equalsIgnoreCase("Rate")) {
                            submitRating();
                        }
                    }
                });
        snackbar.setActionTextColor(Color.YELLOW);
        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(Color.BLACK);
        // snackbar_text is the Material library's id for the Snackbar message view, used here to
        // make the text white on the black background.
        TextView textView = snackBarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded sheet, and only leaves the screen when the sheet is not
        // expanded.
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow goes through onBackPressed, so it also collapses the sheet before leaving.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the star rating and review from the most recent rating dialog. On success it
     * refetches, which makes bindServiceDetails hide the rate link once the server reports the
     * service as rated.
     */
    private void submitRating() {

        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);

        final String TAG = "rate_service";

        if (HelperMethod.isConnected(getBaseContext())) {
            StringRequest postRequest = new StringRequest(Request.Method.POST,
                    "https://api.backend.example/v1/service/rating",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            helperMethod.hideProgressDialog();

                            try {

                                JSONObject jsonObject = new JSONObject(response);

                                if (jsonObject.getBoolean("status")) {

                                    callFetchService();

                                    HelperMethod.showToast(getBaseContext(),
                                            jsonObject.getString("message"), false);

                                } else {
                                    if (jsonObject.getString("message").equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                        HelperMethod.logOutUser(ServiceDetailsActivity.this);
                                    } else {
                                        HelperMethod.showToast(getBaseContext(),
                                                jsonObject.getString("message"), true);
                                    }
                                }
                            } catch (Exception exp) {
                                exp.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            helperMethod.hideProgressDialog();

                            if (error instanceof TimeoutError) {
                                handleErrors("Connection timeout", "Rate");
                            } else if (error instanceof NoConnectionError) {
                                handleErrors("No internet connection", "Rate");
                            } else {
                                HelperMethod.showToast(getBaseContext(),
                                        "Server unreachable", true);
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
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
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("flat_id", LocalData.getCompanyId(getBaseContext()));
                    params.put("service_id", serviceId);
                    params.put("service_provider_id", serviceProviderId);
                    // The float rating is sent as text, so 3.5 becomes "3.5" and 4 becomes "4.0".
                    params.put("rating", String.valueOf(rateService.getRating()));
                    params.put("review", editTextComments.getText().toString());
                    return params;
                }
            };

            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(this, "Rating service...", false);
            postRequest.setShouldCache(false);
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG);
            int socketTimeout = 30000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            postRequest.setRetryPolicy(policy);
            // Adding request to request queue
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest, TAG);

        } else {
            handleErrors("No internet connection", "Rate");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 107 with a non-empty result is handled. The first result decides, and
        // a denial does nothing.
        if (requestCode == 107 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dialNumber();
            }
        }
    }
}
