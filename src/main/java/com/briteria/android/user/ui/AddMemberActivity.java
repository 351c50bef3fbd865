/*
 * Runs one screen that either adds a new company member or edits an existing one, chosen by
 * whether the launching intent carries a memberModel extra. initView wires the form, fills it from
 * that model in edit mode, and routes each action to a method. The submit button validates and
 * calls addMember or updateMember, the department field loads its list through getDepartments and
 * then showDepartmentDialog, and a ten-digit mobile number triggers fetchMemberDetails. Each
 * network method posts a Volley request with the same session headers and, on a timeout or lost
 * connection, goes through handleErrors, whose RETRY action calls that method again by name.
 * Captured or picked photos arrive in onActivityResult, which keeps their string form in
 * imageBitmap for the next submit.
 */
package com.briteria.android.user.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.mindorks.paracamera.Camera;
import com.briteria.android.R;
import com.briteria.android.healpers.CheckPermission;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.VolleySingleton;
import com.briteria.android.user.model.ContactModel;
import com.briteria.android.user.model.OfficeDepartmentModel;
import com.briteria.android.user.response.OfficeDepartmentResponse;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ends with RESULT_OK after a successful add or update, so a caller that started it for a result
 * can tell a member was saved.
 */
public class AddMemberActivity extends AppCompatActivity {

    public HelperMethod helperMethod;
    public EditText editName;
    public EditText editMobile;
    public EditText editEmail;
    public AutoCompleteTextView editDepartment;
    public TextInputLayout passwordView;
    public AutoCompleteTextView editGender;
    public EditText editPassword;
    public TextInputLayout passwordConfirmView;
    public EditText editConfirmPassword;
    public RelativeLayout rootView;
    public RadioGroup groupOwner;
    public CheckPermission checkPermission;
    public CircleImageView imageUser;
    public CircleImageView buttonPickImage;
    public CoordinatorLayout actionView;
    public RelativeLayout noInternetView;
    public ScrollView scrollView;
    public ActionBar actionBar;
    /**
     * Departments loaded by getDepartments; stays null until the first successful load, which is
     * how the department field decides between fetching and reopening the dialog.
     */
    public ArrayList<OfficeDepartmentModel> departmentsList;
    /**
     * Tick state of each department, indexed like departmentsList; created by the first dialog and
     * then reused, so earlier ticks show again when the dialog reopens.
     */
    public boolean[] status;
    /**
     * Ids of the departments confirmed with Select, rebuilt on every Select; null until then, and
     * sent as JSON array text in the department parameter.
     */
    public JSONArray selectedDep;
    /**
     * Camera helper from the latest openCamera call; onActivityResult reads the captured bitmap
     * from it and onDestroy asks it to delete its image.
     */
    public Camera camera;
    /**
     * Member being edited, read from the memberModel extra; null in add mode, so code that reads
     * it first checks that the extra is present.
     */
    public ContactModel model;
    public Button buttonAddMember;
    public FirebaseAnalytics analytics;

    /**
     * String form of a newly chosen photo from HelperMethod.getStringImage; empty means no new
     * photo, which the update check treats as no image change.
     */
    public String imageBitmap = "";


    /**
     * Gate for the mobile lookup: fetchMemberDetails clears it before writing the fetched number
     * back into the field, so that write does not start another lookup, and the text watcher sets
     * it true again on its next call.
     */
    public boolean fetchUser = true;
    /**
     * Choices for the gender dropdown; the chosen text is sent unchanged in the gender parameter.
     */
    public String[] genders = {"Male", "Female"};

    /**
     * Request codes handed to the camera helper and the gallery chooser, and matched again in
     * onActivityResult.
     */
    public int CAPTURE_IMAGE = 1001;
    public int CHOOSE_IMAGE = 1003;

