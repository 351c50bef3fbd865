/*
 * Lets a signed-in user invite a visitor: initView wires the form, prefills it from an optional
 * VisitorPersonModel extra, and starts a lookup whenever a valid ten-digit mobile number is
 * entered. Camera, gallery and contact pickers report back through onActivityResult, which fills
 * imageBitmap and the name and number fields. Permission grants come back through
 * onRequestPermissionsResult, which reopens the matching picker. The invite button checks the
 * fields and the chosen date and time, then callInviteVisitor posts everything and closes the
 * screen with the server's data as its result. The fetchUser flag is shared by every path that
 * writes the mobile number in code, and handleErrors swaps in the offline view with a retry of the
 * failed call.
 */
package com.briteria.android.user.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mindorks.paracamera.Camera;
import com.briteria.android.R;
import com.briteria.android.healpers.CheckPermission;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.VolleySingleton;
import com.briteria.android.user.model.VisitorPersonModel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles its own clicks through onClick, which switches on the view id; every clickable view
 * except the purpose field is registered in initView.
 */
public class InviteActivity extends AppCompatActivity implements View.OnClickListener {
    public Button buttonInvite;
    public TextInputEditText editEmailId, editFirstName, editLastName,
            editMobileNumber, editDate, editTime, editComingFrom;
    public AutoCompleteTextView editGender, editPurpose;
    public RelativeLayout rootView, noInternetView;
    public HelperMethod helperMethod;
    public CircleImageView imageViewVisitor, buttonPickImage;
    /**
     * Request codes for startActivityForResult; onActivityResult matches them to decide whether to
     * read the camera bitmap, a gallery Uri or a picked contact.
     */
    public int CAPTURE_IMAGE = 1001, CHOOSE_IMAGE = 1002, SELECT_CONTACT = 1003;
    /**
     * Gender choices, offered only as dropdown suggestions, so the field still accepts typed text
     * and the invite check only requires it to be non-empty.
     */
    public String[] genders = {"Male", "Female", "Third Gender", "Prefer not to answer"};
    /**
     * Suggestions for purpose; purpose is never validated and is sent exactly as typed, even when
     * empty.
     */
    public String[] purposes = {"Official", "Meeting", "Personal"};
    /**
     * fromDate carries the chosen day and fromTime the chosen time; the invite click merges them
     * with HttpHeaderParser.setTimeInDate and stores the result back in fromTime, which getParams
     * sends as visit_start_time.
     */
    public Date fromDate, fromTime;
    /**
     * Encoded visitor photo from HelperMethod.getStringImage, sent as "photo"; empty when no photo
     * was taken or picked.
     */
    public String imageBitmap = "";
    /**
     * Kept from openCamera so the CAPTURE_IMAGE result can read the bitmap from the same Camera
     * instance; null until a picture has been requested.
     */
    public Camera camera;
    /**
     * Set only when the launching intent carries a visitorModel extra, and then used to prefill
     * the form.
     */
    public VisitorPersonModel visitorModel;
    public CoordinatorLayout actionView;
    public CheckPermission checkPermission;
    public ImageView buttonContacts;
    public ScrollView scrollView;
    public ImageView buttonAutoFill;
    /**
     * Suppresses the next automatic lookup: the mobile-number watcher skips callFetchVisitor while
     * it is true, and any text change that does not start a lookup resets it to false. Code sets
     * it just before writing the mobile field, so a prefilled number is not looked up again.
     */
    public boolean fetchUser = false;

