/*
 * Lets the user create a new vehicle record or edit an existing one, then posts the form to a
 * server endpoint through Volley and returns RESULT_OK to the caller on success. initView picks
 * the mode from whether the launching Intent carries a serialized VehicleModel under
 * "vehicleModel", and the button's label then decides on each click whether addVehicle or
 * updateVehicle runs. A photo taken with the camera library is encoded by
 * HelperMethod.getStringImage into the imageBitmap field, which both requests send as the "photo"
 * parameter. Network failures swap the form for a no-internet view and show a persistent Snackbar
 * whose RETRY action repeats the same request.
 */
package com.briteria.android.user.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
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
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mindorks.paracamera.Camera;
import com.briteria.android.R;
import com.briteria.android.healpers.CheckPermission;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.VolleySingleton;
import com.briteria.android.user.model.VehicleModel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * All view and helper fields are assigned in initView, so they stay null if onCreate's setup
 * throws before reaching them.
 */
public class AddUpdateVehicleActivity extends AppCompatActivity {

    public Button buttonAddVehicle;
    public RelativeLayout rootView, noInternetView;
    public CoordinatorLayout actionView;
    public CircleImageView imageVehicle;
    public EditText editMakeModel, editVehicleColor, editVehicleNumber;
    public RadioGroup groupVehicleType;
    /**
     * Holds the encoded photo from the latest successful capture; the empty string means no new
     * picture, which the update path uses as part of its "nothing changed" test.
     */
    public String imageBitmap = "";
    /**
     * Set only in edit mode and left null when adding; the code that reads it runs only after the
     * button shows the update label.
     */
    public VehicleModel vehicleModel;
    public HelperMethod helperMethod;
    /**
     * Replaced by a new instance on every openCamera call; onActivityResult reads the bitmap from
     * this latest instance and onDestroy deletes its image.
     */
    public Camera camera;
    public CheckPermission checkPermission;
    public ActionBar actionBar;
    public FirebaseAnalytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_update_vehicle);
        // Any exception during setup, including one from initView, is printed and swallowed, so
        // the screen may come up partly wired instead of crashing.
        try {
            actionBar = getSupportActionBar();
            if (actionBar != null)
                actionBar.setDisplayHomeAsUpEnabled(true);
            analytics = FirebaseAnalytics.getInstance(this);
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initView() {
        helperMethod = new HelperMethod();
        checkPermission = new CheckPermission(AddUpdateVehicleActivity.this);
        actionView = findViewById(R.id.actionView);
        rootView = findViewById(R.id.rootView);
        noInternetView = findViewById(R.id.noInternetView);
        buttonAddVehicle = findViewById(R.id.buttonAddVehicle);
        imageVehicle = findViewById(R.id.imageVehicle);
        editMakeModel = findViewById(R.id.editMakeModel);
        editVehicleColor = findViewById(R.id.editVehicleColor);
        editVehicleNumber = findViewById(R.id.editVehicleNumber);
        groupVehicleType = findViewById(R.id.groupVehicleType);
        // The presence of the extra is the only mode switch; the button text set here is what the
        // click handler later compares against.
        if (getIntent().getSerializableExtra("vehicleModel") == null) {
            buttonAddVehicle.setText(getString(R.string.add_vehicle));
        } else {
            buttonAddVehicle.setText(getString(R.string.update_vehicle));
            vehicleModel = (VehicleModel) getIntent().getSerializableExtra("vehicleModel");
            // Only these two type strings preselect a radio button, ignoring case; any other value
            // leaves the group unchecked, so isVehicleValid will ask for a choice.
            if (vehicleModel.getVehicleType().equalsIgnoreCase("two_wheeler"))
                groupVehicleType.check(R.id.radioBike);
            else if (vehicleModel.getVehicleType().equalsIgnoreCase("four_wheeler"))
                groupVehicleType.check(R.id.radioCar);
            editMakeModel.setText(vehicleModel.getVehicleModel());
            // Moves the cursor to the end of the prefilled make/model text.
            editMakeModel.setSelection(editMakeModel.getText().toString().length());
            editVehicleColor.setText(vehicleModel.getVehicleColor());
            editVehicleNumber.setText(vehicleModel.getVehicleNumber());
            // The stored image is loaded with Picasso, with the camera icon shown while loading
            // and on failure; it is not copied into imageBitmap, so an update without a new photo
            // sends an empty "photo".
            if (vehicleModel.getImagePath() != null && !vehicleModel.getImagePath().isEmpty()) {
                RequestCreator requestCreator = Picasso.get().load(vehicleModel.getImagePath());
                requestCreator.placeholder(R.drawable.camera_icon);
                requestCreator.error(R.drawable.camera_icon);
                requestCreator.into(imageVehicle, null);
            }
        }

        buttonAddVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text acts as the mode state: comparing it to the two string resources
                // picks add or update, so changing those resources or the label elsewhere changes
                // which request is sent.
                if (buttonAddVehicle.getText().toString().equalsIgnoreCase(getString(R.string.add_vehicle))) {
                    if (isVehicleValid())
                        addVehicle();
                } else if (buttonAddVehicle.getText().toString().equalsIgnoreCase(getString(R.string.update_vehicle))) {
                    // If any of the three text fields differs from the stored value, the edit
                    // counts as a change; a null stored value never equals the field text, so it
                    // also counts as changed.
                    if (!(editMakeModel.getText().toString().equals(vehicleModel.getVehicleModel()) && editVehicleColor.getText().toString().equals(vehicleModel.getVehicleColor()) && editVehicleNumber.getText().toString().equals(vehicleModel.getVehicleNumber()))) {
                        if (isVehicleValid())
                            updateVehicle();
                    } else {
                        // With the texts unchanged, only the type or a new photo can make an edit.
                        // Example: stored "four_wheeler", user picks the bike button,
                        // vehicleTypeFor gives "two_wheeler", the strings differ and the update is
                        // sent; same type with an empty imageBitmap shows the toast and sends
                        // nothing.
                        if (vehicleTypeFor(groupVehicleType.getCheckedRadioButtonId()).equals(vehicleModel.getVehicleType()) && imageBitmap.length() == 0) {
                            HelperMethod.showToast(getBaseContext(), "No updates found", true);
                        } else {
                            if (isVehicleValid())
                                updateVehicle();
                        }
                    }
                }
            }
        });
        imageVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperMethod.setAnalyticsLog(analytics, "button", "select_image", "select_vehicle_image");
                // When checkDeviceOS returns true, the camera opens here only if
                // checkCameraPermission reports true; otherwise it opens later from
                // onRequestPermissionsResult when a grant arrives for request code 103.
                if (checkPermission.checkDeviceOS()) {
                    if (checkPermission.checkCameraPermission())
                        openCamera();
                } else {
                    openCamera();
                }
            }
        });
    }

    /**
     * Checks type, then make/model, then colour, then number, and stops at the first failure, so
     * at most one error is shown per click; the number format rule lives in
     * HelperMethod.isValidVehicleNumber.
     */
    private boolean isVehicleValid() {
        boolean valid = true;
        int selectedId = groupVehicleType.getCheckedRadioButtonId();
        // RadioGroup reports -1 when no button is checked.
        if (selectedId == -1) {
            valid = false;
            HelperMethod.showToast(getBaseContext(), "Please select vehicle type type", true);
        } else if (editMakeModel.getText().toString().isEmpty()) {
            valid = false;
            editMakeModel.setError("Please enter vehicle make model");
            editMakeModel.requestFocus();
        } else if (editVehicleColor.getText().toString().isEmpty()) {
            valid = false;
            editVehicleColor.setError("Please enter vehicle color");
            editVehicleColor.requestFocus();
        } else if (!HelperMethod.isValidVehicleNumber(editVehicleNumber.getText().toString())) {
            valid = false;
            editVehicleNumber.setError("Please enter valid vehicle number");
            editVehicleNumber.requestFocus();
        }
        return valid;
    }

    /**
     * Maps the checked radio id to the type string the server expects; the fallback is the
     * four-letter string "null", not Java null, so the parameter map never gets a null value from
     * here.
     */
    private String vehicleTypeFor(int selectedId) {
        if (selectedId == R.id.radioBike)
            return "two_wheeler";
        else if (selectedId == R.id.radioCar)
            return "four_wheeler";
        return "null";
    }

    /**
     * Brings the form back first in case a previous failure hid it, then checks connectivity;
     * offline goes straight to handleErrors with "Add" so RETRY calls this method again.
     */
    private void addVehicle() {
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        if (HelperMethod.isConnected(getBaseContext())) {

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.vehicle-service.example/v1/add/user/vehicle",
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            // The raw Listener hands back an Object, which StringRequest delivers
                            // as the response body string.
                            String res = (String) response;
                            // The dialog is closed before parsing so it disappears even if the
                            // body is not valid JSON; parse errors are only printed and the user
                            // sees no message.
                            helperMethod.hideProgressDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(res);
                                // A true status shows the server message, returns RESULT_OK and
                                // closes the screen; a message matching invalid_user_request
                                // (ignoring case) logs the user out; any other message is shown as
                                // an error toast.
                                if (jsonObject.getBoolean("status")) {
                                    HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), false);
                                    setResult(RESULT_OK, new Intent());
                                    finish();
                                } else if (jsonObject.getString("message").equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                    HelperMethod.logOutUser(AddUpdateVehicleActivity.this);
                                } else {
                                    HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), true);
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
                            // Only timeouts and missing connections lead to the retry screen;
                            // every other Volley error, such as an HTTP error status, shows a
                            // toast and leaves the form on screen.
                            if (error instanceof TimeoutError) {
                                handleErrors("Connection timeout", "Add");
                            } else if (error instanceof NoConnectionError) {
                                handleErrors("No internet connection", "Add");
                            } else {
                                HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", LocalData.getAuthToken(AddUpdateVehicleActivity.this.getBaseContext()));
                    headers.put("Accept", "application/json");
                    headers.put("companyuid", LocalData.getCompanyId(AddUpdateVehicleActivity.this.getBaseContext()));
                    headers.put("logged_user_id", LocalData.getUserId(AddUpdateVehicleActivity.this.getBaseContext()));
                    headers.put("device_unique_id", LocalData.getDeviceUniqueId(AddUpdateVehicleActivity.this.getBaseContext()));
                    headers.put("device_type", "android");
                    return headers;
                }

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // Volley form-encodes this map as the POST body; "photo" is the empty string
                    // when no picture was taken.
                    params.put("photo", imageBitmap);
                    params.put("vehicle_model", editMakeModel.getText().toString());
                    params.put("vehicle_color", editVehicleColor.getText().toString());
                    params.put("vehicle_number", editVehicleNumber.getText().toString());
                    params.put("vehicle_type", vehicleTypeFor(groupVehicleType.getCheckedRadioButtonId()));
                    return params;
                }
            };
            // Closing any open dialog before showing a new one avoids stacking dialogs when the
            // request is retried.
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(AddUpdateVehicleActivity.this, "Please wait...", false);
            stringRequest.setShouldCache(false);
            // Cancels requests still pending under this tag before queueing the new one, so a
            // retry does not leave an older add request waiting alongside it.
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("add_vehicle");
            // Allows 30000 ms per attempt, with Volley's default retry count and backoff
            // multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "add_vehicle");
        } else {
            handleErrors("No internet connection", "Add");
        }
    }

    /**
     * Follows the same flow as addVehicle, but uses the edit endpoint, the "update_vehicle" tag,
     * "Update" for retries and an extra vehicle_id parameter.
     */
    private void updateVehicle() {
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        if (HelperMethod.isConnected(getBaseContext())) {

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.vehicle-service.example/v1/edit/user/vehicle",
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            String res = (String) response;
                            // Closed before parsing for the same reason as in addVehicle; the
                            // response handling is otherwise identical.
                            helperMethod.hideProgressDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(res);
                                if (jsonObject.getBoolean("status")) {
                                    HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), false);
                                    setResult(RESULT_OK, new Intent());
                                    finish();
                                } else if (jsonObject.getString("message").equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                    HelperMethod.logOutUser(AddUpdateVehicleActivity.this);
                                } else {
                                    HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), true);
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
                            // Same error split as the add request, but retries go back to
                            // updateVehicle.
                            if (error instanceof TimeoutError) {
                                handleErrors("Connection timeout", "Update");
                            } else if (error instanceof NoConnectionError) {
                                handleErrors("No internet connection", "Update");
                            } else {
                                HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", LocalData.getAuthToken(AddUpdateVehicleActivity.this.getBaseContext()));
                    headers.put("Accept", "application/json");
                    headers.put("companyuid", LocalData.getCompanyId(AddUpdateVehicleActivity.this.getBaseContext()));
                    headers.put("logged_user_id", LocalData.getUserId(AddUpdateVehicleActivity.this.getBaseContext()));
                    headers.put("device_unique_id", LocalData.getDeviceUniqueId(AddUpdateVehicleActivity.this.getBaseContext()));
                    headers.put("device_type", "android");
                    return headers;
                }

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // Reads the id from the model passed in the Intent, which exists only in edit
                    // mode.
                    params.put("vehicle_id", vehicleModel.getVehicleId());
                    params.put("photo", imageBitmap);
                    params.put("vehicle_model", editMakeModel.getText().toString());
                    params.put("vehicle_color", editVehicleColor.getText().toString());
                    params.put("vehicle_number", editVehicleNumber.getText().toString());
                    params.put("vehicle_type", vehicleTypeFor(groupVehicleType.getCheckedRadioButtonId()));
                    return params;
                }
            };
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(AddUpdateVehicleActivity.this, "Please wait...", false);
            stringRequest.setShouldCache(false);
            // Drops earlier pending update requests so repeated taps or retries do not queue
            // duplicates.
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("update_vehicle");
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "update_vehicle");
        } else {
            handleErrors("No internet connection", "Update");
        }
    }

    /**
     * Hides the form and shows the no-internet view; the indefinite Snackbar stays until its
     * action is used or it is dismissed. RETRY dispatches on the request string, and any value
     * other than "Add" or "Update" makes it do nothing.
     */
    public final void handleErrors(String message, final String request) {
        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);
        Snackbar snackbar = Snackbar.make(actionView, message, Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (request.equalsIgnoreCase("Add")) {
                            addVehicle();
                        } else if (request.equalsIgnoreCase("Update")) {
                            updateVehicle();
                        }
                    }
                });
        snackbar.setActionTextColor(Color.YELLOW);
        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(Color.BLACK);
        // Uses the Material library's snackbar_text id to recolour the message text, since only
        // the background and action colours are set through the Snackbar itself.
        TextView tv = snackBarView.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackbar.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture with the take-photo request code is handled; a cancelled
        // capture keeps the previous imageBitmap and preview.
        if (resultCode == RESULT_OK) {

            if (requestCode == Camera.REQUEST_TAKE_PHOTO) {
                // camera is null if openCamera has not run on this activity instance, and that
                // case falls through to the "Picture not taken!" toast.
                Bitmap bitmap = camera != null ? camera.getCameraBitmap() : null;
                if (bitmap != null) {
                    // The new encoded string replaces any earlier one, and the preview shows the
                    // same bitmap that was encoded.
                    imageBitmap = HelperMethod.getStringImage(bitmap);
                    imageVehicle.setImageBitmap(bitmap);
                } else {
                    HelperMethod.showToast(getBaseContext(), "Picture not taken!", true);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow behaves like the back button; no result is set on this path, so
        // the caller receives the default cancelled result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes the image held by the most recent Camera instance when the screen is destroyed.
        if (camera != null)
            camera.deleteImage();
    }

    public final void openCamera() {
        // Asks for orientation correction, JPEG at compression 75 and image height 250; the file
        // name includes the current time in milliseconds, so each capture gets a fresh name.
        Camera.Builder builder = new Camera.Builder().resetToCorrectOrientation(true)
                .setTakePhotoRequestCode(Camera.REQUEST_TAKE_PHOTO)
                .setDirectory("PUN-VM")
                .setName("PUN_" + System.currentTimeMillis())
                .setImageFormat("jpeg")
                .setCompression(75)
                .setImageHeight(250);
        // The field is replaced before the capture starts, so onActivityResult reads the bitmap
        // from this instance even if takePicture throws.
        camera = builder.build(AddUpdateVehicleActivity.this);
        try {
            camera.takePicture();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Opens the camera only for request code 103 with the first result granted; a denial or an
        // empty result array does nothing.
        if (requestCode == 103 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }
}