    /**
     * Enables the up arrow, then builds the form; any exception during setup is printed rather
     * than thrown, so the activity still opens with whatever was wired before the failure.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member);

        try {
            actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            // The analytics instance is passed to HelperMethod.setAnalyticsLog when the photo
            // picker is tapped.
            analytics = FirebaseAnalytics.getInstance(this);
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the camera helper to delete its image when the screen is destroyed; nothing happens
        // if the camera was never opened.
        if (camera != null) camera.deleteImage();
    }

    /***
     * initialization of view
     */
    public final void initView() {
        // Looks up every view the listeners below use, so this must run after setContentView and
        // before any listener can fire.
        helperMethod = new HelperMethod();
        checkPermission = new CheckPermission(this);

        actionView = findViewById(R.id.actionView);
        scrollView = findViewById(R.id.scrollView);
        rootView = findViewById(R.id.rootView);
        noInternetView = findViewById(R.id.noInternetView);
        buttonAddMember = findViewById(R.id.buttonAddMember);
        imageUser = findViewById(R.id.imageUser);
        buttonPickImage = findViewById(R.id.buttonPickImage);
        editName = findViewById(R.id.editName);
        this.editMobile = findViewById(R.id.editMobile);
        editEmail = findViewById(R.id.editEmail);
        groupOwner = findViewById(R.id.groupOwner);
        passwordView = findViewById(R.id.passwordView);
        editGender = findViewById(R.id.editGender);
        editDepartment = findViewById(R.id.editDepartment);
        editPassword = findViewById(R.id.editPassword);
        passwordConfirmView = findViewById(R.id.passwordConfirmView);
        editConfirmPassword = findViewById(R.id.editConfirmPassword);

        //check for model
        if (getIntent().getSerializableExtra("memberModel") != null) {
            // Edit mode: this block switches the title and button to the update text, and the
            // submit handler later uses that button text to choose updateMember over addMember.
            model = (ContactModel) getIntent().getSerializableExtra("memberModel");
            actionBar.setTitle(getString(R.string.update_text));
            buttonAddMember.setText(getString(R.string.update_text));

            //hide password view
            passwordConfirmView.setVisibility(View.GONE);
            // Passwords are neither asked for nor sent when editing, and hiding passwordView also
            // makes the submit handler skip its password checks.
            passwordView.setVisibility(View.GONE);

            //set user type
            if (model.getUserType().equalsIgnoreCase("admin")) {
                // Maps the stored type to a radio button ignoring case; guard and receptionist
                // share one button, and any other type leaves the group unchecked, which blocks
                // submit until a type is picked.
                groupOwner.check(R.id.radioOwner);
            } else if (model.getUserType().equalsIgnoreCase("receptionist") || model.getUserType().equalsIgnoreCase("guard")) {
                groupOwner.check(R.id.radioReceptionist);
            } else if (model.getUserType().equalsIgnoreCase("employee")) {
                groupOwner.check(R.id.radioEmployee);
            }

            //set user details
            if (model.getContactImage() != null && !model.getContactImage().isEmpty()) {
                // Loads the stored photo with Picasso only when the URL is non-empty, showing the
                // placeholder while it loads and if it fails.
                RequestCreator creator = Picasso.get().load(model.getContactImage());
                creator.placeholder(R.drawable.placeholder);
                creator.error(R.drawable.placeholder);
                creator.into(imageUser, null);
            }
            editName.setText(model.getContactName());
            editMobile.setText(model.getContactNumber());
            // Moves the cursor after the last digit of the prefilled number.
            editMobile.setSelection(editMobile.getText().toString().length());
            // A null gender leaves the field empty, which fails the gender check until one is
            // chosen.
            editGender.setText(model.getGender() != null ? HelperMethod.getUpperCaseWord(model.getGender()) : "");
            editEmail.setText(model.getEmail());
            // Only the department text is filled; no department is ticked in the dialog and
            // selectedDep stays null.
            editDepartment.setText(model.getDepartment());
        }
        // Submit handler: the checks run in a fixed order, and the first failure shows its
        // message, focuses or scrolls to the field, and returns without sending anything.
        buttonAddMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mobile check runs first and uses the same HelperMethod.isValidMobileNumber
                // test as the text watcher.
                if (!HelperMethod.isValidMobileNumber(editMobile.getText().toString())) {
                    editMobile.setError("Please enter valid number");
                    editMobile.requestFocus();
                    return;
                }
                // The name is trimmed before the empty check, so spaces alone fail; the email then
                // goes through HelperMethod.isValidEmail.
                if (editName.getText().toString().trim().isEmpty()) {
                    editName.setError("Please enter full name");
                    editName.requestFocus();
                    return;
                }

                // Gender and department are picked from lists, so an empty one gets a toast and a
                // scroll to the field instead of an inline error.
                if (editGender.getText().toString().isEmpty()) {
                    HelperMethod.showToast(getBaseContext(), "Please select gender", true);
                    HelperMethod.scrollToView(scrollView, editGender);
                    return;
                }
                if (!HelperMethod.isValidEmail(editEmail.getText().toString())) {
                    editEmail.setError("Please enter valid email id");
                    editEmail.requestFocus();
                    return;
                }

                if (editDepartment.getText().toString().isEmpty()) {
                    HelperMethod.showToast(getBaseContext(), "Please select department", true);
                    HelperMethod.scrollToView(scrollView, editDepartment);
                    return;
                }
                // Password checks apply only while passwordView is shown, which is add mode before
                // any number lookup has returned; both fields must be non-blank after trimming,
                // yet they are compared untrimmed, so a trailing space in only one of them fails
                // the match.
                if (passwordView.getVisibility() == View.VISIBLE) {
                    if (editPassword.getText().toString().trim().isEmpty()) {
                        HelperMethod.showToast(getBaseContext(), "Please enter password", true);
                        editPassword.requestFocus();
                        return;
                    }
                    if (editConfirmPassword.getText().toString().trim().isEmpty()) {
                        HelperMethod.showToast(getBaseContext(), "Please enter password", true);
                        editConfirmPassword.requestFocus();
                        return;
                    }
                    if (!editPassword.getText().toString().equals(editConfirmPassword.getText().toString())) {
                        HelperMethod.showToast(getBaseContext(), "Both password not matched", true);
                        return;
                    }
                }
                // -1 is the RadioGroup value when no button is checked.
                if (groupOwner.getCheckedRadioButtonId() == -1) {
                    HelperMethod.showToast(getBaseContext(), "Please select member type", true);
                    return;
                }


                // The button text set in initView picks the request: the add_member text adds and
                // the update_text text updates; any other text sends nothing.
                if (buttonAddMember.getText().toString().equals(getString(R.string.add_member))) {
                    addMember();
                } else if (buttonAddMember.getText().toString().equals(getString(R.string.update_text))) {
                    //check for updates by user then Update called
                    if (editName.getText().toString().equals(model.getContactName())
                            && editMobile.getText().toString().equals(model.getContactNumber())
                            && editGender.getText().toString().equalsIgnoreCase(model.getGender())
                            && editDepartment.getText().toString().equalsIgnoreCase(model.getDepartment())
                            && editEmail.getText().toString().equals(model.getEmail())
                            && getUserType(groupOwner.getCheckedRadioButtonId()).equals(model.getUserType())
                            && imageBitmap.length() == 0)
                    {
                        // Reached when every field still matches the model and no new photo was
                        // picked; gender and department ignore case, and a member stored as guard
                        // never reaches this, because the checked radio maps back to receptionist.
                        HelperMethod.showToast(getBaseContext(), "No updates found", true);
                        return;
                    }

                    // updateMember reads the form inside its getParams, so the values sent are
                    // those on screen when Volley builds the request body.
                    updateMember();
                }
            }
        });
        // Photo picker: the dialog maps item 0 to the camera and item 1 to the gallery, while item
        // 2, Cancel, matches no case, so the dialog just closes.
        buttonPickImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the tap through HelperMethod.setAnalyticsLog before the chooser opens.
                HelperMethod.setAnalyticsLog(analytics, "button", "select_image", "select_member_image");
                AlertDialog.Builder builder = new AlertDialog.Builder(AddMemberActivity.this);
                builder.setTitle("Choose Image");
                builder.setItems(new CharSequence[]{"Camera", "Gallery", "Cancel"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case 0:
                                // When checkDeviceOS is true, the camera opens only if
                                // checkCameraPermission returns true; otherwise
                                // onRequestPermissionsResult opens it after a grant under code
                                // 103. When it is false, no permission check is made.
                                if (checkPermission.checkDeviceOS()) {
                                    if (checkPermission.checkCameraPermission()) {
                                        openCamera();
                                    }
                                } else
                                    openCamera();
                                break;
                            case 1:
                                // Same pattern for the gallery: opened now when
                                // checkGalleryPermission returns true, or later by
                                // onRequestPermissionsResult after a grant under code 109.
                                if (checkPermission.checkDeviceOS()) {
                                    if (checkPermission.checkGalleryPermission()) {
                                        openGallery();
                                    }
                                } else
                                    openGallery();
                                break;
                        }
                    }
                });
                builder.show();
            }
        });

        editGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap opens the full gender list at once, without waiting for typed text.
                editGender.showDropDown();
            }
        });
        editDepartment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The department list is fetched from the server on the first tap only; later taps
                // reuse departmentsList together with its ticks in status.
                if (departmentsList != null) {
                    showDepartmentDialog();
                } else {
                    getDepartments();
                }
            }
        });
        //mobile number check
        editMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Looks up a number once it is exactly ten characters and passes
                // isValidMobileNumber, unless fetchUser was cleared by fetchMemberDetails writing
                // the number back. Example: typing the tenth digit of a new number starts a
                // lookup, and deleting one digit then takes the else branch.
                if (s.length() == 10 && HelperMethod.isValidMobileNumber(s.toString()) && fetchUser) {

                    // In edit mode the member's own, unchanged number is not looked up, so it is
                    // never reported as taken by someone else.
                    if (getIntent().getSerializableExtra("memberModel") != null && model.getContactNumber().equals(editMobile.getText().toString()))
                        return;

                    fetchMemberDetails();
                } else {
                    // Any other text re-enables submit, lifting a block set by an earlier
                    // duplicate lookup, and re-arms the lookup for the next ten-digit value.
                    buttonAddMember.setEnabled(true);
                    fetchUser = true;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Threshold 1 starts filtering after the first typed letter; for example, typing F leaves
        // only Female, since the adapter matches on the start of the text.
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_list_item_1, genders);
        editGender.setThreshold(1);
        editGender.setAdapter(genderAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled camera or gallery leaves imageBitmap and the
        // shown image as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAPTURE_IMAGE) {
                // The camera helper holds the captured file, so the bitmap comes from it rather
                // than from data; a null camera or bitmap gives the Picture not taken toast.
                Bitmap bitmap = camera != null ? camera.getCameraBitmap() : null;
                if (bitmap != null) {
                    //code for show image to image view
                    imageBitmap = HelperMethod.getStringImage(bitmap);
                    imageUser.setImageBitmap(bitmap);
                } else {
                    HelperMethod.showToast(getBaseContext(), "Picture not taken!", true);
                }
            } else if (requestCode == CHOOSE_IMAGE) {
                try {
                    // The gallery returns a content Uri, decoded here through MediaStore; an
                    // IOException is printed and the current image is kept.
                    Uri uri = data.getData();
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    if (bitmap != null) {
                        // Storing the string form marks a new photo, which both request methods
                        // send in the photo parameter and the update check counts as a change.
                        imageBitmap = HelperMethod.getStringImage(bitmap);
                        imageUser.setImageBitmap(bitmap);
                    } else {
                        HelperMethod.showToast(getBaseContext(), "Picture not selected!", true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Swaps the form for the no-connection view and shows an indefinite snackbar whose RETRY calls
     * the request named by api, one of Update, Add, Departments or Fetch; any other name makes
     * RETRY do nothing. Each of those methods shows the form again on entry, so a retry restores
     * the screen.
     */
    public final void handleErrors(String snakbarText, final String api) {
        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);
        Snackbar snackbar = Snackbar.make(actionView, snakbarText, Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (api) {
                            case "Update":
                                updateMember();
                                break;
                            case "Add":
                                addMember();
                                break;
                            case "Departments":
                                getDepartments();
                                break;
                            case "Fetch":
                                fetchMemberDetails();
                                break;
                        }
                    }
                });
        // Styles the snackbar as black with white text and a yellow action; the message view is
        // found through the material snackbar_text id.
        snackbar.setActionTextColor(Color.YELLOW);
        View colourView = snackbar.getView();
        colourView.setBackgroundColor(Color.BLACK);
        TextView textView = colourView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Maps the checked radio button to the user type sent to the server.
     */
    public String getUserType(int checkedId) {
        // Example: radioEmployee gives employee and radioReceptionist gives receptionist; with no
        // button checked the result is the text null, though submit has already returned earlier
        // in that case.
        return checkedId == R.id.radioOwner ? "admin" : checkedId == R.id.radioReceptionist ? "receptionist" : checkedId == R.id.radioEmployee ? "employee" : "null";
    }

    /**
     * Posts the new member as form parameters. A true status toasts the server message, sets
     * RESULT_OK and closes; a false status logs the user out when the message equals the
     * invalid_user_request string, and otherwise shows the message.
     */
    public void addMember() {
        // Shows the form again, since handleErrors may have hidden it and its RETRY comes back
        // here.
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        // Without a connection no request is made and handleErrors offers a retry instead.
        if (HelperMethod.isConnected(getBaseContext())) {
            String api = "https://api.visitor-desk.example/v1/add/company/member";
            StringRequest request = new StringRequest(Request.Method.POST, api, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    helperMethod.hideProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A body that fails to parse or lacks status or message throws, and the
                        // exception is caught below and only printed, leaving the screen open.
                        if (jsonObject.getBoolean("status")) {
                            HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), false);
                            setResult(Activity.RESULT_OK, new Intent());
                            finish();
                        } else {
                            if (jsonObject.getString("message").equalsIgnoreCase(getResources().getString(R.string.invalid_user_request)))
                                HelperMethod.logOutUser(AddMemberActivity.this);
                            else
                                HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    helperMethod.hideProgressDialog();
                    // Only timeouts and lost connections offer RETRY; any other Volley error just
                    // shows a Server unreachable toast.
                    if (error instanceof TimeoutError) {
                        AddMemberActivity.this.handleErrors("Connection timeout", "Add");
                    } else if (error instanceof NoConnectionError) {
                        AddMemberActivity.this.handleErrors("No internet connection", "Add");
                    } else {
                        HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    // photo is empty when no image was picked, and department is the JSON array
                    // text of the ids confirmed with Select.
                    Map<String, String> params = new HashMap<>();
                    params.put("photo", imageBitmap);
                    params.put("name", editName.getText().toString());
                    params.put("mobile_number", editMobile.getText().toString());
                    params.put("gender", editGender.getText().toString());
                    params.put("email", editEmail.getText().toString());
                    params.put("department", selectedDep.toString());
                    params.put("user_type", getUserType(groupOwner.getCheckedRadioButtonId()));
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Session values come from LocalData; every request made on this screen
                    // carries this same header set.
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", LocalData.getAuthToken(getBaseContext()));
                    params.put("Accept", "application/json");
                    params.put("companyuid", LocalData.getCompanyId(getBaseContext()));
                    params.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                    params.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                    params.put("device_type", "android");
                    return params;
                }
            };
            // hideProgressDialog is called before showProgressDialog, and every response and error
            // path calls hideProgressDialog again.
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(AddMemberActivity.this, "Please wait...", false);
            // Caching is off, so every submit goes to the server.
            request.setShouldCache(false);
            // Cancels any pending request under add_member and queues this one under the same tag,
            // so a cancelled earlier request no longer delivers its callbacks.
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("add_member");
            // 30000 ms is the initial timeout; the retry count and backoff use Volley's defaults,
            // and a final timeout reaches the TimeoutError branch.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request, "add_member");
        } else {
            handleErrors("No internet connection", "Add");
        }
    }

    /**
     * Follows the same flow as addMember against the edit endpoint, adding the member's id as
     * user_id; success likewise sets RESULT_OK and closes the screen.
     */
    public void updateMember() {
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        if (HelperMethod.isConnected(getBaseContext())) {
            String api = "https://api.visitor-desk.example/v1/edit/company/member";
            StringRequest request = new StringRequest(Request.Method.POST, api, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    helperMethod.hideProgressDialog();
                    // Logs the raw response body before parsing.
                    Log.e("response ", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getBoolean("status")) {
                            HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), false);
                            setResult(Activity.RESULT_OK, new Intent());
                            finish();
                        } else {
                            if (jsonObject.getString("message").equalsIgnoreCase(getResources().getString(R.string.invalid_user_request)))
                                HelperMethod.logOutUser(AddMemberActivity.this);
                            else
                                HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), true);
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
                        AddMemberActivity.this.handleErrors("Connection timeout", "Update");
                    } else if (error instanceof NoConnectionError) {
                        AddMemberActivity.this.handleErrors("No internet connection", "Update");
                    } else {
                        HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // model is set here, since only edit mode gives the button the update text
                    // that leads to this call, and RETRY with Update comes from this method.
                    params.put("user_id", model.getContactId());
                    params.put("photo", imageBitmap);
                    params.put("name", editName.getText().toString());
                    params.put("gender", editGender.getText().toString());
                    params.put("mobile_number", editMobile.getText().toString());
                    params.put("email", editEmail.getText().toString());
                    // Without a new pick in the department dialog the field is left out, so the
                    // member keeps the departments the server holds.
                    if (selectedDep != null) {
                        params.put("department", selectedDep.toString());
                    }
                    params.put("user_type", getUserType(groupOwner.getCheckedRadioButtonId()));
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", LocalData.getAuthToken(getBaseContext()));
                    params.put("Accept", "application/json");
                    params.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                    params.put("companyuid", LocalData.getCompanyId(getBaseContext()));
                    params.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                    params.put("device_type", "android");
                    return params;
                }
            };
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(AddMemberActivity.this, "Please wait...", false);
            request.setShouldCache(false);
            // Shares the add_member tag, so an update cancels a pending add and the other way
            // round.
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("add_member");
            request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request, "add_member");
        } else {
            handleErrors("No internet connection", "Update");
        }
    }

    /**
     * Builds a multi-choice dialog from departmentsList, keeps ticks in status, and copies them
     * into the models only on Select; departmentsList must already be loaded.
     */
    public void showDepartmentDialog() {
        final ArrayList<String> list = new ArrayList<>();
        for (OfficeDepartmentModel department : departmentsList) {
            list.add(department.getName());
        }
        final String[] items = list.toArray(new String[list.size()]);
        // status is created once, sized to the list, and kept, so reopening the dialog shows the
        // earlier ticks.
        if (status == null) {
            status = new boolean[list.size()];
            Arrays.fill(status, false);
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(AddMemberActivity.this);
        builder.setTitle("Select Department");
        builder.setMultiChoiceItems(items, status, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                // Only the array changes while the dialog is open; Cancel leaves these ticks in
                // status, while the field text and selectedDep keep the values from the last
                // Select.
                status[which] = isChecked;
            }
        });
        builder.setPositiveButton("Select", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Copies each tick into its department's selected flag, then rebuilds selectedDep
                // and the field text in list order. Example: ticking the first and third of Sales,
                // HR and IT gives the text Sales, IT and the ids of those two departments.
                for (int j = 0; j < status.length; j++) {
                    departmentsList.get(j).selected = status[j];
                }
                StringBuilder text = new StringBuilder();
                selectedDep = new JSONArray();
                for (OfficeDepartmentModel department : departmentsList) {
                    if (department.selected) {
                        selectedDep.put(department.getId());
                        if (text.toString().length() == 0) {
                            text.append(department.getName());
                        } else {
                            text.append(", ").append(department.getName());
                        }
                    }
                }
                // With nothing ticked the choice is refused: a toast appears and the builder shows
                // a fresh dialog, while selectedDep is left as an empty array.
                if (selectedDep.length() > 0) {
                    editDepartment.setText(text.toString());
                    Log.e("Selected Departments ", selectedDep.toString());
                } else {
                    HelperMethod.showToast(getBaseContext(), "Please select department", true);
                    builder.show();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

            }
        });
        Dialog dialog = builder.create();
        // Taps outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Fetches the company's departments, maps the body with Gson into OfficeDepartmentResponse
     * and, on a true status, stores the list and opens the dialog at once.
     */
    public void getDepartments() {
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        if (HelperMethod.isConnected(getBaseContext())) {
            String api = "https://api.visitor-desk.example/v1/get/all/departments/company";
            StringRequest request = new StringRequest(Request.Method.POST, api, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    helperMethod.hideProgressDialog();
                    try {
                        Gson gson = new Gson();
                        OfficeDepartmentResponse departmentResponse = gson.fromJson(response, OfficeDepartmentResponse.class);
                        // The false branch handles the invalid_user_request message the same way
                        // as the submit requests do.
                        if (departmentResponse.isStatus()) {
                            departmentsList = departmentResponse.getDepartmentList();
                            showDepartmentDialog();
                        } else {
                            if (departmentResponse.getMessage().equalsIgnoreCase(getResources().getString(R.string.invalid_user_request)))
                                HelperMethod.logOutUser(AddMemberActivity.this);
                            else
                                HelperMethod.showToast(getBaseContext(), departmentResponse.getMessage(), true);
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
                        AddMemberActivity.this.handleErrors("Connection timeout", "Departments");
                    } else if (error instanceof NoConnectionError) {
                        AddMemberActivity.this.handleErrors("No internet connection", "Departments");
                    } else {
                        HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", LocalData.getAuthToken(getBaseContext()));
                    params.put("Accept", "application/json");
                    params.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                    params.put("companyuid", LocalData.getCompanyId(getBaseContext()));
                    params.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                    params.put("device_type", "android");
                    return params;
                }

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // In edit mode the list is requested for the member being edited, using its
                    // type and id; in add mode it is requested for the signed-in user from
                    // LocalData.
                    params.put("user_type", getIntent().getSerializableExtra("memberModel") != null ? model.getUserType() : LocalData.getUserRole(getBaseContext()));
                    params.put("user_id", getIntent().getSerializableExtra("memberModel") != null ? model.getContactId() : LocalData.getUserId(getBaseContext()));
                    Log.e("Params ", params.toString());
                    return params;
                }
            };
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(AddMemberActivity.this, "Please wait...", false);
            request.setShouldCache(false);
            // Uses its own tag, office_departments, so it does not cancel a pending add or update.
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("office_departments");
            request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request, "office_departments");
        } else {
            handleErrors("No internet connection", "Departments");
        }
    }

    /**
     * Asks the server whether the typed mobile number already belongs to someone in the company;
     * the answer either blocks submit in edit mode or fills the add form with that person's
     * details.
     */
    public void fetchMemberDetails() {
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        if (HelperMethod.isConnected(getBaseContext())) {
            String api = "https://api.visitor-desk.example/v1/check/mob/num";
            StringRequest request = new StringRequest(Request.Method.POST, api, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    helperMethod.hideProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getBoolean("status")) {
                            // A true status means the number is known; in edit mode it belongs to
                            // someone else, since the member's own number is never looked up, so
                            // submit stays disabled until the number changes.
                            if (getIntent().getSerializableExtra("memberModel") != null) {
                                HelperMethod.showToast(getBaseContext(), "User already exists having same number", true);
                                buttonAddMember.setEnabled(false);
                            } else {
                                buttonAddMember.setEnabled(true);
                                // Cleared before the setText below, so the watcher does not start
                                // another lookup for the number written back; the watcher's else
                                // branch then sets it true again.
                                fetchUser = false;
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                jsonObject1.getString("id");
                                editName.setText(jsonObject1.getString("name"));
                                editMobile.setText(jsonObject1.getString("mobile_number"));
                                editMobile.setSelection(editMobile.getText().toString().length());
                                editEmail.setText(jsonObject1.getString("email"));
                                // The stored image is loaded with Picasso only when image_path is
                                // non-empty; otherwise the current image stays.
                                if (jsonObject1.getString("image_path") != null && !jsonObject1.getString("image_path").isEmpty()) {
                                    RequestCreator creator = Picasso.get().load(jsonObject1.getString("image_path"));
                                    creator.placeholder(R.drawable.placeholder);
                                    creator.error(R.drawable.placeholder);
                                    creator.into(imageUser, null);
                                }
                                // Password fields are hidden for an existing person, which also
                                // drops the password checks on submit.
                                passwordView.setVisibility(View.GONE);
                                passwordConfirmView.setVisibility(View.GONE);
                            }
                        } else {
                            // A false status means the number is free and submit is enabled; an
                            // invalid_user_request message still logs the user out, but the steps
                            // below run anyway.
                            buttonAddMember.setEnabled(true);
                            if (jsonObject.getString("message").equalsIgnoreCase(getResources().getString(R.string.invalid_user_request)))
                                HelperMethod.logOutUser(AddMemberActivity.this);
                            // In add mode, details filled by an earlier lookup are cleared; the
                            // password fields are hidden in both modes, so after any lookup the
                            // form submits without passwords.
                            if (getIntent().getSerializableExtra("memberModel") == null) {
                                editName.setText("");
                                editEmail.setText("");
                                imageUser.setImageResource(R.drawable.placeholder);
                                passwordView.setVisibility(View.GONE);
                                passwordConfirmView.setVisibility(View.GONE);
                            } else {
                                passwordView.setVisibility(View.GONE);
                                passwordConfirmView.setVisibility(View.GONE);
                            }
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
                        AddMemberActivity.this.handleErrors("Connection timeout", "Fetch");
                    } else if (error instanceof NoConnectionError) {
                        AddMemberActivity.this.handleErrors("No internet connection", "Fetch");
                    } else {
                        HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // companyuid is sent in the body as well as in the headers.
                    params.put("mobile_number", editMobile.getText().toString());
                    params.put("companyuid", LocalData.getCompanyId(getBaseContext()));
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", LocalData.getAuthToken(getBaseContext()));
                    params.put("Accept", "application/json");
                    params.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                    params.put("companyuid", LocalData.getCompanyId(getBaseContext()));
                    params.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                    params.put("device_type", "android");
                    return params;
                }
            };
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(AddMemberActivity.this, "Please wait...", false);
            request.setShouldCache(false);
            // Tagged member_details, so a newer lookup cancels an older pending one.
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("member_details");
            request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request, "member_details");
        } else {
            handleErrors("No internet connection", "Fetch");
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The action bar up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Resumes the picker after a permission prompt: a grant under 103 opens the camera and one
        // under 109 opens the gallery; a denial or an empty result does nothing.
        switch (requestCode) {
            case 103:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
                break;
            case 109:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                }
                break;
        }
    }

    public final void openCamera() {
        // Builds a new camera helper on each call, replacing the previous one, and starts capture
        // with CAPTURE_IMAGE so the result returns to onActivityResult. Each file is named PUN_
        // plus the current time in milliseconds, so every capture gets its own name; images are
        // JPEG at compression 75 and height 250.
        Camera.Builder builder = new Camera.Builder();
        camera = builder
                .resetToCorrectOrientation(true)
                .setTakePhotoRequestCode(CAPTURE_IMAGE)
                .setDirectory("PUN-VM")
                .setName("PUN_" + (System.currentTimeMillis()))
                .setImageFormat("jpeg")
                .setCompression(75)
                .setImageHeight(250)
                .build(this);
        try {
            // A failure to start the capture is printed, and the screen stays as it was.
            camera.takePicture();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void openGallery() {
        try {
            // Picks from external image storage through a chooser titled Select Image; the chosen
            // Uri comes back under CHOOSE_IMAGE.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(Intent.createChooser(intent, "Select Image"), CHOOSE_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