    /**
     * Binds views, registers clicks, sets the default date and time, attaches the dropdowns and
     * the lookup watcher, then prefills from the intent. onCreate calls it after setContentView,
     * which has to run first so that findViewById can find these views.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void initView() {
        helperMethod = new HelperMethod();
        checkPermission = new CheckPermission(this);
        actionView = findViewById(R.id.actionView);
        scrollView = findViewById(R.id.scrollView);
        rootView = findViewById(R.id.rootView);
        noInternetView = findViewById(R.id.noInternetView);
        imageViewVisitor = findViewById(R.id.imageViewVisitor);
        buttonPickImage = findViewById(R.id.buttonPickImage);
        buttonInvite = findViewById(R.id.buttonInvite);
        buttonContacts = findViewById(R.id.buttonContacts);
        buttonAutoFill = findViewById(R.id.buttonAutoFill);
        TextInputLayout editFirstNameLayout = findViewById(R.id.firstNameLayout);
        editFirstName = findViewById(R.id.editFirstName);
        TextInputLayout editLastNameLayout = findViewById(R.id.lastNameLayout);
        editLastName = findViewById(R.id.editLastName);
        TextInputLayout editGenderLayout = findViewById(R.id.genderLayout);
        editGender = findViewById(R.id.editGender);
        TextInputLayout editMobileNumberLayout = findViewById(R.id.mobileNumberLayout);
        editMobileNumber = findViewById(R.id.editMobileNumber);
        TextInputLayout editEmailIdLayout = findViewById(R.id.emailLayout);
        editEmailId = findViewById(R.id.editEmailId);
        TextInputLayout editComingFromLayout = findViewById(R.id.comingFromLayout);
        editComingFrom = findViewById(R.id.editComingFrom);
        TextInputLayout editPurposeLayout = findViewById(R.id.purposeLayout);
        editPurpose = findViewById(R.id.editPurpose);
        LinearLayout layoutDateTime = findViewById(R.id.dateTimeLayout);
        TextInputLayout editDateLayout = findViewById(R.id.dateLayout);
        editDate = findViewById(R.id.editDate);
        TextInputLayout editTimeLayout = findViewById(R.id.timeLayout);
        editTime = findViewById(R.id.editTime);

        // The auto-fill button starts hidden; its branch in onClick fills the form with fixed
        // sample values.
        buttonAutoFill.setVisibility(View.GONE);
        buttonInvite.setOnClickListener(this);
        buttonContacts.setOnClickListener(this);
        editDate.setOnClickListener(this);
        editTime.setOnClickListener(this);
        editGender.setOnClickListener(this);
        buttonPickImage.setOnClickListener(this);
        buttonAutoFill.setOnClickListener(this);

        // Defaults are today as the date and now plus five minutes as the time. For example, 10:58
        // gives 11:03, so an untouched form passes the not-in-the-past check if it is sent within
        // five minutes.
        fromDate = new Date();
        editDate.setText(HttpHeaderParser.getDateString(fromDate));
        Calendar cal = Calendar.getInstance();
        cal.setTime(fromDate);
        cal.add(Calendar.MINUTE, 5);
        fromTime = cal.getTime();
        editTime.setText(HttpHeaderParser.getTimeString12HourFormatTime(fromTime));

        ArrayAdapter<String> adapterPurpose = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_list_item_1, purposes);
        // A threshold of 1 makes suggestions appear after the first typed character.
        editPurpose.setThreshold(1);
        editPurpose.setAdapter(adapterPurpose);
        // Opens the full suggestion list on touch; returning false lets the field still take focus
        // and place the cursor.
        editPurpose.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                editPurpose.showDropDown();
                return false;
            }
        });

        ArrayAdapter<String> adapterGender = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_list_item_1, genders);
        editGender.setThreshold(1);
        editGender.setAdapter(adapterGender);

        editMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence mobileNumber, int start, int before, int count) {
                // Looks up the visitor once the field holds exactly ten characters that pass
                // isValidMobileNumber, unless fetchUser says the number was just set in code.
                // Typing the tenth digit starts a lookup, while the server's own setText of the
                // same number in callFetchVisitor lands in the else branch and only clears the
                // flag.
                if (mobileNumber.length() == 10 && HelperMethod.isValidMobileNumber(mobileNumber.toString()) && !fetchUser) {
                    InviteActivity.this.callFetchVisitor();
                } else {
                    fetchUser = false;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Prefill path for an existing visitor passed as a serializable extra.
        if (getIntent().getSerializableExtra("visitorModel") != null) {
            visitorModel = (VisitorPersonModel) getIntent().getSerializableExtra("visitorModel");

            // Picasso shows the placeholder while loading and on failure; imageBitmap stays empty
            // here, so this picture is only displayed and not sent as the photo.
            if (visitorModel.getVisitorImage() != null && !visitorModel.getVisitorImage().isEmpty()) {
                RequestCreator creator = Picasso.get().load(visitorModel.getVisitorImage());
                creator.placeholder(R.drawable.placeholder);
                creator.error(R.drawable.placeholder);
                creator.into(imageViewVisitor, null);
            }
            // Set before the mobile number is written, so that setText does not trigger a lookup
            // for the already known visitor.
            fetchUser = true;
            // The first word becomes the first name and the rest the last name: "Anna Maria Lopez"
            // gives "Anna" and "Maria Lopez", while a single word leaves the last name empty.
            editFirstName.setText(visitorModel.getVisitorName().split(" ")[0]);
            editLastName.setText((visitorModel.getVisitorName().split(" ").length > 1 ? visitorModel.getVisitorName().split(" ", 2)[1] : ""));
            editMobileNumber.setText(visitorModel.getMobileNumber());
            editMobileNumber.setSelection(editMobileNumber.getText().toString().length());
            // Passing false as the filter flag keeps the dropdown closed while the text is set.
            editGender.setText(HelperMethod.getUpperCaseWord(visitorModel.getGender()), false);
            editEmailId.setText(visitorModel.getEmail());
            // Focus jumps to the first field the extra does not fill.
            editComingFrom.requestFocus();

        }
    }

    /**
     * Acts only on RESULT_OK, so a cancelled camera, gallery or contact picker leaves the form
     * unchanged. The work is posted to the main looper 70 ms later and then branches on
     * requestCode.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // handle the result after a short delay
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (requestCode == CAPTURE_IMAGE) {
                        /*
                    Before using the bitmap just check whether something was returned
                    or not
                    */
                        Bitmap bitmap = camera != null ? camera.getCameraBitmap() : null;
                        // camera is also null when openCamera never ran in this instance, and that
                        // shows the same toast as a missing picture.
                        if (bitmap != null) {

                            // The encoded string replaces any earlier photo and is what getParams
                            // sends as photo.
                            imageBitmap = HelperMethod.getStringImage(bitmap);

                            //Set bitmap to imageView
                            imageViewVisitor.setImageBitmap(bitmap);

                        } else {
                            HelperMethod.showToast(InviteActivity.this.getBaseContext(), "Picture not taken!", true);
                        }

