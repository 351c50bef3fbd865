/*
 * Shows one day's visitor log for the selected company as a paged, time-sorted list, with a
 * sideways strip of frequent visitors, a search box, a day picker and per-row actions: dial,
 * cancel, reschedule and mark wrong entry. onCreateView builds the views and starts the first
 * load. callGetRecentVisitor posts the day, the row offset and the search text, and appends each
 * returned page to visitorList; Paginate calls onLoadMore to fetch the next page. setInitialData
 * resets the offset and the list before a full reload, and the cancel, reschedule and wrong-entry
 * success handlers all call it. The reschedule and wrong-entry dialogs hand their work to small
 * listener classes that read and write this fragment's public fields, and network failures go
 * through handleErrors, whose RETRY repeats the failed step.
 */
package com.briteria.android.user.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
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
import com.briteria.android.healpers.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.briteria.android.R;
import com.briteria.android.healpers.CheckPermission;
import com.briteria.android.healpers.CustomLoadingListItemCreator;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.VolleySingleton;
import com.briteria.android.user.UserActivity;
import com.briteria.android.user.adapter.FrequentVisitorAdapter;
import com.briteria.android.user.adapter.VisitorLogAdapter;
import com.briteria.android.user.model.FrequentVisitorModel;
import com.briteria.android.user.model.VisitorPersonModel;
import com.briteria.android.user.response.VisitorLogResponse;
import com.paginate.Paginate;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Implements Paginate.Callbacks, so Paginate checks isLoading and hasLoadedAllItems before it
 * calls onLoadMore as the list nears its end.
 */
public class ActivityFragment extends Fragment implements Paginate.Callbacks {

