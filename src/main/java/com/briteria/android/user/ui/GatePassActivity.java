/*
 * Lets a user issue an out gate pass for a visitor. The visitor id and type come from intent
 * extras, and a photo is taken through the paracamera Camera and encoded into imageString. The
 * photo is then posted with a description to the gate-pass endpoint by Volley. initView wires
 * three controls: the category picker, the image tap that opens the camera, and the submit button
 * that validates and sends the request. Timeouts and lost connections go to handleErrors, which
 * swaps to the no-internet view and offers a RETRY snackbar that rebuilds and resends the same
 * request. A successful response finishes the activity, and onDestroy asks the camera to delete
 * its image.
 */
package com.briteria.android.user.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.briteria.android.healpers.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mindorks.paracamera.Camera;
import com.briteria.android.R;
import com.briteria.android.healpers.CheckPermission;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.VolleySingleton;

import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GatePassActivity extends AppCompatActivity {

    public HelperMethod helperMethod;
    public CheckPermission checkPermission;
    public Button buttonSubmit;
    public EditText editTextCategory, editTextDetails;
    public CoordinatorLayout actionView;
    public RelativeLayout rootView, noInternetView;
    public ImageView imageViewGatePass;
    /**
     * Replaced by each openCamera call; onActivityResult reads its bitmap and onDestroy deletes
     * its image, so both act on the camera that took the latest picture.
     */
    public Camera camera;
    /**
     * visitor_id and visitor_type are set only from intent extras in initView; imageString stays
     * empty until a photo is taken, and submit refuses to send while it is empty.
     */
    public String visitor_id, visitor_type, imageString = "";
    public FirebaseAnalytics analytics;
    /**
     * Wraps the quantity field; it is hidden when the Others category is chosen.
     */
    public TextInputLayout quantityView;

    public GatePassActivity() {
    }

    /**
     * Shows the no-internet view and a snackbar that stays until acted on. When from is
     * "GatePass", its RETRY action restores the form and sends the same gate-pass request as the
     * submit handler. Any other from value gives RETRY no work in this method.
     */
    public final void handleErrors(String snakbarText, final String from) {
        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);
        Snackbar snackbar = Snackbar.make(actionView, snakbarText, Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (from.equalsIgnoreCase("GatePass")) {
                            noInternetView.setVisibility(View.GONE);
                            rootView.setVisibility(View.VISIBLE);
                            // Retrying while still offline calls handleErrors again, which shows a
                            // fresh snackbar instead of sending.
                            if (HelperMethod.isConnected(getBaseContext())) {
                                // The retry does not re-check imageString or the description;
                                // getParams reads whatever the fields hold when the request is
                                // sent.
                                StringRequest strRequest = new StringRequest(Request.Method.POST, "https://office-api.example/v1/gatepass/create",
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                //displaying the response
                                                helperMethod.hideProgressDialog();
                                                try {
                                                    JSONObject responseObject = new JSONObject(response);
                                                    // getBoolean throws if status is missing or not a
                                                    // boolean; the catch then only prints the trace, and
                                                    // the form stays as it was with the dialog already
                                                    // hidden.
                                                    boolean statusCode = responseObject.getBoolean("status");
                                                    if (statusCode) {
                                                        HelperMethod.showToast(getBaseContext(), responseObject.getString("message"), false);
                                                        finish();
                                                    } else {
                                                        // A failure whose message matches the
                                                        // invalid_user_request string resource, ignoring
                                                        // case, is treated as a lost session and logs the
                                                        // user out; any other failure message is shown as a
                                                        // toast.
                                                        if (responseObject.getString("message").equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                                            HelperMethod.logOutUser(GatePassActivity.this);
                                                        } else {
                                                            HelperMethod.showToast(getBaseContext(), responseObject.getString("message"), true);
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        },
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError volleyError) {
                                                //displaying the error
                                                helperMethod.hideProgressDialog();
                                                // Only timeouts and lack of connection switch to the
                                                // no-internet view with a retry; other Volley
                                                // errors, such as server error responses, only toast
                                                // and keep the form visible.
                                                if (volleyError instanceof TimeoutError) {
                                                    handleErrors("Connection timeout", "GatePass");
                                                } else if (volleyError instanceof NoConnectionError) {
                                                    handleErrors("No internet connection", "GatePass");
                                                } else {
                                                    HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                                                }
                                            }
                                        }) {
                                    @Override
                                    public Map<String, String> getHeaders() throws AuthFailureError {
                                        HashMap<String, String> headers = new HashMap<>();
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
                                        Map<String, String> params = new HashMap<>();
                                        params.put("visitor_type", visitor_type);
                                        params.put("visitor_id", visitor_id);
                                        params.put("image_base64", imageString);
                                        params.put("issued_by", LocalData.getUserRole(getBaseContext()));
                                        params.put("pass_type", "out");
                                        params.put("issue_for_date", HttpHeaderParser.getServerFormatDateTime(new Date()));
                                        params.put("description", editTextDetails.getText().toString().trim());
                                        return params;
                                    }
                                };
                                // Any open progress dialog is hidden before a new one is shown;
                                // both response listeners hide it again when the request ends.
                                helperMethod.hideProgressDialog();
                                helperMethod.showProgressDialog(GatePassActivity.this, "Please wait...", false);
                                strRequest.setShouldCache(false);
                                // Pending requests under the gate_pass tag are cancelled before
                                // this one is queued under that same tag, so repeated taps or
                                // retries do not stack sends.
                                VolleySingleton.getInstance(getBaseContext()).cancelPendingRequests("gate_pass");
                                // Each attempt may wait 30000 ms (30 s) with Volley's default
                                // retry count and backoff multiplier; a retried attempt re-sends
                                // the whole POST, image included.
                                strRequest.setRetryPolicy(new DefaultRetryPolicy(
                                        30000,
                                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(strRequest, "gate_pass");
                            } else {
                                handleErrors("No internet connection", "GatePass");
                            }
                        }
                    }
                });
        // Recolours the snackbar to a black background with white message text and yellow action
        // text; snackbar_text is the Material library's id for the message view.
        snackbar.setActionTextColor(Color.YELLOW);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.BLACK);
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Looks up every view, so it must follow setContentView; helperMethod and checkPermission are
     * created first because the listeners and onStop use them.
     */
    public final void initView() {

        helperMethod = new HelperMethod();
        checkPermission = new CheckPermission(GatePassActivity.this);

        actionView = findViewById(R.id.actionView);
        rootView = findViewById(R.id.rootView);
        noInternetView = findViewById(R.id.noInternetView);

        editTextCategory = findViewById(R.id.editTextCategory);
        EditText editTextQuantity = findViewById(R.id.editTextQuantity);
        editTextDetails = findViewById(R.id.editTextDetails);
        quantityView = findViewById(R.id.quantityView);
        imageViewGatePass = findViewById(R.id.imageViewGatePass);
        buttonSubmit = findViewById(R.id.buttonSubmit);

        // Both id and type extras are required; if either is missing a toast is shown and finish()
        // is called, but the rest of initView still runs and attaches the listeners.
        if (getIntent().getStringExtra("id") != null
                && getIntent().getStringExtra("type") != null) {
            visitor_id = getIntent().getStringExtra("id");
            visitor_type = getIntent().getStringExtra("type");
        } else {
            HelperMethod.showToast(getBaseContext(), "Visitor id and type should not empty", false);
            finish();
        }

        editTextCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking index 2 (Others) hides the quantity field; index 0 (Water Tanker) or 1
                // (Material) shows it. The choice only fills editTextCategory and is not among the
                // request params.
                final CharSequence[] ss = {"Water Tanker", "Material", "Others"};
                AlertDialog.Builder alert = new AlertDialog.Builder(GatePassActivity.this);
                alert.setTitle("Select Category");
                // -1 leaves no item preselected; a tap sets the text and dismisses at once, so
                // there is no confirm button.
                alert.setSingleChoiceItems(ss, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        editTextCategory.setText(ss[item]);
                        if (item == 2) {
                            quantityView.setVisibility(View.GONE);
                        } else {
                            quantityView.setVisibility(View.VISIBLE);
                        }
                        dialog.dismiss();
                    }
                });
                final Dialog alertDialog = alert.create();
                // Touching outside the dialog does not close it; the back button still can.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A photo must be captured before the description is checked; a blank or
                // whitespace-only description sets an error on the field and nothing is sent.
                if (!imageString.equalsIgnoreCase("") && !imageString.isEmpty()) {
                    if (editTextDetails.getText().toString().trim().isEmpty()) {
                        editTextDetails.setError("Please enter gate pass details");
                        editTextDetails.requestFocus();
                    } else {
                        // Logs the tap with the raw description to Firebase Analytics before the
                        // connectivity check, so offline attempts are logged too.
                        HelperMethod.setAnalyticsLog(analytics, "button", "provide_gate_pass", editTextDetails.getText().toString());
                        // Restores the form in case an earlier failure left the no-internet view
                        // showing.
                        noInternetView.setVisibility(View.GONE);
                        rootView.setVisibility(View.VISIBLE);
                        if (HelperMethod.isConnected(getBaseContext())) {
                            // Built the same way as the RETRY request in handleErrors; any change
                            // to URL, headers or params must be made in both places.
                            StringRequest strRequest = new StringRequest(Request.Method.POST, "https://office-api.example/v1/gatepass/create",
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            //displaying the response
                                            helperMethod.hideProgressDialog();
                                            try {
                                                JSONObject responseObject = new JSONObject(response);
                                                boolean statusCode = responseObject.getBoolean("status");
                                                if (statusCode) {
                                                    HelperMethod.showToast(getBaseContext(), responseObject.getString("message"), false);
                                                    finish();
                                                } else {
                                                    if (responseObject.getString("message").equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                                        HelperMethod.logOutUser(GatePassActivity.this);
                                                    } else {
                                                        HelperMethod.showToast(getBaseContext(), responseObject.getString("message"), true);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {
                                            //displaying the error
                                            helperMethod.hideProgressDialog();
                                            if (volleyError instanceof TimeoutError) {
                                                handleErrors("Connection timeout", "GatePass");
                                            } else if (volleyError instanceof NoConnectionError) {
                                                handleErrors("No internet connection", "GatePass");
                                            } else {
                                                HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                                            }
                                        }
                                    }) {
                                @Override
                                public Map<String, String> getHeaders() throws AuthFailureError {
                                    HashMap<String, String> headers = new HashMap<>();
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
                                    Map<String, String> params = new HashMap<>();
                                    params.put("visitor_type", visitor_type);
                                    params.put("visitor_id", visitor_id);
                                    params.put("image_base64", imageString);
                                    params.put("issued_by", LocalData.getUserRole(getBaseContext()));
                                    params.put("pass_type", "out");
                                    params.put("issue_for_date", HttpHeaderParser.getServerFormatDateTime(new Date()));
                                    params.put("description", editTextDetails.getText().toString().trim());
                                    return params;
                                }
                            };
                            helperMethod.hideProgressDialog();
                            helperMethod.showProgressDialog(GatePassActivity.this, "Please wait...", false);
                            strRequest.setShouldCache(false);
                            VolleySingleton.getInstance(getBaseContext()).cancelPendingRequests("gate_pass");
                            strRequest.setRetryPolicy(new DefaultRetryPolicy(
                                    30000,
                                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(strRequest, "gate_pass");
                        } else {
                            // Offline: shows the no-internet view, whose RETRY re-sends using the
                            // fields as they are at that point.
                            handleErrors("No internet connection", "GatePass");
                        }
                    }
                } else {
                    HelperMethod.showToast(getBaseContext(), "Please capture gate pass image", true);
                }
            }
        });

        imageViewGatePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkDeviceOS is true, the camera opens now only if checkCameraPermission
                // returns true; otherwise a grant reported under request code 103 opens it later.
                // When it is false, the camera opens without a check.
                if (checkPermission.checkDeviceOS()) {
                    if (checkPermission.checkCameraPermission()) {
                        openCamera();
                    }
                } else {
                    openCamera();
                }
            }
        });
    }

    /**
     * Builds a new Camera each time. The picture is saved as JPEG at compression 75, scaled to a
     * height of 250, named with the current millisecond time, and turned upright by
     * resetToCorrectOrientation. The result comes back to onActivityResult under
     * Camera.REQUEST_TAKE_PHOTO.
     */
    public final void openCamera() {
        camera = new Camera.Builder()
                .resetToCorrectOrientation(true)
                .setTakePhotoRequestCode(Camera.REQUEST_TAKE_PHOTO)
                .setDirectory("PUN-VM")
                .setName("PUN_" + System.currentTimeMillis())
                .setImageFormat(Camera.IMAGE_JPEG)
                .setCompression(75)
                .setImageHeight(250)
                .build(this);

        // A failure to start the capture is only printed; the user sees nothing and imageString
        // keeps its previous value.
        try {
            camera.takePicture();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gate_pass);
        // Setup runs inside a catch-all, so an exception in initView leaves the screen partly
        // wired with only a printed trace.
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            // Set before any submit tap, which passes it to setAnalyticsLog.
            analytics = FirebaseAnalytics.getInstance(this);

            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // camera is null if no capture was ever started; otherwise its image is deleted here,
        // after imageString already holds the encoded copy.
        if (camera != null) {
            camera.deleteImage();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate just finishes this activity rather than navigating to a
        // parent screen.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == Camera.REQUEST_TAKE_PHOTO) {
                // camera is null when this activity was recreated while the camera app was open,
                // because the field is not kept across recreation.
                Bitmap bitmap = camera != null ? camera.getCameraBitmap() : null;
                if (bitmap != null) {
                    imageString = HelperMethod.getStringImage(bitmap);
                    imageViewGatePass.setImageBitmap(bitmap);
                } else {
                    Toast.makeText(getBaseContext(), "Picture not taken!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 103: camera permission request
        if (requestCode == 103) {
            // Only grantResults[0] is checked; an empty array, as for a cancelled request, or a
            // denial does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            }
        }
    }

    @Override
    public void onStop() {
        // Hides any progress dialog when the activity leaves the screen; a request still in flight
        // hides it again when it finishes.
        super.onStop();
        helperMethod.hideProgressDialog();
    }

}
