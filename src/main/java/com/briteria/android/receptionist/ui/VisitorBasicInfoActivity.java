/*
 * Collects a visitor's basic details (name, gender, contact, origin, purpose and an optional
 * vehicle) at a reception kiosk, starting from the VisitorPersonModel passed in the launching
 * intent. On setup it shows or hides fields from the visitor rules, prefills an invited guest and
 * posts the mobile number to a lookup service, whose reply marks the visitor as existing or new.
 * Next validates the form, then goes through an optional visitor photo and ID capture, both
 * returning to onActivityResult with request code 0 while imageType tells which one is in flight.
 * From there it goes to office selection, the NDA screen or straight to CheckInService, whose
 * outcome comes back as a broadcast to the receiver registered in onCreate and unregistered in
 * onDestroy. handleErrors swaps the form for an error view with a retry action.
 */
package com.briteria.android.receptionist.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.briteria.android.healpers.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.briteria.android.R;
import com.briteria.android.healpers.CheckPermission;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.VolleySingleton;
import com.briteria.android.receptionist.ReceptionistActivity;
import com.briteria.android.receptionist.response.CheckVisitorDetailsResponse;
import com.briteria.android.user.model.VisitorPersonModel;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click listener, so a single onClick switch on the view id handles Next,
 * the gender dropdown, the autofill button and the three vehicle choices.
 */
public class VisitorBasicInfoActivity extends AppCompatActivity implements View.OnClickListener{

    public ActionBar actionBar;
    public RelativeLayout rootView, noInternetView;

    public ImageView buttonAutoFill;
    public Button buttonNext;
    public TextInputEditText editFirstName, editLastName, editMobileNumber, editEmailId, editComingFrom;
    public AutoCompleteTextView editPurpose, editGender;
    public HelperMethod helperMethod;
    public CoordinatorLayout actionView;
    public ScrollView scrollView;
    /**
     * Dropdown choices for editPurpose. Because it is an AutoCompleteTextView, typed or prefilled
     * text outside this list is still accepted and sent as it is.
     */
    public String[] purposes = { "Official", "Meeting", "Personal"};
    /**
     * Display labels for editGender. launchNextScreen stores the chosen label in lower case, so
     * "Third Gender" becomes "third gender".
     */
    public String[] genders = { "Male", "Female", "Third Gender", "Prefer not to answer"};
    /**
     * Which capture is in flight: "Visitor Image", "Id Proof", or empty before any camera has
     * opened. It is set by openVisitorCamera and openIdCamera and read by onActivityResult and
     * onRequestPermissionsResult, because both captures share request code 0.
     */
    public String imageType = "";
    public CheckPermission checkPermission;

    /**
     * Visitor record from the "visitorDetails" extra. It must be present, because initView reads
     * its rules straight away. This screen fills it in and hands it to the capture, office, NDA
     * and check-in steps.
     */
    public VisitorPersonModel visitorDetails;
    public TextInputLayout emailLayout, comingFromLayout, purposeLayout, genderLayout;