    public RelativeLayout rootView, noInternetView;
    public FloatingActionButton fabAdd;
    public CoordinatorLayout actionView;
    public RecyclerView recyclerView, frequentRecyclerView;
    public EditText searchView;
    public ImageView buttonSearch;
    public TextView textNoRecord, textDate;
    public SwipeRefreshLayout swipeView;
    public HelperMethod helperMethod;
    public Paginate paginate;
    /**
     * SELECT_VISITOR_TYPE and INVITE_VISITOR are request codes matched in onActivityResult.
     * totalSize is the row count of the last page received, which hasLoadedAllItems compares with
     * the page size of 20.
     */
    public int totalSize, SELECT_VISITOR_TYPE = 1001, INVITE_VISITOR = 1002;
    public ArrayList<FrequentVisitorModel> frequentVisitorList;
    public VisitorLogAdapter adapter;
    public FrequentVisitorAdapter frequentAdapter;
    /**
     * Collects rows across pages. dialNumber replaces it with the adapter's list, and the cancel,
     * reschedule and wrong-entry requests read the row at posSelected from it.
     */
    public ArrayList<VisitorPersonModel> visitorList;
    /**
     * The shown day in the server's date-time format. It is sent as the date parameter, passed to
     * the adapter, and used by selectDate as the picker's starting day.
     */
    public String date;
    /**
     * Index of the row an action works on; dialNumber and the cancel, reschedule and wrong-entry
     * requests all read it.
     */
    public int posSelected;
    /**
     * Value returned by isLoading. While it is true, Paginate does not call onLoadMore; it is set
     * while a page is in flight, after a short last page, and while search text is present.
     */
    public boolean loading = false;
    /**
     * Offset sent as record_start_from. After each page it becomes the number of rows held, so the
     * next request starts right after them.
     */
    public int page = 0;
    public CheckPermission checkPermission;
    /**
     * Proposed new entry and exit times. selectDate edits them in reschedule mode, and
     * RescheduleClickListener checks and sends them.
     */
    public Date rescheduleEntry, rescheduleExit;
    /**
     * reschedule switches selectDate from changing the shown day to editing rescheduleEntry or
     * rescheduleExit; inTime picks which of the two is edited.
     */
    public boolean reschedule = false;
    public boolean inTime = true;
    public EditText editEntryDateTime, editExitDateTime;
    public EditText editTextComments, editTextMessage;
    public FirebaseAnalytics analytics;
    /**
     * Delays next-page loads. callback runs the same log request, so any posted callback is
     * removed before the list is rebuilt.
     */
    public Handler handler;
    public Runnable callback = new Runnable() {
        @Override
        public void run() {
            callGetRecentVisitor();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activity, container, false);
        checkPermission = new CheckPermission(this, getActivity());
        analytics = FirebaseAnalytics.getInstance(getActivity());
        helperMethod = new HelperMethod();
        // The snackbar anchor and the add button are in the host activity's layout, not in this
        // fragment's view.
        actionView = getActivity().findViewById(R.id.actionView);
        rootView = (RelativeLayout) view.findViewById(R.id.rootView);
        noInternetView = (RelativeLayout) view.findViewById(R.id.noInternetView);
        fabAdd = getActivity().findViewById(R.id.fabAdd);
        ((UserActivity) getActivity()).setAddButtonVisibility();
        recyclerView = view.findViewById(R.id.recyclerView);
        frequentRecyclerView = view.findViewById(R.id.frequentRecyclerView);
        searchView = view.findViewById(R.id.searchView);
        buttonSearch = view.findViewById(R.id.buttonSearch);
        textDate = view.findViewById(R.id.textDate);
        textNoRecord = (TextView) view.findViewById(R.id.textNoRecord);
        swipeView = (SwipeRefreshLayout) view.findViewById(R.id.swipeView);
        swipeView.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // The shown day starts as today, in the server's date-time format.
        date = HttpHeaderParser.getServerFormatDateTime(new Date());
        Calendar calendar = Calendar.getInstance();
        // Default reschedule window: entry is now and exit is 23:59 today, with the current
        // seconds kept because only the hour and minute are set.
        rescheduleEntry = calendar.getTime();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        rescheduleExit = calendar.getTime();
        handler = new Handler();
        // When the view is recreated, the old Paginate binding and any pending next-page load are
        // dropped, so only the new list is paged.
        if (paginate != null) {
            paginate.unbind();
        }
        handler.removeCallbacks(callback);
        // Start from the first row, with paging allowed.
        loading = false;
        page = 0;
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);
        visitorList = new ArrayList<>();
        adapter = new VisitorLogAdapter(this, getActivity(), visitorList, date);
        recyclerView.setAdapter(adapter);
        CustomLoadingListItemCreator customLoadingListItemCreator = new CustomLoadingListItemCreator(recyclerView);
        // Paginate asks for more once the user scrolls within 2 rows of the end, and shows the
        // custom loading row while a page is fetched.
        paginate = Paginate.with(recyclerView, this)
                .setLoadingTriggerThreshold(2)
                .addLoadingListItem(true)
                .setLoadingListItemCreator(customLoadingListItemCreator)
                .build();
        frequentRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity());
        // Frequent visitors scroll sideways; their list is replaced each time a log page arrives.
        layoutManager1.setOrientation(RecyclerView.HORIZONTAL);
        frequentRecyclerView.setLayoutManager(layoutManager1);
        frequentVisitorList = new ArrayList<>();
        frequentAdapter = new FrequentVisitorAdapter(this, getActivity(), frequentVisitorList);
        frequentRecyclerView.setAdapter(frequentAdapter);
        // The first page loads here, before the selection check below, so callGetRecentVisitor
        // runs its own company check.
        callGetRecentVisitor();
        // The warning shows, and no listeners are attached, only when the company id is empty and
        // both the society id and name are null; any other combination wires up refresh, date, add
        // and search.
        if (LocalData.getCompanyId(getActivity()).length() == 0
                && LocalData.getSocietyId(getActivity()) == null
                && LocalData.getSocietyName(getActivity()) == null) {
            HelperMethod.showToast(getActivity(), "Please select flat first", true);
        } else {
            // After 100 ms the spinner stops and the list is rebuilt from the first row.
            swipeView.setOnRefreshListener(() -> new Handler().postDelayed(() -> {
                swipeView.setRefreshing(false);
                setInitialData();
            }, 100));
            textDate.setOnClickListener(v -> {
                // Clearing reschedule makes selectDate change the shown day rather than the
                // reschedule times.
                reschedule = false;
                selectDate();
            });
            fabAdd.setOnClickListener(view1 -> addNewAppointment());
            buttonSearch.setOnClickListener(view13 -> setInitialData());
            searchView.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    // Every edit is logged to analytics with the current search text.
                    HelperMethod.setAnalyticsLog(analytics, "search_view", "search_visitor_log", editable.toString());
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Emptying the box shrinks the text and reloads the whole day.
                    if (charSequence.length() == 0) {
                        searchView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        setInitialData();
                    } else {
                        searchView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                        // Keeping loading true while text is present stops Paginate from calling
                        // onLoadMore on the emptied list, so it is set before the list is emptied.
                        loading = true;
                        visitorList = new ArrayList<>();
                        adapter.notifyData(visitorList, date);
                        paginate.setHasMoreDataToLoad(false);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }
            });
            // The keyboard's search action hides the keyboard and runs the search; other actions
            // return false and keep the default handling.
            searchView.setOnEditorActionListener((textView, actionId, keyEvent) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    HelperMethod.hideSoftKeyBoard(getActivity());
                    setInitialData();
                    return true;
                }
                return false;
            });
        }
        return view;
    }

    /**
     * Resets paging to the first row with a fresh list, re-enables Paginate and fetches. The old
     * rows stay on screen until the response passes the new list to notifyData.
     */
    public void setInitialData() {
        page = 0;
        visitorList = new ArrayList<>();
        paginate.setHasMoreDataToLoad(true);
        callGetRecentVisitor();
    }

    public final void callGetRecentVisitor() {
        // The request is skipped only when the company id is empty and the company name is null.
        // Paging is then stopped so Paginate stops calling onLoadMore.
        if (LocalData.getCompanyId(getActivity()).length() == 0
                && LocalData.getCompanyName(getActivity()) == null) {
            HelperMethod.showToast(getActivity(), "Please select company first", true);
            paginate.setHasMoreDataToLoad(false);
        } else {
            // Hide the no-internet view left by an earlier failure before trying again.
            noInternetView.setVisibility(View.GONE);
            rootView.setVisibility(View.VISIBLE);
            if (HelperMethod.isConnected(getActivity())) {
                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        "https://api.visitorlog.example/v1/company/user/visitor/log",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                helperMethod.hideProgressDialog();
                                Log.e("response ", response);
                                try {
                                    VisitorLogResponse visitorLogResponse = new Gson().fromJson(response, VisitorLogResponse.class);
                                    // On success the page is appended, the frequent strip is
                                    // replaced, and the whole list is sorted again.
                                    if (visitorLogResponse.isStatus()) {
                                        textNoRecord.setVisibility(View.GONE);
                                        // totalSize is this page's row count, not the list total,
                                        // because hasLoadedAllItems tests for a short page.
                                        totalSize = visitorLogResponse.getData().getVisitorList().size();
                                        visitorList.addAll(visitorLogResponse.getData().getVisitorList());
                                        frequentVisitorList = new ArrayList<>();
                                        frequentVisitorList.addAll(visitorLogResponse.getData().getFrequentVisitorList());
                                        frequentAdapter.notifyData(frequentVisitorList);
                                        frequentRecyclerView.setVisibility(View.VISIBLE);
                                        // Each row sorts by its actual visit time, or by its
                                        // approximate time when no actual time is recorded.
                                        for (VisitorPersonModel visitorPersonModel : visitorList) {
                                            if (visitorPersonModel.getActualVisitDatetime() == null || visitorPersonModel.getActualVisitDatetime().length() == 0) {
                                                visitorPersonModel.setShortDatetime(visitorPersonModel.getApproxVisitDatetime());
                                            } else {
                                                visitorPersonModel.setShortDatetime(visitorPersonModel.getActualVisitDatetime());
                                            }
                                        }
                                        // The whole accumulated list is sorted by that time,
                                        // earliest first, after every page, so rows from a later
                                        // page can land between earlier rows.
                                        Collections.sort(visitorList, (o1, o2) -> HttpHeaderParser.getServerFormatDate(o1.getShortDatetime()).compareTo(HttpHeaderParser.getServerFormatDate(o2.getShortDatetime())));
                                        // An empty list shows the server's message and stops
                                        // paging.
                                        if (visitorList.size() == 0) {
                                            textNoRecord.setText(visitorLogResponse.getMessage());
                                            textNoRecord.setVisibility(View.VISIBLE);
                                            paginate.setHasMoreDataToLoad(false);
                                        }
                                        adapter.notifyData(visitorList, date);
                                        // A short page means the end. For example, 13 rows stop
                                        // paging and keep loading true, while 20 rows leave
                                        // loading false so the next page can load.
                                        if (totalSize < 20) {
                                            paginate.setHasMoreDataToLoad(false);
                                            loading = true;
                                        } else {
                                            loading = false;
                                        }
                                        // The next offset is the number of rows held: after two
                                        // full pages, page is 40.
                                        page = visitorList.size();
                                    } else {
                                        // On a false status the list stays as it was and the
                                        // server's message is shown. The invalid-user message logs
                                        // the user out and hides the text instead.
                                        adapter.notifyData(visitorList, date);
                                        paginate.setHasMoreDataToLoad(false);
                                        textNoRecord.setText(visitorLogResponse.getMessage());
                                        textNoRecord.setVisibility(View.VISIBLE);
                                        if (visitorLogResponse.getMessage()
                                                .equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                            HelperMethod.logOutUser(getActivity());
                                            textNoRecord.setVisibility(View.GONE);
                                        }
                                    }
                                } catch (Exception e) {
                                    // A response that fails to parse stops paging and shows a
                                    // toast.
                                    e.printStackTrace();
                                    paginate.setHasMoreDataToLoad(false);
                                    HelperMethod.showToast(getActivity(), "Unable to load visitor log", true);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                helperMethod.hideProgressDialog();
                                // Any failure stops paging. Timeouts and lost connections go to
                                // handleErrors so RETRY reloads; other errors only show a message
                                // in place of the list.
                                paginate.setHasMoreDataToLoad(false);
                                textNoRecord.setVisibility(View.GONE);
                                if (error instanceof TimeoutError) {
                                    handleErrors("Connection timeout", "VisitorLog");
                                } else if (error instanceof NoConnectionError) {
                                    handleErrors("No internet connection", "VisitorLog");
                                } else {
                                    textNoRecord.setText("Server unreachable");
                                    textNoRecord.setVisibility(View.VISIBLE);
                                }
                            }
                        }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Headers identify the session, company, user and device; the other
                        // requests in this package send the same set.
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
                        // Asks for up to 20 rows of the shown day, starting at page and filtered
                        // by the lower-cased search text. The values are read when Volley builds
                        // the body.
                        Map<String, String> params = new HashMap<>();
                        params.put("compnayuid", LocalData.getCompanyId(getActivity()));
                        params.put("user_type", LocalData.getUserRole(getActivity()));
                        params.put("date", date);
                        params.put("no_of_records", "20");
                        params.put("record_start_from", String.valueOf(page));
                        params.put("search", searchView.getText().toString().toLowerCase());
                        Log.e("Params ", params.toString());
                        return params;
                    }
                };
                // List loads show no progress dialog; any dialog still open is closed.
                helperMethod.hideProgressDialog();
                stringRequest.setShouldCache(false);
                // cancelPendingRequests is called with the same activity_log tag this request is
                // then queued under.
                VolleySingleton.getInstance(getActivity()).cancelPendingRequests("activity_log");
                // 30 second timeout with one retry; with a backoff multiplier of 1.0, Volley
                // doubles the timeout to 60 seconds for the retry.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        30000, 1, 1.0f));
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest, "activity_log");
            } else {
                // Offline: shows the no-internet view with a RETRY that reloads the list.
                handleErrors("No internet connection", "VisitorLog");
            }
        }
    }

    /**
     * Opens the dialer with the row's number filled in; ACTION_DIAL shows the number but does not
     * place the call.
     */
    public final void dialNumber() {
        // visitorList is reassigned to the adapter's data first, so posSelected must be a valid
        // index into that list.
        visitorList = adapter.getData();
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + visitorList.get(posSelected).getMobileNumber()))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void cancelInvitation() {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cancel_invitation_dialog);
        // Kept in a field so the request's getParams can read the reason when the body is built.
        editTextComments = dialog.findViewById(R.id.editTextComments);
        TextView textCancel = dialog.findViewById(R.id.textCancel);
        TextView textConfirm = dialog.findViewById(R.id.textConfirm);
        textCancel.setOnClickListener(v -> dialog.dismiss());
        textConfirm.setOnClickListener(view -> {
            // An empty reason marks the field and leaves the dialog open; a non-empty one closes
            // the dialog and posts the cancellation.
            if (HelperMethod.isEmpty(editTextComments)) {
                editTextComments.setError("Please enter cancellation reason");
                editTextComments.requestFocus();
            } else {
                dialog.dismiss();
                noInternetView.setVisibility(View.GONE);
                rootView.setVisibility(View.VISIBLE);
                if (HelperMethod.isConnected(getActivity())) {
                    StringRequest stringRequest = new StringRequest(Request.Method.POST,
                            "https://api.visitorlog.example/v1/cancel/invited/visitor/appointment",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    helperMethod.hideProgressDialog();
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        if (jsonObject.getBoolean("status")) {
                                            HelperMethod.showToast(getActivity(), jsonObject.getString("message"), false);
                                            // Success shows the server's message and reloads the
                                            // list from the first row.
                                            setInitialData();
                                        } else {
                                            // The invalid-user message logs the user out; any
                                            // other failure message is shown as a toast.
                                            if (jsonObject.getString("message")
                                                    .equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                                HelperMethod.logOutUser(getActivity());
                                            } else {
                                                HelperMethod.showToast(getActivity(), jsonObject.getString("message"), true);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Parse errors are only printed; no message is shown.
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    helperMethod.hideProgressDialog();
                                    // Timeouts and lost connections go to handleErrors with
                                    // Cancel, whose RETRY opens a new, empty dialog for the same
                                    // row.
                                    if (error instanceof TimeoutError) {
                                        handleErrors("Connection timeout", "Cancel");
                                    } else if (error instanceof NoConnectionError) {
                                        handleErrors("No internet connection", "Cancel");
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
                            // The row at posSelected is read when Volley builds the body, not when
                            // confirm was tapped.
                            params.put("visitor_id", visitorList.get(posSelected).getVisitorId());
                            params.put("visitor_type", visitorList.get(posSelected).getVisitorType());
                            params.put("comments", HelperMethod.getEditTextValue(editTextComments));
                            return params;
                        }
                    };
                    helperMethod.hideProgressDialog();
                    // Hiding first means only one progress dialog shows; the response and error
                    // handlers hide it.
                    helperMethod.showProgressDialog(getActivity(), "Please wait...", false);
                    stringRequest.setShouldCache(false);
                    // cancelPendingRequests is called with the reschedule_invitation tag this
                    // request is queued under, a tag the reschedule and wrong-entry requests also
                    // use.
                    VolleySingleton.getInstance(getActivity()).cancelPendingRequests("reschedule_invitation");
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                            30000, 1, 1.0f));
                    VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest, "reschedule_invitation");
                } else {
                    // Offline: the dialog is already closed, and RETRY through handleErrors
                    // reopens it.
                    handleErrors("No internet connection", "Cancel");
                }
            }
        });
        dialog.show();
    }


    /**
     * Opens the invite screen (as AddVisitorClickListener does) and passes the current frequent
     * visitors; its result comes back under INVITE_VISITOR. Also run by UserActivity's add button.
     */
    public void addNewAppointment() {
        startActivityForResult(new Intent(getActivity(), InviteActivity.class)
                .putExtra("frequentVisitor", frequentVisitorList), INVITE_VISITOR);
    }

    /**
     * Asks for the new entry and exit times of the visitor at posSelected, starting from
     * rescheduleEntry and rescheduleExit. Each field opens selectDate in reschedule mode; confirm
     * sends the change through RescheduleClickListener, which keeps the dialog open until the
     * times are valid.
     */
    public void showRescheduleDetailsDialog() {
        editEntryDateTime = new EditText(getActivity());
        editEntryDateTime.setHint("Expected entry time");
        // Not focusable, so a tap opens the pickers instead of the keyboard.
        editEntryDateTime.setFocusable(false);
        editEntryDateTime.setText(HttpHeaderParser.getTimeString12HourFormat(rescheduleEntry));
        editEntryDateTime.setOnClickListener(new EntryTimeClickListener(this));
        editExitDateTime = new EditText(getActivity());
        editExitDateTime.setHint("Stay until");
        editExitDateTime.setFocusable(false);
        editExitDateTime.setText(HttpHeaderParser.getTimeString12HourFormat(rescheduleExit));
        editExitDateTime.setOnClickListener(new ExitTimeClickListener(this));
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding is in raw pixels, not dp.
        layout.setPadding(48, 24, 48, 0);
        layout.addView(editEntryDateTime);
        layout.addView(editExitDateTime);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Reschedule visit")
                .setView(layout)
                .setPositiveButton("Confirm", null)
                .setNegativeButton("Cancel", null)
                .create();
        dialog.show();
        // Set after show so a failed check does not close the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new RescheduleClickListener(this, dialog));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new DismissDialogClickListener(this, dialog));
    }

    /**
     * Asks for a message about the visitor at posSelected; send marks the entry as wrong through
     * WrongEntryClickListener, which keeps the dialog open while the message is empty.
     */
    public void showWrongEntryDialog() {
        editTextMessage = new EditText(getActivity());
        editTextMessage.setHint("Message");
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 24, 48, 0);
        layout.addView(editTextMessage);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Wrong entry")
                .setView(layout)
                .setPositiveButton("Send", null)
                .setNegativeButton("Cancel", null)
                .create();
        dialog.show();
        // Attached after show, as in the reschedule dialog, so an empty message keeps the dialog
        // open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new WrongEntryClickListener(this, dialog));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new DismissDialogListener(this, dialog));
    }

    public final void selectDate() {
        Calendar calendar = Calendar.getInstance();
        // The picker starts on the shown day, or on the entry or exit time being rescheduled.
        calendar.setTime(HttpHeaderParser.getServerFormatDate(date));
        if (reschedule && inTime) {
            calendar.setTime(rescheduleEntry);
        } else if (reschedule) {
            calendar.setTime(rescheduleExit);
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (datePicker, year, month, dayOfMonth) ->
        {
            // Only the date changes here; the hour and minute come from the starting time.
            calendar.set(year, month, dayOfMonth);
            if (reschedule) {
                if (inTime) {
                    // The entry field and rescheduleEntry take the new date at once, before a time
                    // is picked.
                    editEntryDateTime.setText(HttpHeaderParser.getTimeString12HourFormat(calendar.getTime()));
                    rescheduleEntry = calendar.getTime();
                    Calendar calendar1 = Calendar.getInstance();
                    calendar1.setTime(calendar.getTime());
                    // calendar1 carries the picked date into the time picker.
                    TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(), (timePicker, hourOfEntry, minutesOfEntry) -> {
                        Calendar mCalendar = Calendar.getInstance();
                        calendar1.set(Calendar.HOUR_OF_DAY, hourOfEntry);
                        calendar1.set(Calendar.MINUTE, minutesOfEntry);
                        // A time later than now is kept as picked.
                        if (calendar1.getTime().after(mCalendar.getTime())) {

                        } else {
                            if (inTime) {
                                // An entry time not later than now becomes one hour from now. At
                                // 14:30, picking 13:00 today gives 15:30; at 23:30, hour 24 rolls
                                // into 00:30 of the next day under Calendar's lenient default.
                                hourOfEntry = mCalendar.get(Calendar.HOUR_OF_DAY) + 1;
                                minutesOfEntry = mCalendar.get(Calendar.MINUTE);
                                HelperMethod.showToast(getActivity(), "Expected entry time should grater then current time", true);
                            } else {
                                hourOfEntry = 23;
                                minutesOfEntry = 59;
                                HelperMethod.showToast(getActivity(), "Stay until time should grater then entry time", true);
                            }
                        }
                        // The picked or replaced time is written to whichever field inTime names
                        // when the time is set.
                        calendar1.set(Calendar.HOUR_OF_DAY, hourOfEntry);
                        calendar1.set(Calendar.MINUTE, minutesOfEntry);
                        if (inTime) {
                            rescheduleEntry = calendar1.getTime();
                            editEntryDateTime.setText(HttpHeaderParser.getTimeString12HourFormat(calendar1.getTime()));
                        } else {
                            rescheduleExit = calendar1.getTime();
                            editExitDateTime.setText(HttpHeaderParser.getTimeString12HourFormat(calendar1.getTime()));
                        }
                    }, calendar1.get(Calendar.HOUR), calendar1.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
                    // updateTime sets the picker to calendar1's 24-hour time, replacing the
                    // starting hour passed to the constructor.
                    mTimePicker.updateTime(calendar1.get(Calendar.HOUR_OF_DAY), calendar1.get(Calendar.MINUTE));
                    mTimePicker.show();
                } else {
                    // The exit field and rescheduleExit take the new date at once; the time picker
                    // then starts from the existing exit time on that date.
                    editExitDateTime.setText(HttpHeaderParser.getTimeString12HourFormat(calendar.getTime()));
                    rescheduleExit = calendar.getTime();
                    Calendar calendar1 = Calendar.getInstance();
                    calendar1.setTime(rescheduleExit);
                    TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(), (timePicker, hourOfExit, minutesOfExit) -> {
                        Calendar mCalendar = Calendar.getInstance();
                        calendar1.set(Calendar.HOUR_OF_DAY, hourOfExit);
                        calendar1.set(Calendar.MINUTE, minutesOfExit);
                        // As with entry, the exit time is only compared with now here;
                        // RescheduleClickListener later checks that exit is not before entry.
                        if (calendar1.getTime().after(mCalendar.getTime())) {

                        } else {
                            if (inTime) {
                                hourOfExit = mCalendar.get(Calendar.HOUR_OF_DAY) + 1;
                                minutesOfExit = mCalendar.get(Calendar.MINUTE);
                                HelperMethod.showToast(getActivity(), "Expected entry time should grater then current time", true);
                            } else {
                                // With inTime false, an exit not later than now becomes 23:59 of
                                // the picked day: picking 09:00 today at 14:30 stores 23:59 today.
                                hourOfExit = 23;
                                minutesOfExit = 59;
                                HelperMethod.showToast(getActivity(), "Stay until time should grater then entry time", true);
                            }
                        }
                        calendar1.set(Calendar.HOUR_OF_DAY, hourOfExit);
                        calendar1.set(Calendar.MINUTE, minutesOfExit);
                        if (inTime) {
                            rescheduleEntry = calendar1.getTime();
                            editEntryDateTime.setText(HttpHeaderParser.getTimeString12HourFormat(calendar1.getTime()));
                        } else {
                            rescheduleExit = calendar1.getTime();
                            editExitDateTime.setText(HttpHeaderParser.getTimeString12HourFormat(calendar1.getTime()));
                        }
                    }, calendar1.get(Calendar.HOUR), calendar1.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
                    mTimePicker.updateTime(calendar1.get(Calendar.HOUR_OF_DAY), calendar1.get(Calendar.MINUTE));
                    mTimePicker.show();
                }
            } else {
                // Browsing mode: the picked day becomes the shown day, labelled Today, Tomorrow,
                // Yesterday or a day-month string.
                date = HttpHeaderParser.getServerFormatDateTime(calendar.getTime());
                Date time = calendar.getTime();
                String dateText;
                if (DateUtils.isToday(time.getTime())) {
                    dateText = "Today";
                } else if (DateUtils.isToday(time.getTime() - DateUtils.DAY_IN_MILLIS)) {
                    dateText = "Tomorrow";
                } else if (DateUtils.isToday(time.getTime() + DateUtils.DAY_IN_MILLIS)) {
                    dateText = "Yesterday";
                } else {
                    dateText = new SimpleDateFormat("dd-MMM", Locale.getDefault()).format(time);
                }
                textDate.setText(dateText);
                // Search is cleared so the new day loads unfiltered, then the list restarts from
                // the first row.
                searchView.setText("");
                setInitialData();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Limits: a new entry can't be before today, an exit can't be before the entry's day, and
        // browsing can't go past today.
        if (reschedule) {
            if (inTime) {
                datePickerDialog.getDatePicker().setMinDate(new Date().getTime());
            } else {
                datePickerDialog.getDatePicker().setMinDate(rescheduleEntry.getTime());
            }
        } else {
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        }
        datePickerDialog.show();

    }

    /**
     * Replaces the list with the no-internet view and shows a snackbar that stays until acted on.
     * RETRY re-sends a "VisitorLog" request; for "Cancel", "Reschedule" and "WrongEntry" it shows
     * the list again and reopens that action's dialog for the same row.
     */
    public final void handleErrors(String errorMessage, String apiType) {
        // The list stays hidden behind the no-internet view until RETRY or a later request shows
        // it again.
        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);
        Snackbar snackbar = Snackbar.make(actionView, errorMessage, Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", view -> {
                    if (apiType.equalsIgnoreCase("VisitorLog")) {
                        // Paging is turned back on because the failure handlers turned it off.
                        paginate.setHasMoreDataToLoad(true);
                        callGetRecentVisitor();
                    } else {
                        noInternetView.setVisibility(View.GONE);
                        rootView.setVisibility(View.VISIBLE);
                        if (apiType.equalsIgnoreCase("Cancel")) {
                            cancelInvitation();
                        } else if (apiType.equalsIgnoreCase("Reschedule")) {
                            showRescheduleDetailsDialog();
                        } else if (apiType.equalsIgnoreCase("WrongEntry")) {
                            showWrongEntryDialog();
                        }
                    }
                });
        snackbar.setActionTextColor(Color.YELLOW);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.BLACK);
        // The text colour is set on the snackbar's message view, looked up by its id.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results act, and SELECT_VISITOR_TYPE has no handling here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_VISITOR_TYPE) {
            } else if (requestCode == INVITE_VISITOR) {
                // A new invitation reloads the list. When the invite screen returned a response
                // string, it is passed on to ShareInviteActivity.
                setInitialData();
                if (data.getStringExtra("response") != null) {
                    startActivity(new Intent(getActivity(), ShareInviteActivity.class)
                            .putExtra("visitorData", data.getStringExtra("response")));
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For request code 107, the number is dialled only when the first permission was granted;
        // dialNumber uses posSelected as it stands now.
        if (requestCode == 107) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dialNumber();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The add button shows whenever this page becomes visible; getActivity is null before the
        // fragment is attached.
        if (isVisibleToUser) {
            if (getActivity() != null) {
                getActivity().findViewById(R.id.fabAdd).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // loading is set first so Paginate does not call again during the 200 ms delay and the
        // request; the response clears it only after a full page.
        loading = true;
        handler.postDelayed(callback, 200);
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    /**
     * True once a page shorter than 20 rows has arrived: the server has no more rows for this day
     * and search.
     */
    @Override
    public boolean hasLoadedAllItems() {
        return totalSize < 20;
    }

}
