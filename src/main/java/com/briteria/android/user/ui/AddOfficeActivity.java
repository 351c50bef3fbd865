/*
 * Lets a signed-in user ask to join a flat: the user picks a city, society, building and flat in
 * turn, chooses a role, then posts the request to the server. Each pick field opens
 * SelectCityBuildingOfficeActivity with a selectType and the parent level's id, and
 * onActivityResult stores the returned id, reveals the next field and clears later fields, the
 * role and the submit button. Checking a role shows the add button, whose click sends a Volley
 * POST with auth headers from LocalData and form fields from the stored ids. On success the
 * activity returns RESULT_OK and finishes; timeouts and lost connections go to handleErrors, whose
 * snackbar resends the same request.
 */
package com.briteria.android.user.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.VolleySingleton;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AddOfficeActivity extends AppCompatActivity {
    public ScrollView rootView;
    public RelativeLayout noInternetView;
    public CoordinatorLayout actionView;
    public EditText editSelectCity, editSelectSociety, editSelectBuilding, editSelectFlat;
    public TextInputLayout selectSocietyInput, selectBuildingInput, selectFlatInput;
    public RadioGroup groupOwner;
    public Button buttonAddFlat;
    /**
     * The ids start empty and are filled one level at a time from onActivityResult; newUser keeps
     * "0" unless the launching intent has extras, and is sent as is_fresh_user.
     */
    public String cityId = "", societyId = "", buildingId = "", flatId = "", newUser = "0";

    public HelperMethod helperMethod;

    /**
     * Swaps the form for noInternetView and shows a snackbar that stays until acted on. callAPI
     * picks what RETRY resends, and only "AddFlat" (any case) is handled, so any other value just
     * closes the snackbar on tap.
     */
    public final void handleErrors(String snakbarText, final String callAPI) {
        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);
        // LENGTH_INDEFINITE keeps the message up until RETRY is tapped or another snackbar
        // replaces it.
        Snackbar snackbar = Snackbar.make(actionView, snakbarText, Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Method Call
                        if (callAPI.equalsIgnoreCase("AddFlat")) {
                            // The form is restored before resending, so if this attempt fails too,
                            // handleErrors can hide it again and show a fresh snackbar.
                            noInternetView.setVisibility(View.GONE);
                            rootView.setVisibility(View.VISIBLE);
                            //Volley
                            if (HelperMethod.isConnected(getBaseContext())) {
                                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/v1/add/flat/request", new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        //hide progress bar
                                        helperMethod.hideProgressDialog();
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            // A true status means the request was accepted: the
                                            // server message is toasted, RESULT_OK goes back to
                                            // the caller and the screen closes.
                                            if (jsonObject.getBoolean("status")) {
                                                HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), false);
                                                setResult(RESULT_OK, new Intent());
                                                finish();
                                            } else if (jsonObject.getString("message").equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                                HelperMethod.logOutUser(AddOfficeActivity.this);
                                            } else {
                                                HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), true);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        //hide progress bar
                                        helperMethod.hideProgressDialog();
                                        // Only timeouts and lost connections switch to the offline
                                        // view with RETRY; any other Volley error, such as an
                                        // error status from the server, just shows a toast and
                                        // leaves the form in place.
                                        if (error instanceof TimeoutError) {
                                            handleErrors("Connection timeout", "AddFlat");
                                        } else if (error instanceof NoConnectionError) {
                                            handleErrors("No internet connection", "AddFlat");
                                        } else {
                                            HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                                        }
                                    }
                                }) {
                                    @Override
                                    public Map<String, String> getHeaders() throws AuthFailureError {
                                        Map<String, String> params = new HashMap<String, String>();
                                        // Authorization falls back to an empty string when no
                                        // token is stored, while companyuid calls length() and so
                                        // needs getCompanyId to return a non-null string.
                                        params.put("Authorization", LocalData.getAuthToken(getBaseContext()) != null ? LocalData.getAuthToken(getBaseContext()) : "");
                                        params.put("Accept", "application/json");
                                        params.put("companyuid", LocalData.getCompanyId(getBaseContext()).length() != 0 ? LocalData.getCompanyId(getBaseContext()) : "");
                                        params.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                                        params.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                                        params.put("device_type", "android");
                                        return params;
                                    }

                                    @Override
                                    public Map<String, String> getParams() throws AuthFailureError {
                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("resident_id", LocalData.getUserId(getBaseContext()));
                                        params.put("resident_society_id", LocalData.getSocietyId(getBaseContext()) != null ? LocalData.getSocietyId(getBaseContext()) : "");
                                        params.put("mobile_number", LocalData.getMobileNumber(getBaseContext()));
                                        params.put("name", LocalData.getUserName(getBaseContext()));
                                        params.put("table_flat_id", flatId);
                                        params.put("building_society_id", societyId);
                                        // Role mapping: owner sends "admin", receptionist
                                        // "receptionist", employee "employee", and no checked
                                        // button sends the literal text "null".
                                        int selectedId = groupOwner.getCheckedRadioButtonId();
                                        params.put("member_type",
                                                selectedId == R.id.radioOwner ? "admin" : selectedId == R.id.radioReceptionist ?
                                                        "receptionist" : selectedId == R.id.radioEmployee ? "employee" : "null");
                                        params.put("is_fresh_user", newUser);

                                        return params;
                                    }
                                };

                                //show progress bar
                                helperMethod.hideProgressDialog();
                                helperMethod.showProgressDialog(AddOfficeActivity.this, "Please wait...", false);
                                //Volley
                                stringRequest.setShouldCache(false);
                                // Requests still queued under "add_flat" are cancelled before this
                                // one is added under the same tag, so a retry does not run beside
                                // the earlier attempt.
                                VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("add_flat");
                                // Volley's defaults are one retry and a backoff multiplier of 1,
                                // so the first try waits 30000 ms and the retry waits 30000 +
                                // 30000 × 1 = 60000 ms before a TimeoutError reaches the error
                                // listener.
                                stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "add_flat");
                            } else {
                                handleErrors("No internet connection", "AddFlat");
                            }
                        }
                    }
                });
        snackbar.setActionTextColor(Color.YELLOW);

        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(Color.BLACK);
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Binds every view, reads the newUser extra and wires the pickers, role group and submit
     * button; it must run after setContentView, or the lookups find nothing.
     */
    public final void initView() {
        helperMethod = new HelperMethod();
        actionView = findViewById(R.id.actionView);
        rootView = findViewById(R.id.rootView);
        noInternetView = findViewById(R.id.noInternetView);

        editSelectCity = findViewById(R.id.editSelectCity);
        selectSocietyInput = findViewById(R.id.selectSocietyInput);
        editSelectSociety = findViewById(R.id.editSelectSociety);
        selectBuildingInput = findViewById(R.id.selectBuildingInput);
        editSelectBuilding = findViewById(R.id.editSelectBuilding);
        selectFlatInput = findViewById(R.id.selectFlatInput);
        editSelectFlat = findViewById(R.id.editSelectFlat);
        groupOwner = findViewById(R.id.groupOwner);
        AppCompatRadioButton radioOwner = findViewById(R.id.radioOwner);
        AppCompatRadioButton radioReceptionist = findViewById(R.id.radioReceptionist);
        AppCompatRadioButton radioEmployee = findViewById(R.id.radioEmployee);
        buttonAddFlat = findViewById(R.id.buttonAddFlat);

        // newUser is only replaced when the intent carries an extras bundle; otherwise it stays
        // "0".
        if (getIntent().getExtras() != null) {
            newUser = getIntent().getStringExtra("newUser");
        }

        // Request codes 1 to 4 stand for city, society, building and flat, and onActivityResult
        // branches on these same numbers, so they must change together.
        editSelectCity.setOnClickListener(view -> {
            startActivityForResult(new Intent(getBaseContext(), SelectCityBuildingOfficeActivity.class)
                    .putExtra("selectType", "city"), 1);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        });
        // Each later picker gets the id chosen one level up, which is still an empty string if
        // that level has not been picked yet.
        editSelectSociety.setOnClickListener(view -> {
            startActivityForResult(new Intent(getBaseContext(), SelectCityBuildingOfficeActivity.class)
                    .putExtra("selectType", "society").putExtra("cityId", cityId), 2);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        });
        editSelectBuilding.setOnClickListener(view -> {
            startActivityForResult(new Intent(getBaseContext(), SelectCityBuildingOfficeActivity.class)
                    .putExtra("selectType", "building").putExtra("societyId", societyId), 3);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        });
        editSelectFlat.setOnClickListener(view -> {
            startActivityForResult(new Intent(getBaseContext(), SelectCityBuildingOfficeActivity.class)
                    .putExtra("selectType", "flat").putExtra("buildingId", buildingId), 4);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        });

        // The submit button appears only when one of the three known roles is checked; clearCheck
        // passes -1, which matches none, so hiding the button again is left to onActivityResult.
        groupOwner.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radioOwner || checkedId == R.id.radioReceptionist || checkedId == R.id.radioEmployee) {
                buttonAddFlat.setVisibility(View.VISIBLE);
            }
        });

        // Builds the same request as the RETRY action in handleErrors, so endpoint, headers,
        // fields and error handling must be kept the same in both places.
        buttonAddFlat.setOnClickListener(view -> {
            // Resets the view to the form in case an earlier failure left the offline view
            // showing.
            noInternetView.setVisibility(View.GONE);
            rootView.setVisibility(View.VISIBLE);
            //Volley
            if (HelperMethod.isConnected(getBaseContext())) {
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/v1/add/flat/request", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //hide progress bar
                        helperMethod.hideProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Same outcome handling as the retry path: accepted requests finish
                            // with RESULT_OK, an invalid_user_request message logs out, and any
                            // other message is toasted as an error.
                            if (jsonObject.getBoolean("status")) {
                                HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), false);
                                setResult(RESULT_OK, new Intent());
                                finish();
                            } else if (jsonObject.getString("message").equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                HelperMethod.logOutUser(AddOfficeActivity.this);
                            } else {
                                HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //hide progress bar
                        helperMethod.hideProgressDialog();
                        // Timeouts and lost connections hand off to handleErrors with "AddFlat",
                        // so the snackbar's RETRY rebuilds and resends this request.
                        if (error instanceof TimeoutError) {
                            handleErrors("Connection timeout", "AddFlat");
                        } else if (error instanceof NoConnectionError) {
                            handleErrors("No internet connection", "AddFlat");
                        } else {
                            HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                        }
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        // Header values come from LocalData at send time, so a token stored after
                        // this screen opened is still used.
                        params.put("Authorization", LocalData.getAuthToken(getBaseContext()) != null ? LocalData.getAuthToken(getBaseContext()) : "");
                        params.put("Accept", "application/json");
                        params.put("companyuid", LocalData.getCompanyId(getBaseContext()).length() != 0 ? LocalData.getCompanyId(getBaseContext()) : "");
                        params.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                        params.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                        params.put("device_type", "android");
                        return params;
                    }

                    @Override
                    public Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("resident_id", LocalData.getUserId(getBaseContext()));
                        params.put("resident_society_id", LocalData.getSocietyId(getBaseContext()) != null ? LocalData.getSocietyId(getBaseContext()) : "");
                        params.put("mobile_number", LocalData.getMobileNumber(getBaseContext()));
                        params.put("name", LocalData.getUserName(getBaseContext()));
                        params.put("table_flat_id", flatId);
                        params.put("building_society_id", societyId);
                        // The role is read when Volley builds the body, not when the button is
                        // tapped, so it reflects whatever is checked at that moment.
                        int selectedId = groupOwner.getCheckedRadioButtonId();
                        params.put("member_type", selectedId == R.id.radioOwner ? "admin" : selectedId == R.id.radioReceptionist ? "receptionist" : selectedId == R.id.radioEmployee ? "employee" : "null");
                        params.put("is_fresh_user", newUser);

                        return params;
                    }
                };

                //show progress bar
                helperMethod.hideProgressDialog();
                helperMethod.showProgressDialog(AddOfficeActivity.this, "Please wait...", false);
                //Volley
                stringRequest.setShouldCache(false);
                // Uses the same "add_flat" tag as the RETRY path, so a pending request from either
                // path is cancelled before the new one is queued.
                VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("add_flat");
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        30000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "add_flat");
            } else {
                handleErrors("No internet connection", "AddFlat");
            }
        });

    }

    /**
     * Results other than RESULT_OK, such as a picker closed with back, change nothing. Accepted
     * picks are applied 70 ms later on the main thread.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Picking a city stores cityId, shows only the society field, hides building,
                    // flat and role, and empties every lower text, so each level below must be
                    // picked again.
                    if (requestCode == 1) {
                        editSelectCity.setText(data.getStringExtra("name"));
                        selectSocietyInput.setVisibility(View.VISIBLE);
                        selectBuildingInput.setVisibility(View.GONE);
                        selectFlatInput.setVisibility(View.GONE);
                        groupOwner.setVisibility(View.GONE);
                        cityId = data.getStringExtra("id");
                        groupOwner.clearCheck();
                        buttonAddFlat.setVisibility(View.GONE);

                        editSelectSociety.setText("");
                        editSelectBuilding.setText("");
                        editSelectFlat.setText("");

                    } else if (requestCode == 2) {
                        // A new society keeps the city, shows the building field, hides flat and
                        // role, and empties the building and flat texts.
                        editSelectSociety.setText(data.getStringExtra("name"));
                        selectSocietyInput.setVisibility(View.VISIBLE);
                        selectBuildingInput.setVisibility(View.VISIBLE);
                        selectFlatInput.setVisibility(View.GONE);
                        groupOwner.setVisibility(View.GONE);
                        societyId = data.getStringExtra("id");
                        groupOwner.clearCheck();
                        buttonAddFlat.setVisibility(View.GONE);

                        editSelectBuilding.setText("");
                        editSelectFlat.setText("");


                    } else if (requestCode == 3) {
                        // A new building shows the flat field, keeps the role group hidden, and
                        // empties only the flat text.
                        editSelectBuilding.setText(data.getStringExtra("name"));
                        selectSocietyInput.setVisibility(View.VISIBLE);
                        selectBuildingInput.setVisibility(View.VISIBLE);
                        selectFlatInput.setVisibility(View.VISIBLE);
                        groupOwner.setVisibility(View.GONE);
                        buildingId = data.getStringExtra("id");
                        groupOwner.clearCheck();
                        buttonAddFlat.setVisibility(View.GONE);

                        editSelectFlat.setText("");
                    } else if (requestCode == 4) {
                        // The flat label is the wing from getFlatWing on the flat id, a comma,
                        // then the returned name; for example, if the wing is "A" and the name
                        // "101", the field reads "A, 101".
                        String text = HelperMethod.getFlatWing(data.getStringExtra("id")) + ", " + data.getStringExtra("name");
                        editSelectFlat.setText(text);
                        selectSocietyInput.setVisibility(View.VISIBLE);
                        selectBuildingInput.setVisibility(View.VISIBLE);
                        selectFlatInput.setVisibility(View.VISIBLE);
                        // The role group is shown only after a flat is picked, which is the last
                        // step before a role can reveal the submit button.
                        groupOwner.setVisibility(View.VISIBLE);
                        flatId = data.getStringExtra("id");
                        // The role check is cleared and the button hidden, so a role must be
                        // chosen again after any flat change.
                        groupOwner.clearCheck();
                        buttonAddFlat.setVisibility(View.GONE);
                    }
                }
            }, 70);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView so its findViewById calls can find the views.
        setContentView(R.layout.activity_add_office);
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