    /**
     * Holds "two_wheeler", "four_wheeler", "hmv", or empty when no vehicle card has been tapped.
     * The Next checks treat empty as no selection.
     */
    public String vehicleTypeSelected = "";
    public TextInputEditText editVehicleNumber, editVehicleModel;
    public LinearLayout vehicleLayout;
    public TextView categoryError;
    public ImageView radioTwoWheeler, radioFourWheeler, radioHmv;
    public CardView twoWheelerCard, fourWheelerCard, hmvCard;
    /**
     * Last parsed lookup response, kept from onSuccessCheckGuest for the life of the activity.
     */
    public CheckVisitorDetailsResponse data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_basic_info);
        // Register check-in result receiver
        IntentFilter intentFilter = new IntentFilter("CHECK.IN.INFO.ACTION");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. Registered once, so
        // the result also arrives while the office and host screens are on top.
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Setup errors are only printed, so an exception inside initView leaves the screen open
        // with whatever was bound up to that point.
        try {
            // Show back arrow in action bar
            actionBar = getSupportActionBar();
            if(actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initView(){
        helperMethod = new HelperMethod();
        checkPermission = new CheckPermission(this);
        actionView = findViewById(R.id.actionView);
        scrollView = findViewById(R.id.scrollView);
        rootView = findViewById(R.id.rootView);
        noInternetView = findViewById(R.id.noInternetView);
        buttonAutoFill = findViewById(R.id.buttonAutoFill);

        // Get UI control reference
        TextInputLayout firstNameLayout = findViewById(R.id.firstNameLayout);
        editFirstName = findViewById(R.id.editFirstName);
        TextInputLayout lastNameLayout = findViewById(R.id.lastNameLayout);
        editLastName = findViewById(R.id.editLastName);
        genderLayout = findViewById(R.id.genderLayout);
        editGender = findViewById(R.id.editGender);
        TextInputLayout mobileNumberLayout = findViewById(R.id.mobileNumberLayout);
        editMobileNumber = findViewById(R.id.editMobileNumber);
        emailLayout = findViewById(R.id.emailLayout);
        editEmailId = findViewById(R.id.editEmailId);
        comingFromLayout = findViewById(R.id.comingFromLayout);
        editComingFrom = findViewById(R.id.editComingFrom);
        purposeLayout = findViewById(R.id.purposeLayout);
        editPurpose = findViewById(R.id.editPurpose);
        buttonNext = findViewById(R.id.buttonNext);

        // Vehicle details
        twoWheelerCard = findViewById(R.id.twoWheelerCard);
        fourWheelerCard = findViewById(R.id.fourWheelerCard);
        hmvCard = findViewById(R.id.hmvCard);
        radioTwoWheeler = findViewById(R.id.radioTwoWheeler);
        radioFourWheeler = findViewById(R.id.radioFourWheeler);
        radioHmv = findViewById(R.id.radioHmv);
        vehicleLayout = findViewById(R.id.vehicleLayout);
        editVehicleNumber = findViewById(R.id.editVehicleNumber);
        editVehicleModel = findViewById(R.id.editVehicleModel);
        categoryError = findViewById(R.id.categoryError);

        // The autofill button is hidden here, and nothing else in this class shows it again.
        buttonAutoFill.setVisibility(View.GONE);

        // field listener
        buttonNext.setOnClickListener(this);
        editGender.setOnClickListener(this);
        buttonAutoFill.setOnClickListener(this);
        radioTwoWheeler.setOnClickListener(this);
        radioFourWheeler.setOnClickListener(this);
        radioHmv.setOnClickListener(this);

        // First initialize list reference
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getBaseContext(), R.layout.dropdown_row, purposes);
        // Set the character threshold for auto complete to start working
        editPurpose.setThreshold(1);
        // Set adapter to the auto complete text view
        editPurpose.setAdapter(adapter);
        // Any touch opens the full purpose list and clears an earlier validation error. Returning
        // false lets the field still handle the touch itself, for example for focus and the
        // cursor.
        editPurpose.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                editPurpose.showDropDown();
                editPurpose.setError(null);
                return false;
            }
        });
        // The gender list works like the purpose list. It opens from the click handler in onClick
        // instead of a touch listener.
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(getBaseContext(), R.layout.dropdown_row, genders);
        // Set the character threshold for auto complete to start working
        editGender.setThreshold(1);
        // Set adapter to the auto complete text view
        editGender.setAdapter(adapter1);

        // Get intent data
        visitorDetails = (VisitorPersonModel) getIntent().getSerializableExtra("visitorDetails");

        // Show hide field rules
        emailLayout.setVisibility(visitorDetails.getVisitorRules().isEmailRequired() ? View.VISIBLE : View.GONE);
        comingFromLayout.setVisibility(visitorDetails.getVisitorRules().isComingFromRequired() ? View.VISIBLE : View.GONE);
        purposeLayout.setVisibility(visitorDetails.getVisitorRules().isPurposeRequired() ? View.VISIBLE : View.GONE);
        genderLayout.setVisibility(visitorDetails.getVisitorRules().isGenderRequired() ? View.VISIBLE : View.GONE);
        vehicleLayout.setVisibility(visitorDetails.getVisitorRules().isVehicleModuleRequired() ? View.VISIBLE : View.GONE);

        // Show mobile number
        editMobileNumber.setText(visitorDetails.getMobileNumber());
        editMobileNumber.requestFocus();
        editMobileNumber.setFocusable(false);

        // Show data for invited guest
        if(visitorDetails.getVisitorName() != null) {
            actionBar.setTitle("Verify details");
            // The name is split at the first space, so "Anna Maria Lee" gives first name "Anna" and
            // last name "Maria Lee".
            editFirstName.setText(visitorDetails.getVisitorName().split(" ")[0]);
            // The length test only counts non-empty trailing parts, so "Anna " splits to one part
            // and gives an empty last name. A name with no space, such as "Lee", also leaves the
            // last name empty.
            editLastName.setText(visitorDetails.getVisitorName().split(" ").length > 1 ?
                    visitorDetails.getVisitorName().substring(visitorDetails.getVisitorName().indexOf(" ") + 1) : "");
            // getUpperCaseWord formats the stored gender to match the dropdown labels. The false
            // argument keeps setText from filtering the list or popping it open.
            editGender.setText(visitorDetails.getGender() != null ?
                    HelperMethod.getUpperCaseWord(visitorDetails.getGender()) :
                    "", false);
            editEmailId.setText(visitorDetails.getEmail());
            editComingFrom.setText(visitorDetails.getComingFrom());
            editPurpose.setText(visitorDetails.getPurpose());
            // Focus on coming from to pre check field
            editComingFrom.requestFocus();
        }

        // Call check guest api
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        // When the device is offline, no request is built and the error view is shown instead,
        // with a retry that reruns this method.
        if (HelperMethod.isConnected(getBaseContext())){
            // The POST sends form fields from getParams. Volley delivers the reply to
            // onSuccessCheckGuest or onErrorCheckGuest on the main thread.
            final StringRequest postRequest = new StringRequest(Request.Method.POST,
                    "https://visitor-api.example/v1/visitors/details/mobile/number",
                    this::onSuccessCheckGuest,
                    this::onErrorCheckGuest
                    ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Credentials and device identity are read from LocalData each time Volley
                    // asks for the headers, so they match what is stored at send time. Only the
                    // header names are logged, not their values.
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", LocalData.getAuthToken(getBaseContext()));
                    headers.put("Accept", "application/json");
                    headers.put("companyuid", LocalData.getCompanyId(getBaseContext()));
                    headers.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                    headers.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                    headers.put("device_type", "android");
                    Log.e("headers ", headers.keySet().toString());
                    return headers;
                }

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    // Volley reads these when it builds the body, not when the request object is
                    // created. The mobile field is locked, so the value does not change in
                    // between. date_range is the current time in the server's format.
                    map.put("mobile_number", editMobileNumber.getText().toString());
                    map.put("user_type", visitorDetails.getVisitorType());
                    map.put("date_range", HttpHeaderParser.getServerFormatDateTime(new Date()));
                    Log.e("params ", map.toString());
                    return map;
                }
            };
            // Show progress bar
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(this, "Please wait...", false);
            postRequest.setShouldCache(false);
            // An earlier lookup still queued under the same tag is cancelled, so only the newest
            // one reports back.
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("check_user_details");
            int socketTimeout = 30000;//30 seconds
            // 30000 ms timeout, one retry and a backoff multiplier of 1.0. That allows two
            // attempts, and the second one waits 30000 + 30000 × 1.0 = 60000 ms.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
            postRequest.setRetryPolicy(policy);
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest, "check_user_details");
        } else {
            handleErrors("No internet connection", "CheckVisitor");
        }
    }

    /**
     * Marks the visitor as existing or new with the string flag "true" or "false". When a record
     * is found, it takes that record's id and gender and leaves the other fields as prefilled or
     * typed.
     */
    private void onSuccessCheckGuest(String s) {
        helperMethod.hideProgressDialog();
        Log.i("CHECK GUEST SUCCESS", ": " + s);
        try {
            data = new CheckVisitorDetailsResponse();
            // Gson gives null for an empty body. Any parse or null error then lands in the catch,
            // which leaves isExist as it was before.
            data = new Gson().fromJson(s, CheckVisitorDetailsResponse.class);
            // If user available and returned data
            if (!data.getResults().isEmpty()) {
                editGender.setText(data.getResults().get(0).getGender(), false);
                // Also add to local item for add new visitor check not happen
                visitorDetails.setIsExist("true");
                visitorDetails.setVisitorId(data.getResults().get(0).getId());
            } else {
                // If user not available then insert new user
                visitorDetails.setIsExist("false");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed lookup hides the form behind the error view, and its RETRY runs initView again.
     */
    private void onErrorCheckGuest(VolleyError error) {
        helperMethod.hideProgressDialog();
        String errorMessage = HelperMethod.getVolleyErrorMessage(error);
        handleErrors(errorMessage, "CheckVisitor");
    }

    /**
     * The visitor either goes to the NDA screen, which carries it onward, or the check-in starts
     * here. In the second case the progress dialog stays up until the receiver hides it when the
     * result broadcast arrives.
     */
    public final void checkNdaAndGo() {
        if (LocalData.getNDARequired(getBaseContext())) {
            startActivity(new Intent(getBaseContext(), NDAActivity.class)
                    .putExtra("visitorDetails", visitorDetails));
        } else {
            startService(new Intent(getBaseContext(), CheckInService.class)
                            .putExtra("visitorDetails", visitorDetails));
            helperMethod.showProgressDialog(this, "Please wait", false);
        }
    }

    /**
     * Copies the form into visitorDetails and then routes it. A visitor with a non-empty invitedBy
     * skips office selection. Any other visitor goes either to the office picker or to the default
     * office and host from the rules. Gender and vehicle fields are lower-cased, so "Male" is
     * stored as "male".
     */
    public final void launchNextScreen() {
        try {
            // Assign data to pass
            visitorDetails.setFirstName(editFirstName.getText().toString());
            visitorDetails.setSurname(editLastName.getText().toString());
            visitorDetails.setEmail(editEmailId.getText().toString());
            visitorDetails.setComingFrom(editComingFrom.getText().toString());
            visitorDetails.setPurpose(editPurpose.getText().toString());
            visitorDetails.setGender(editGender.getText().toString().toLowerCase());
            visitorDetails.setVehicleType(vehicleTypeSelected);
            visitorDetails.setVehicleModel(editVehicleModel.getText().toString().toLowerCase());
            visitorDetails.setVehicleNumber(editVehicleNumber.getText().toString().toLowerCase());
            visitorDetails.serviceType = 0;

            // A non-empty invitedBy, set from the invitation or an earlier step, means the host is
            // already known.
            if(visitorDetails.getInvitedBy() != null &&
                    visitorDetails.getInvitedBy().length() != 0) {
                // If NDA required go to NDA else send check in api call
                checkNdaAndGo();
            } else {
                // If need to choose where to visit then go to office listing activity
                if(visitorDetails.getVisitorRules().isWhomToMeet()) {
                    startActivity(new Intent(getBaseContext(), VisitorToOfficeActivity.class)
                            .putExtra("visitorDetails", visitorDetails));
                } else {
                    // If need to go default place then directly go
                    // Put office name in data
                    visitorDetails.officeId = (visitorDetails.getVisitorRules().getDefaultOfficeId());
                    // Put default whom to meet in data
                    visitorDetails.setInvitedBy(visitorDetails.getVisitorRules().getDefaultWhomToMeet());
                    // If NDA required go to NDA else send check in api call
                    checkNdaAndGo();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
                // A true "old_image" flag means the capture screen reports that the earlier image
                // was removed. The stored image data is then cleared instead of decoding a new
                // file.
                if (!data.getBooleanExtra("old_image", false)) {
                    // New image captured
                    Bitmap bitmap = BitmapFactory.decodeFile(data.getStringExtra("ImagePath"));
                    // Above API 23 the bitmap is rotated by ImageOrientation, defaulting to 270
                    // degrees when the extra is absent. At 23 and below it is encoded as decoded.
                    if(Build.VERSION.SDK_INT > 23) { // M = 23
                        int imageOrientation = data.getIntExtra("ImageOrientation", 270);
                        Matrix matrix = new Matrix();
                        matrix.postRotate(imageOrientation);
                        // createBitmap can return the source itself when no change is needed. The
                        // source is recycled only when a new bitmap was made, so the bitmap about
                        // to be encoded is not freed.
                        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap , 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        if (rotatedBitmap != bitmap) bitmap.recycle();
                        if(imageType.equals("Visitor Image")){
                            // Only the visitor photo keeps its file path as well. The ID capture
                            // stores just the Base64 string.
                            visitorDetails.imageBase64 = HelperMethod.getStringImage(rotatedBitmap);
                            visitorDetails.imagePath = (data.getStringExtra("ImagePath"));
                        } else{
                            visitorDetails.idBase64 = HelperMethod.getStringImage(rotatedBitmap);
                        }
                    } else{
                        if(imageType.equals("Visitor Image")){
                            visitorDetails.imageBase64 = HelperMethod.getStringImage(bitmap);
                            visitorDetails.imagePath = (data.getStringExtra("ImagePath"));
                        } else{
                            visitorDetails.idBase64 = HelperMethod.getStringImage(bitmap);
                        }
                    }
                } else {
                    // Old image is removed from preview
                    if(imageType.equals("Visitor Image")) {
                        visitorDetails.imageBase64 = "";
                        visitorDetails.imagePath = "";
                    } else{
                        visitorDetails.idBase64 = "";
                    }
                }
                // Open ID Capture Activity
                if(visitorDetails.getVisitorRules().isIdProofRequired()
                        && !imageType.equals("Id Proof")){
                    openIdCamera();
                } else {
                    launchNextScreen();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.buttonAutoFill:
                editFirstName.setText("Invited");
                editLastName.setText("Guest");
                editEmailId.setText("invited@guest.com");
                editPurpose.setText("Demo");
                editGender.setText("Male", false);
                editComingFrom.setText("Mumbai");
                break;
            case R.id.buttonNext:

                // The checks run in order and stop at the first failure, so each tap shows one
                // error. Email, coming-from, purpose and gender are only enforced when their
                // Mandatory rule is on. For example, with isEmailMandatory false, an invalid email
                // still passes.
                boolean isValidForward = false;
                // Check all fields validity
                if (TextUtils.isEmpty(editFirstName.getText().toString())) {
                    editFirstName.setError("Please enter first name");
                    editFirstName.requestFocus();
                } else if (TextUtils.isEmpty(editLastName.getText().toString())) {
                    editLastName.setError("Please enter last name");
                    editLastName.requestFocus();
                } else if (!HelperMethod.isValidMobileNumber(editMobileNumber.getText().toString())) {
                    editMobileNumber.setError("Please enter valid mobile number");
                    editMobileNumber.requestFocus();
                } else if (!HelperMethod.isValidEmail(editEmailId.getText().toString())
                        && visitorDetails.getVisitorRules().isEmailMandatory()) {
                    editEmailId.setError("Please enter valid email id");
                    editEmailId.requestFocus();
                } else if (TextUtils.isEmpty(editComingFrom.getText().toString())
                        && visitorDetails.getVisitorRules().isComingFromMandatory()) {
                    editComingFrom.setError("Please enter coming from");
                    editComingFrom.requestFocus();
                } else if (TextUtils.isEmpty(editPurpose.getText().toString())
                        && visitorDetails.getVisitorRules().isPurposeMandatory()) {
                    editPurpose.setError("Please enter visiting purpose");
                    editPurpose.requestFocus();
                } else if (TextUtils.isEmpty(editGender.getText().toString())
                        && visitorDetails.getVisitorRules().isGenderMandatory()) {
                    // Gender is a dropdown, so its error is a toast plus a scroll to the field
                    // instead of an inline error.
                    HelperMethod.showToast(getBaseContext(), "Please select gender", true);
                    HelperMethod.scrollToView(scrollView ,editGender);
                } else if (visitorDetails.getVisitorRules().isVehicleModuleMandatory()
                        && vehicleTypeSelected.equals("")) {
                    categoryError.setVisibility(View.VISIBLE);
                } else if (visitorDetails.getVisitorRules().isVehicleModuleMandatory()
                        && !HelperMethod.isValidVehicleNumber(editVehicleNumber.getText().toString())) {
                    editVehicleNumber.setError("Please enter valid vehicle number");
                    editVehicleNumber.requestFocus();
                } else if (!editVehicleNumber.getText().toString().isEmpty()
                        && !HelperMethod.isValidVehicleNumber(editVehicleNumber.getText().toString())) {
                    editVehicleNumber.setError("Please enter valid vehicle number");
                    editVehicleNumber.requestFocus();
                } else if (!editVehicleNumber.getText().toString().isEmpty()
                        && vehicleTypeSelected.equals("")) {
                    categoryError.setVisibility(View.VISIBLE);
                } else {
                    isValidForward = true;
                }

                // Launch Activity if valid
                if (isValidForward) {
                    // Open visitor camera if require or id camera if required
                    if (visitorDetails.getVisitorRules().isImageRequired() ||
                            visitorDetails.getVisitorRules().isIdProofRequired()) {

                        // When checkDeviceOS is false, the visitor or id camera opens without the
                        // checkCameraPermission step.
                        if(checkPermission.checkDeviceOS()){
                            // Open visitor camera activity for image
                            if(checkPermission.checkCameraPermission()){
                                // Check permission for image require ot id required
                                if(visitorDetails.getVisitorRules().isImageRequired()) {
                                    openVisitorCamera();
                                } else if(visitorDetails.getVisitorRules().isIdProofRequired()){
                                    openIdCamera();
                                }
                            }
                        } else {
                            if(visitorDetails.getVisitorRules().isImageRequired()) {
                                // openIdCamera checks the ID rule again itself, so calling it here
                                // is harmless when only the photo rule is off.
                                openVisitorCamera();
                            } else {
                                openIdCamera();
                            }
                        }
                    } else {
                            // If image is not required
                            launchNextScreen();
                    }
                }
                break;

            case R.id.editGender:
                editGender.showDropDown();
                break;

            case R.id.radioTwoWheeler:
                // Stores the type code, highlights this card with colorAcc, makes the other two
                // cards transparent and hides categoryError. The other two vehicle branches follow
                // the same pattern.
                vehicleTypeSelected = "two_wheeler";
                radioTwoWheeler.setImageResource(R.drawable.radio_two_wheeler);
                radioFourWheeler.setImageResource(R.drawable.radio_four_wheeler);
                radioHmv.setImageResource(R.drawable.radio_hmv_icon);
                twoWheelerCard.setBackgroundColor(getResources().getColor(R.color.colorAcc));
                fourWheelerCard.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                hmvCard.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                categoryError.setVisibility(View.GONE);
                break;

            case R.id.radioFourWheeler:
                // Stores "four_wheeler" and highlights the four-wheeler card. It resets the
                // four-wheeler and HMV icons.
                vehicleTypeSelected = "four_wheeler";
                radioFourWheeler.setImageResource(R.drawable.radio_four_wheeler);
                radioHmv.setImageResource(R.drawable.radio_hmv_icon);
                fourWheelerCard.setBackgroundColor(getResources().getColor(R.color.colorAcc));
                twoWheelerCard.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                hmvCard.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                categoryError.setVisibility(View.GONE);
                break;

            case R.id.radioHmv:
                // Stores "hmv" and highlights the HMV card. It resets the four-wheeler and HMV
                // icons.
                vehicleTypeSelected = "hmv";
                radioFourWheeler.setImageResource(R.drawable.radio_four_wheeler);
                radioHmv.setImageResource(R.drawable.radio_hmv_icon);
                hmvCard.setBackgroundColor(getResources().getColor(R.color.colorAcc));
                twoWheelerCard.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                fourWheelerCard.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                categoryError.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves like the system back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing unless the rules require an ID, so callers can call it without checking first.
     * imageType is set before the launch so onActivityResult knows what came back.
     */
    public final void openIdCamera() {
        // If id required then open camera
        if (visitorDetails.getVisitorRules().isIdProofRequired()) {
            imageType = "Id Proof";

            startActivityForResult(new Intent(getBaseContext(), CaptureImageActivity.class)
                    .putExtra("visitorPhoto", false)
                    .putExtra("visitorDetails", visitorDetails), 0);
        }
    }

    /**
     * Launches the same capture screen as the ID camera, but with visitorPhoto true and the
     * visitor's getVisitorImage() passed under "image".
     */
    public final void openVisitorCamera() {
        // If image required then open camera
        if (visitorDetails.getVisitorRules().isImageRequired()) {
            imageType = "Visitor Image";
            startActivityForResult(new Intent(getBaseContext(), CaptureImageActivity.class)
                    .putExtra("image", visitorDetails.getVisitorImage())
                    .putExtra("visitorPhoto", true)
                    .putExtra("visitorDetails", visitorDetails), 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // imageType picks which camera to reopen. An empty imageType falls back to the visitor
            // camera, or the id camera when no photo is required, and a denial only shows a toast.
            case 103:
                // grantResults can be empty when the permission request is interrupted, hence the
                // length check before reading index 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (imageType.equals("Visitor Image")) {
                        openVisitorCamera();
                    } else if (imageType.equals("Id Proof")){
                        openIdCamera();
                    } else {
                        // Some failure or on error camera not open give one more chance
                        if (visitorDetails.getVisitorRules().isImageRequired()) {
                            openVisitorCamera();
                        } else {
                            openIdCamera();
                        }
                    }
                } else {
                    Toast.makeText(getBaseContext(), "Please enable required permission from settings", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    public final void handleErrors(String snackbarText, final String api) {
        // The bar stays until dismissed. The form is hidden behind noInternetView; RETRY restarts
        // the check-in for "CheckIn" and reruns the setup and lookup for "CheckVisitor".
        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);
        Snackbar snackbar = Snackbar.make(actionView, snackbarText, Snackbar.LENGTH_INDEFINITE).setAction("RETRY", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (api){
                    case "CheckIn":
                        // The retry sends the same visitorDetails to the service again. Its result
                        // comes back to the same receiver.
                        startService(new Intent(getBaseContext(), CheckInService.class)
                                .putExtra("visitorDetails", visitorDetails));
                        break;

                    case "CheckVisitor":
                        // initView makes the form visible again and sends a fresh lookup.
                        initView();
                        break;

                    default:
                        break;
                }
            }
        });
        snackbar.setActionTextColor(Color.YELLOW);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.BLACK);
        // snackbar_text is the Material library's message view. Here it is recoloured white
        // against the black background.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    @Override
    public void onDestroy() {
        // This matches the single registration in onCreate for this instance.
        super.onDestroy();
        // Unregister Broadcast
        unregisterReceiver(receiver);
    }

    /**
     * Handles the "CHECK.IN.INFO.ACTION" result from CheckInService. It first hides the progress
     * dialog that checkNdaAndGo showed.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Hide progress bar
            helperMethod.hideProgressDialog();
            Log.e("Broadcast ", "Info");
            // Get message
            String message = intent.getStringExtra("message");
            // Get output result code
            int resultCode = intent.getIntExtra("result", 0);
            if (resultCode == Activity.RESULT_OK) {
                // If print is required then go to print activity else back to home screen
                if(LocalData.getPrintRequired(getBaseContext())){
                    startActivity(new Intent(getBaseContext(), PrintInviteActivity.class)
                            .putExtra("response", intent.getStringExtra("response")));
                } else {
                    startActivity(new Intent(getBaseContext(), ReceptionistActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .putExtra("message", message));
                }
            } else {

                // Show error depending on the status type
                switch (intent.getIntExtra("status", 0)) {
                    case 0:
                    case 3:
                        // Show message
                        HelperMethod.showToast(getBaseContext(), message, true);
                        break;

                    case 2:
                        // Show error message from broadcast to user and on retry resume service with same visitor
                        handleErrors(message, "CheckIn");
                        break;

                    default:
                        break;
                }
            }
        }
    };
}