                        /*
                        Pick a bitmap from gallery
                         */
                    } else if (requestCode == CHOOSE_IMAGE) {
                        Bitmap bitmap = null;
                        try {
                            // data.getData() is the picked image Uri; an IOException while reading
                            // it is only printed, leaving the earlier photo in place.
                            bitmap = MediaStore.Images.Media.getBitmap(InviteActivity.this.getBaseContext().getContentResolver(), data.getData());

                            if (bitmap != null) {

                                imageBitmap = HelperMethod.getStringImage(bitmap);

                                //Set bitmap to imageView
                                imageViewVisitor.setImageBitmap(bitmap);
                            } else {
                                HelperMethod.showToast(InviteActivity.this.getBaseContext(), "Picture not selected!", true);
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (requestCode == SELECT_CONTACT) {
                        // Set before the number is written so the picked contact's number does not
                        // start a lookup; the contact result supplies name, number and an optional
                        // image Uri as string extras.
                        fetchUser = true;
                        // "Ann Lee" gives ["Ann", "Lee"]; with no space the split length is 1 and
                        // the last name is set empty.
                        String[] namePart = data.getStringExtra("name").split(" ", 2);
                        editFirstName.setText(namePart[0]);
                        editLastName.setText((data.getStringExtra("name").split(" ").length > 1 ? namePart[1] : ""));

                        editMobileNumber.setText(data.getStringExtra("number"));
                        editMobileNumber.setSelection(editMobileNumber.getText().toString().length());
                        editFirstName.setSelection(editFirstName.getText().toString().length());
                        editLastName.setSelection(editLastName.getText().toString().length());
                        // Clears errors left by a failed invite check, since these fields now hold
                        // picked values.
                        editMobileNumber.setError(null);
                        editFirstName.setError(null);
                        editLastName.setError(null);

                        // Optional image Uri string from the contact; when present it replaces
                        // imageBitmap in the same way as a gallery pick.
                        String utiImage = data.getStringExtra("image");

                        if (utiImage != null && !utiImage.isEmpty()) {
                            Bitmap bitmap;

                            try {
                                bitmap = MediaStore.Images.Media.getBitmap(InviteActivity.this.getBaseContext().getContentResolver(), Uri.parse(utiImage));

                                imageBitmap = HelperMethod.getStringImage(bitmap);

                                //Set bitmap to imageView
                                imageViewVisitor.setImageBitmap(bitmap);

                            } catch (IOException e) {
                                e.printStackTrace();
                            }


                        }
                        // Moves focus to the next field still to fill: email when it is empty,
                        // otherwise coming from.
                        if (!editEmailId.getText().toString().isEmpty()) {
                            editComingFrom.requestFocus();
                        } else {
                            editEmailId.requestFocus();
                        }
                    }
                }
            }, 70);

        }
    }

    /*
      button click events
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonInvite: {
                // Checks mobile, first name, last name, gender and email in that order and stops
                // at the first failure, so one click shows one error. Email is optional and
                // checked only when non-empty; purpose and coming from are not checked.
                boolean isSelect = true;
                if (!HelperMethod.isValidMobileNumber(editMobileNumber.getText().toString())) {
                    isSelect = false;
                    editMobileNumber.setError("Please enter valid mobile number");
                    editMobileNumber.requestFocus();
                } else if (TextUtils.isEmpty(editFirstName.getText().toString())) {
                    isSelect = false;
                    editFirstName.setError("Please enter first name");
                    editFirstName.requestFocus();
                } else if (TextUtils.isEmpty(editLastName.getText().toString())) {
                    isSelect = false;
                    editLastName.setError("Please enter last name");
                    editLastName.requestFocus();
                } else if (TextUtils.isEmpty(editGender.getText().toString())) {
                    isSelect = false;
                    HelperMethod.showToast(InviteActivity.this.getBaseContext(), "Please select gender", true);
                    HelperMethod.scrollToView(scrollView, editGender);
                } else if (!TextUtils.isEmpty(editEmailId.getText().toString()) && !HelperMethod.isValidEmail(editEmailId.getText().toString())) {
                    isSelect = false;
                    editEmailId.setError("Please enter valid email id");
                    editEmailId.requestFocus();
                }

                if (isSelect) {
                    boolean canCallApi = true;
                    // First rejects a day before today, as compared through
                    // HttpHeaderParser.getDate, then a merged date and time before now. Only when
                    // both pass is the merged value stored for the request.
                    if (HttpHeaderParser.getDate(fromDate).before(HttpHeaderParser.getDate(new Date()))) {
                        canCallApi = false;
                        HelperMethod.showToast(InviteActivity.this.getBaseContext(), "Expected entry  date should not past date", true);
                    } else if (HttpHeaderParser.setTimeInDate(fromDate, fromTime).before(new Date())) {
                        canCallApi = false;
                        HelperMethod.showToast(InviteActivity.this.getBaseContext(), "Expected entry time should greater then current time", true);
                    } else {
                        // Stored so that visit_start_time carries the chosen day as well as the
                        // time.
                        fromTime = HttpHeaderParser.setTimeInDate(fromDate, fromTime);
                    }

                    if (canCallApi) {
                        callInviteVisitor();
                    }
                }
                break;
            }

            case R.id.buttonPickImage: {
                // Offers Camera, Gallery and Cancel; Cancel, index 2, has no case and just closes
                // the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Choose Image");
                final String[] items = new String[]{"Camera", "Gallery", "Cancel"};

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // When checkDeviceOS is true, the camera opens only if the
                                // permission check passes; otherwise nothing happens here, and a
                                // later grant reported under code 103 opens it from
                                // onRequestPermissionsResult.
                                if (checkPermission.checkDeviceOS()) {
                                    if (checkPermission.checkCameraPermission()) {
                                        openCamera();
                                    }
                                } else {
                                    openCamera();
                                }
                                break;
                            case 1:
                                // Same pattern for the gallery, whose grant is reported under code
                                // 109.
                                if (checkPermission.checkDeviceOS()) {
                                    if (checkPermission.checkGalleryPermission()) {
                                        openGallery();
                                    }
                                } else {
                                    openGallery();
                                }
                                break;
                        }
                    }
                });
                builder.show();
                break;
            }

            case R.id.editDate: {
                // The picker opens on today's date, not on the current fromDate.
                final Calendar cal = Calendar.getInstance();
                if (InviteActivity.this.getBaseContext() != null) {
                    DatePickerDialog datePickerDialog = new DatePickerDialog(InviteActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                            // cal keeps the current time of day, so fromDate becomes the chosen
                            // day at this moment's clock time.
                            cal.set(year, month, dayOfMonth);
                            editDate.setText(HttpHeaderParser.getDateString(cal.getTime()));
                            fromDate = cal.getTime();
                        }
                    }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

                    DatePicker datePicker = datePickerDialog.getDatePicker();

                    Date newDate = new Date();
                    // Days before today cannot be chosen.
                    datePicker.setMinDate(newDate.getTime());

                    datePickerDialog.show();
                }
                break;
            }

            case R.id.editTime: {
                // Starts from fromDate so the picked time is placed on the selected day.
                final Calendar cal = Calendar.getInstance();
                cal.setTime(fromDate);
                TimePickerDialog timePickerDialog = new TimePickerDialog(InviteActivity.this, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker tp, int hourOfDay, int minute) {
                        Calendar mcurrentTime = Calendar.getInstance();

                        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        cal.set(Calendar.MINUTE, minute);
                        // Both branches keep the picked time; a time not after now only shows a
                        // warning here, and the invite click repeats the check before sending.
                        if (cal.getTime().after(mcurrentTime.getTime())) {
                            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            cal.set(Calendar.MINUTE, minute);
                        } else {
                            HelperMethod.showToast(InviteActivity.this.getBaseContext(), "Expected entry time should greater then current time", true);
                        }
                        fromTime = cal.getTime();
                        editTime.setText(HttpHeaderParser.getTimeString12HourFormatTime(cal.getTime()));

                    }
                }, cal.get(Calendar.HOUR), cal.get(Calendar.MINUTE), DateFormat.is24HourFormat(InviteActivity.this.getBaseContext()));

                // The constructor received cal.get(Calendar.HOUR), the 0 to 11 hour, so this sets
                // the 24-hour value; without it, 15:30 would open at 3:30.
                timePickerDialog.updateTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
                timePickerDialog.show();
                break;
            }

            case R.id.editGender: {
                // Opens all gender choices on click, whatever has been typed.
                editGender.showDropDown();
                break;
            }

            case R.id.buttonContacts: {
                if (checkPermission.checkDeviceOS()) {
                    // Without the contacts permission it requests it with code 106, through the
                    // CheckPermission fragment when one is set (that fragment then gets the
                    // result), otherwise through the activity. When the activity gets the grant,
                    // onRequestPermissionsResult opens the contact list.
                    if (ContextCompat.checkSelfPermission(checkPermission.context, "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
                        // request code 106: contacts access
                        Fragment fragment = checkPermission.fragment;
                        if (fragment != null) {
                            fragment.requestPermissions(new String[]{"android.permission.READ_CONTACTS"}, 106);
                        } else {
                            ActivityCompat.requestPermissions(checkPermission.context, new String[]{"android.permission.READ_CONTACTS"}, 106);
                        }
                    } else {
                        // MyContactsActivity returns the chosen contact under SELECT_CONTACT,
                        // which onActivityResult reads.
                        startActivityForResult(new Intent(InviteActivity.this.getBaseContext(), MyContactsActivity.class), SELECT_CONTACT);
                    }
                } else {
                    startActivityForResult(new Intent(InviteActivity.this.getBaseContext(), MyContactsActivity.class), SELECT_CONTACT);
                }
                break;
            }

            case R.id.buttonAutoFill: {
                Bitmap bitmap;
                // Fills the form with fixed sample values and the bundled profile image; fetchUser
                // is set first so that writing the sample number does not trigger a lookup.
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.profile_image);
                imageViewVisitor.setImageBitmap(bitmap);
                imageBitmap = HelperMethod.getStringImage(bitmap);
                fetchUser = true;
                editMobileNumber.setText("9876543210");
                editFirstName.setText("Invited");
                editLastName.setText("Guest");
                editGender.setText("Male", false);
                editEmailId.setText("invited@guest.com");
                editPurpose.setText("Demo");
                editComingFrom.setText("Mumbai");
                break;
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView has to come before initView, since initView looks up the views; any
        // exception from initView is only printed, leaving the screen partly wired.
        setContentView(R.layout.activity_invite);
        try {
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
            }
            initView();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Set on GoBack button press event of a android action bar
     *
     * @param item object of menu item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The action bar's up arrow behaves like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
    * Handle permission request result
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each case looks only at the first grant result, so a denial, or an empty result array
        // from an interrupted request, leaves the screen as is.
        switch (requestCode) {
            case 103: // camera
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
                break;
            case 106: // contacts
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(InviteActivity.this.getBaseContext(), MyContactsActivity.class), SELECT_CONTACT);
                }
                break;

            case 109: // gallery
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                }
                break;
        }
    }

    /**
     * Builds a new Camera for each capture and replaces the field; the result arrives in
     * onActivityResult under CAPTURE_IMAGE, where the bitmap is read from this instance. The
     * current time in milliseconds gives each shot a new file name, and a failure to start the
     * capture is only printed.
     */
    public final void openCamera() {
        camera = new Camera.Builder()
                .resetToCorrectOrientation(true)// rotate the camera bitmap to the correct orientation
                .setTakePhotoRequestCode(CAPTURE_IMAGE)
                .setDirectory("PUN-OFFICE")
                .setName("PUN_" + System.currentTimeMillis())// image name
                .setImageFormat("jpeg")
                .setCompression(75)// set your own compression ratio
                .setImageHeight(250)
                .build(this);
        try {
            camera.takePicture();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Wraps the image pick intent in a chooser; the picked Uri comes back under CHOOSE_IMAGE.
     */
    public final void openGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Always show the chooser (if there are multiple options available)
            startActivityForResult(Intent.createChooser(intent, "Select Image"), CHOOSE_IMAGE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts the invite. On a true status it returns the server's data object to the caller as the
     * response extra and closes; on a false status it shows the server message and keeps the form.
     * It first restores the form view in case handleErrors hid it, and when offline it goes
     * straight to handleErrors so that RETRY calls this again.
     */
    public final void callInviteVisitor() {
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        if (HelperMethod.isConnected(InviteActivity.this.getBaseContext())) {
            final String TAG = "invite_visitor";
            StringRequest inviteRequest = new StringRequest(Request.Method.POST, "https://visitors-api.example/v1/create/invite/visitors", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    helperMethod.hideProgressDialog();
                    Log.e("response ", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getBoolean and getJSONObject throw when their keys are missing; the
                        // catch below only prints that, and the progress dialog is already hidden.
                        if (jsonObject.getBoolean("status")) {
                            InviteActivity.this.setResult(RESULT_OK, new
                                    Intent().putExtra("response", jsonObject.getJSONObject("data").toString()));
                            InviteActivity.this.finish();
                        } else {
                            HelperMethod.showToast(InviteActivity.this.getBaseContext(), jsonObject.getString("message"), true);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    helperMethod.hideProgressDialog();
                    // Timeouts and lost connections switch to the offline view with a retry of
                    // this call; any other error only shows a toast and keeps the form.
                    if (error instanceof TimeoutError) {
                        InviteActivity.this.handleErrors("Connection timeout", "Invite");
                    } else if (error instanceof NoConnectionError) {
                        InviteActivity.this.handleErrors("No internet connection", "Invite");
                    } else {
                        HelperMethod.showToast(InviteActivity.this.getBaseContext(), "Server unreachable", true);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Auth and identity headers are read from LocalData on each send, so a retry
                    // uses the values stored at that moment.
                    HashMap<String, String> myAppSettings = new HashMap<>();
                    myAppSettings.put("Authorization", LocalData.getAuthToken(InviteActivity.this.getBaseContext()));
                    myAppSettings.put("Accept", "application/json");
                    myAppSettings.put("companyuid", LocalData.getCompanyId(InviteActivity.this.getBaseContext()));
                    myAppSettings.put("logged_user_id", LocalData.getUserId(InviteActivity.this.getBaseContext()));
                    myAppSettings.put("device_unique_id", LocalData.getDeviceUniqueId(InviteActivity.this.getBaseContext()));
                    myAppSettings.put("device_type", "android");
                    return myAppSettings;
                }

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> parmas = new HashMap<>();

                    // First and last name are joined with one space, the reverse of the split used
                    // when prefilling.
                    parmas.put("name", editFirstName.getText().toString() + " " + editLastName.getText().toString());
                    parmas.put("mobile_number", editMobileNumber.getText().toString());
                    parmas.put("email", editEmailId.getText().toString());
                    parmas.put("gender", editGender.getText().toString());
                    // fromTime here is the merged date and time stored by the invite click.
                    parmas.put("visit_start_time", HttpHeaderParser.getServerFormatDateTime(fromTime));
                    // Fixed values: no end time, and 0 for visit_day and trip_type.
                    parmas.put("visit_end_time", "");
                    parmas.put("visit_day", "0");
                    parmas.put("trip_type", "0");
                    parmas.put("coming_from", editComingFrom.getText().toString());
                    parmas.put("purpose", editPurpose.getText().toString());
                    // Empty string when no photo was taken, picked or read from a contact.
                    parmas.put("photo", imageBitmap);
                    Log.e("Parmas ", parmas.toString());
                    return parmas;
                }
            };
            // Hides any open dialog before showing a new one, so repeated taps or retries do not
            // stack dialogs; both callbacks hide it again.
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(InviteActivity.this, "Please wait...", false);
            inviteRequest.setShouldCache(false);
            // Cancels requests still queued under the same tag, so only the newest invite goes
            // out.
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG);
            // 30 second timeout with one retry; Volley grows the timeout by the timeout times the
            // multiplier, so the retry waits 60 seconds.
            inviteRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(inviteRequest, TAG);
        } else {
            InviteActivity.this.handleErrors("No internet connection", "Invite");
        }
    }

    /**
     * Looks up a visitor by the entered mobile number and fills the form from the reply, or clears
     * it when none is found. It uses the same view, dialog, tag and retry steps as
     * callInviteVisitor, with Fetch as the retry key.
     */
    public final void callFetchVisitor() {
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        if (HelperMethod.isConnected(InviteActivity.this.getBaseContext())) {
            final String TAG = "user_details";
            StringRequest inviteRequest = new StringRequest(Request.Method.POST, "https://visitors-api.example/v1/check/mob/num/visitors", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    helperMethod.hideProgressDialog();
                    Log.e("response ", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getBoolean("status")) {
                            // Set before the mobile field is rewritten with the server's number,
                            // so the watcher does not start another lookup.
                            fetchUser = true;
                            jsonObject = jsonObject.getJSONObject("data");
                            editFirstName.setText(jsonObject.getString("name").split(" ")[0]);
                            editLastName.setText((jsonObject.getString("name").split(" ").length > 1 ? jsonObject.getString("name").split(" ", 2)[1] : ""));
                            editMobileNumber.setText(jsonObject.getString("mobile_number"));
                            editEmailId.setText(jsonObject.getString("email"));
                            editGender.setText(HelperMethod.getUpperCaseWord(jsonObject.getString("gender")), false);
                            editComingFrom.requestFocus();

                            // A missing image_path key throws and is caught below. The fetched
                            // picture is only displayed: imageBitmap is not changed, so photo
                            // still sends whatever was set before.
                            if (jsonObject.getString("image_path") != null && !jsonObject.getString("image_path").isEmpty()) {
                                RequestCreator creator = Picasso.get().load(jsonObject.getString("image_path"));
                                creator.placeholder(R.drawable.placeholder);
                                creator.error(R.drawable.placeholder);
                                creator.into(imageViewVisitor, null);
                            } else {
                                imageViewVisitor.setImageResource(R.drawable.placeholder);
                            }
                        } else {
                            /*
                            if no visitor was found then clear all data
                             */
                            editFirstName.setText("");
                            editLastName.setText("");
                            editEmailId.setText("");
                            editGender.setText("", false);
                            imageViewVisitor.setImageResource(R.drawable.placeholder);
                            // The typed mobile number is kept while the other fields are cleared;
                            // a message equal to the invalid_user_request string also logs the
                            // user out.
                            if (jsonObject.getString("message").equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                HelperMethod.logOutUser(InviteActivity.this.getBaseContext());
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    helperMethod.hideProgressDialog();
                    // Same split as the invite: connection problems get the offline view with a
                    // Fetch retry, and other errors only a toast.
                    if (error instanceof TimeoutError) {
                        InviteActivity.this.handleErrors("Connection timeout", "Fetch");
                    } else if (error instanceof NoConnectionError) {
                        InviteActivity.this.handleErrors("No internet connection", "Fetch");
                    } else {
                        HelperMethod.showToast(InviteActivity.this.getBaseContext(), "Server unreachable", true);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> myAppSettings = new HashMap<>();
                    myAppSettings.put("Authorization", LocalData.getAuthToken(InviteActivity.this.getBaseContext()));
                    myAppSettings.put("Accept", "application/json");
                    myAppSettings.put("companyuid", LocalData.getCompanyId(InviteActivity.this.getBaseContext()));
                    myAppSettings.put("logged_user_id", LocalData.getUserId(InviteActivity.this.getBaseContext()));
                    myAppSettings.put("device_unique_id", LocalData.getDeviceUniqueId(InviteActivity.this.getBaseContext()));
                    myAppSettings.put("device_type", "android");
                    return myAppSettings;
                }

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> parmas = new HashMap<>();
                    // Only the number and a fixed visitor_type of visitor are sent.
                    parmas.put("mobile_number", editMobileNumber.getText().toString());
                    parmas.put("visitor_type", "visitor");
                    return parmas;
                }
            };
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(InviteActivity.this, "Please wait...", false);
            inviteRequest.setShouldCache(false);
            // Same tag handling as the invite: a newer lookup cancels one still queued.
            VolleySingleton.getInstance(getBaseContext()).cancelPendingRequests(TAG);
            inviteRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(inviteRequest, TAG);
        } else {
            InviteActivity.this.handleErrors("No internet connection", "Fetch");
        }
    }

    /*
    * Show the error view with a retry snackbar
     */
    public final void handleErrors(String error, final String api) {
        // Hides the form and shows the offline view; the RETRY action calls the matching API
        // method, which restores the form before trying again. An api value other than Fetch or
        // Invite makes RETRY do nothing.
        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);
        // The snackbar stays until RETRY is tapped or it is dismissed.
        Snackbar snackbar = Snackbar.make(actionView, error, Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (api) {
                            case "Fetch":
                                InviteActivity.this.callFetchVisitor();
                                break;
                            case "Invite":
                                InviteActivity.this.callInviteVisitor();
                                break;
                        }
                    }
                });
        snackbar.setActionTextColor(Color.YELLOW);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(Color.BLACK);
        // R.id.snackbar_text is the message view inside the Material snackbar layout; it is turned
        // white to stay readable on the black background.
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }


}
