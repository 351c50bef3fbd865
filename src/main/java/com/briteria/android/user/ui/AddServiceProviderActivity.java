/*
 * Collects a service person's photo, gender, contact data, reporting person, service type, company
 * and manager data, plus an optional NOC document with contract dates, and posts them to a create
 * or edit endpoint. When a ServicePersonModel arrives as the "spModel" intent extra, the form is
 * prefilled and the submit button gets new text, and that text later picks the edit endpoint. The
 * reporting-person, service-type and document-type fields each fetch their list over Volley on the
 * first tap, cache it in a field, then open a single-choice dialog that stores both a position and
 * an ID. Pictures come back from the camera or gallery through onActivityResult, where the
 * isServiceImage flag, set before the picker opens, decides which image receives the result.
 * Timeouts and lost connections swap the form for a no-internet view with a RETRY action that
 * reruns the failed call by tag.
 */
package com.briteria.android.user.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.briteria.android.healpers.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.mindorks.paracamera.Camera;
import com.briteria.android.R;
import com.briteria.android.healpers.CheckPermission;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.VolleySingleton;
import com.briteria.android.user.model.ContactModel;
import com.briteria.android.user.model.DocModel;
import com.briteria.android.user.model.LocalServicesModel;
import com.briteria.android.user.model.ServicePersonModel;
import com.briteria.android.user.response.DocListResponse;
import com.briteria.android.user.response.LocalServicesResponse;
import com.briteria.android.user.response.OfficeMembersResponse;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every field is public and shared between onCreate, the request callbacks, the dialogs and
 * onActivityResult, so most results pass between methods through these fields rather than through
 * return values.
 */
@SuppressWarnings("ALL")
public class AddServiceProviderActivity extends AppCompatActivity {

    /**
     * Shown in place of rootView by handleErrors after a timeout or lost connection; each network
     * method hides it again and shows rootView before it tries anything.
     */
    public RelativeLayout noInternetView;
    public CoordinatorLayout actionView;
    public RelativeLayout rootView;
    public ScrollView scrollView;

    public ActionBar actionBar;
    public CheckPermission checkPermission;

    public LinearLayout nocLayout;
    public CircleImageView imageViewService;
    public CircleImageView buttonPickImage;
    public AutoCompleteTextView editGender;
    public EditText editEmail;
    public SwitchCompat switchNOC;
    public EditText editTextName;
    public EditText editTextNumber;
    public EditText editCompanyName;
    public EditText editCompanyAddress;
    public EditText editServiceType;
    public AutoCompleteTextView editDocType;
    public EditText editStartTime;
    public EditText editEndTime;
    public ImageView imageViewDoc;
    public CircleImageView buttonPickDoc;
    public AutoCompleteTextView editReportingPerson;
    public EditText editManagerName;
    public EditText editManagerNumber;

    public Button buttonSubmit;

    /**
     * Non-null only in edit mode; callCreateUpdateService reads its id and service provider id
     * from it, and sends empty strings for both when it is null.
     */
    public ServicePersonModel spModel;
    /**
     * These three lists stay null until their first successful fetch. The field click listeners
     * treat null as the signal to fetch instead of opening the dialog, so after one success every
     * later tap reuses the cached list.
     */
    public ArrayList<LocalServicesModel> servicesList;
    public ArrayList<ContactModel> employeeList;
    public ArrayList<DocModel> docList;

    public HelperMethod helperMethod;

    /**
     * fromTime begins as the moment the activity is created. It serves both as the contract start
     * date sent to the server and as the earliest date either picker allows. toTime stays null
     * until an end date is picked or parsed from spModel.
     */
    public Date fromTime, toTime;

    /**
     * Hold the string that HelperMethod.getStringImage makes from each chosen bitmap. An empty
     * string means no picture yet; isFormValid always checks the service photo, and checks the
     * document only while the NOC switch is on.
     */
    public String imageStringService = "";
    public String imageStringDoc     = "";

    /**
     * Set by the two pick buttons just before showPictureDialog, and read in onActivityResult to
     * route the returned bitmap to the service photo (true) or the document image (false).
     */
    public boolean isServiceImage    = true;

    /**
     * Positions checked in each selection dialog, with -1 meaning none; each is passed back as the
     * preselected item the next time its dialog opens.
     */
    public int selectedDoc =-1, selectedEmployee =-1,
            selectedService =-1;

    /**
     * IDs of the chosen document type, reporting person and service, taken from the list entry at
     * the chosen position and sent as noc_doc_type, responsible_person and provided_service.
     */
    public String docSelected = "", empSelected = "", serviceSelected = "";

    public Camera camera;
    /**
     * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
     */
    public int CAPTURE_IMAGE = 1001, CHOOSE_IMAGE = 1003;

    /**
     * Backs the gender drop-down; the chosen text is sent as it is in the gender parameter.
     */
    public String[] genders = new String[] {"Male", "Female"};

    @SuppressLint("CheckResult")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_service_provider);

        actionBar = getSupportActionBar();
        if(actionBar !=null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        helperMethod    = new HelperMethod();
        checkPermission = new CheckPermission(this);

        actionView       = findViewById(R.id.actionView);
        scrollView       = findViewById(R.id.scrollView);
        rootView         = findViewById(R.id.rootView);
        noInternetView   = findViewById(R.id.noInternetView);

        nocLayout        = findViewById(R.id.nocLayout);
        imageViewService = findViewById(R.id.imageViewService);
        buttonPickImage  = findViewById(R.id.buttonPickImage);
        editGender       = findViewById(R.id.editGender);
        editEmail        = findViewById(R.id.editEmail);
        switchNOC        = findViewById(R.id.switchNOC);
        editTextName     = findViewById(R.id.editTextName);
        editTextNumber   = findViewById(R.id.editTextNumber);
        editCompanyName  = findViewById(R.id.editCompanyName);
        editCompanyAddress = findViewById(R.id.editCompanyAddress);
        EditText editTextNOC = findViewById(R.id.editTextNOC);
        editServiceType   = findViewById(R.id.editServiceType);
        editDocType  = findViewById(R.id.editDocType);
        editStartTime    = findViewById(R.id.editStartTime);
        editEndTime      = findViewById(R.id.editEndTime);
        imageViewDoc     = findViewById(R.id.imageViewDoc);
        buttonPickDoc    = findViewById(R.id.buttonPickDoc);
        editReportingPerson = findViewById(R.id.editReportingPerson);
        editManagerName     = findViewById(R.id.editManagerName);
        editManagerNumber   = findViewById(R.id.editManagerNumber);
        buttonSubmit        = findViewById(R.id.buttonSubmit);

        // This is the default start date when nothing is picked, and the minimum for both date
        // pickers; edit mode may replace it below with the stored start date.
        fromTime    = new Date();

        // A threshold of 1 makes the drop-down filter after one typed character, while the click
        // listener further down opens the full list without any typing.
        ArrayAdapter adapter = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_list_item_1, genders);
        editGender.setThreshold(1);
        editGender.setAdapter(adapter);

        if(getIntent().getSerializableExtra("spModel") != null){
            spModel = (ServicePersonModel) getIntent().getSerializableExtra("spModel");
            actionBar.setTitle(getString(R.string.edit_profile));
            // The changed button text is what callCreateUpdateService compares with submit_text to
            // choose the edit endpoint over the create endpoint.
            buttonSubmit.setText(getString(R.string.update_profile));
            // Hidden in edit mode; while the switch stays unchecked, isFormValid skips the NOC
            // checks and docSelected goes out empty.
            nocLayout.setVisibility(View.GONE);

            // The stored photo is only drawn into the view, and imageStringService stays empty, so
            // isFormValid still asks for a new picture before an update can be sent.
            if(spModel.getServiceProviderImage()!=null && !spModel.getServiceProviderImage().isEmpty()){
                Picasso.get().load(spModel.getServiceProviderImage())
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .fit()
                        .into(imageViewService);
            }

            editGender.setText(HelperMethod.getUpperCaseWord(spModel.getGender()));
            editTextName.setText(spModel.getServiceProviderName());
            editTextName.setSelection(spModel.getServiceProviderName().length());
            editTextNumber.setText(spModel.getServiceProviderMobileNumber());
            editEmail.setText(spModel.getEmail() !=null ? spModel.getEmail() : "");
            editReportingPerson.setText(spModel.getResponsiblePerson() !=null ? spModel.getResponsiblePerson() : "");
            // The stored IDs are copied so an unchanged reporting person or service is resent on
            // update. selectedEmployee and selectedService stay -1, so those dialogs open with
            // nothing checked.
            empSelected = spModel.getResponsiblePersonId() !=null ? spModel.getResponsiblePersonId() : "";
            editServiceType.setText(spModel.getServiceName() !=null ? spModel.getServiceName() : "");
            serviceSelected = spModel.getServiceId() !=null ? spModel.getServiceId() : "";

            // Show the server end date as dd-MMM-yyyy
            String endDateText = "";
            // The stored end date uses the yyyy-MM-dd HH:mm:ss server pattern. If it is missing or
            // fails to parse, the field is set to an empty string and the parse error is only
            // printed.
            if(spModel.getServiceEndOn() !=null && spModel.getServiceEndOn().length()!=0){
                SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date parsedEnd = null;
                try {
                    parsedEnd = serverFormat.parse(spModel.getServiceEndOn());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                endDateText = parsedEnd != null ? new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(parsedEnd) : "";
            }
            editEndTime.setText(endDateText);
            Date endTime = null;
            // Parsed again with the same pattern so toTime holds a Date. A missing or unparsable
            // value leaves toTime null, which sends an empty contract_end_date and makes the end
            // picker open on fromTime.
            if(spModel.getServiceEndOn() !=null && spModel.getServiceEndOn().length()!=0){
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                try {
                    endTime = inputFormat.parse(spModel.getServiceEndOn());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            toTime = endTime;

            // The contract start date is kept unless another one is picked.
            Date startTime = HttpHeaderParser.getServerFormatDate(spModel.getServiceStartOn());
            if(startTime != null){
                fromTime = startTime;
                // Shown in the same dd-MMM-yyyy form as the end date. When parsing gives null,
                // fromTime keeps the creation moment and this field is not set here.
                editStartTime.setText(new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(startTime));
            }

            editCompanyName.setText(spModel.getCompanyName() !=null ? spModel.getCompanyName() : "");
            editCompanyAddress.setText(spModel.getCompanyAddress() !=null ? spModel.getCompanyAddress() : "");
            editManagerName.setText(spModel.getManagerName() !=null ? spModel.getManagerName() : "");
            editManagerNumber.setText(spModel.getManagerNumber() !=null ? spModel.getManagerNumber() : "");
        }

        // The switch shows or hides the NOC part, and a shown NOC part is validated.
        switchNOC.setOnCheckedChangeListener(new NocCheckedChangeListener(this));

        // A tap opens the whole gender list at once, with no typed text needed.
        editGender.setOnClickListener(view ->
                editGender.showDropDown()
        );

        // With no cached list, the tap starts a fetch whose success callback opens the dialog;
        // later taps open the dialog directly. The service and document fields below follow the
        // same pattern.
        editReportingPerson.setOnClickListener(view -> {
            if(employeeList ==null){
                callGetEmployeeList();
            }else{
                selectEmployeeDialog();
            }
        });

        editServiceType.setOnClickListener(view -> {
            if(servicesList ==null){
                callGetLocalServices();
            }else{
                selectServiceDialog();
            }
        });

        editDocType.setOnClickListener(view -> {
            if(docList ==null){
                callGetDocList();
            }else{
                selectDocDialog();
            }
        });

        // Mode 1 opens the picker at the current start date and writes the start field and
        // fromTime.
        editStartTime.setOnClickListener(view ->
                setExpectedDate(fromTime,1)
        );

        // Mode 2 writes the end field and toTime; with no end date yet, the picker opens on the
        // start date.
        editEndTime.setOnClickListener(view ->
                setExpectedDate(toTime != null ? toTime : fromTime,2)
        );

        // The flag has to be set before the picker opens, because onActivityResult reads it only
        // when the picture comes back.
        buttonPickImage.setOnClickListener(view -> {
            isServiceImage = true;
            showPictureDialog();
        });

        buttonPickDoc.setOnClickListener(view -> {
            isServiceImage = false;
            showPictureDialog();
        });

        // Nothing is sent unless every check of SaveServiceClickListener passes.
        buttonSubmit.setOnClickListener(new SaveServiceClickListener(this));
    }

    /**
     * Checks the fields in a fixed order and reports only the first failure. Branches with no
     * return of their own fall through to the shared scroll-to-top and return false at the end.
     * For example, an empty gender field sets an error, takes focus and shows a toast, then the
     * method scrolls up and returns false.
     */
    public boolean isFormValid(){
        if(imageStringService.isEmpty()){
            HelperMethod.showToast(getApplicationContext(), "Please take service person picture", true);
            scrollView.scrollTo(0, 0);
            return false;

        }else if(TextUtils.isEmpty(editGender.getText())){
            editGender.setError("");
            editGender.requestFocus();
            HelperMethod.showToast(getApplicationContext(), "Please select gender", true);

        }else if(!TextUtils.isEmpty(editEmail.getText()) && !HelperMethod.isValidEmail(editEmail.getText().toString().trim())) {
            // Email is optional: an empty field passes, and only a non-empty one must satisfy
            // HelperMethod.isValidEmail after trimming. This branch sets an error text but shows
            // no toast.
            editEmail.requestFocus();
            editEmail.setError(getString(R.string.error_email));

        }else if(TextUtils.isEmpty(editTextName.getText())){
            editTextName.setError("");
            editTextName.requestFocus();
            HelperMethod.showToast(getApplicationContext(), "Please enter service person name!", true);

        }else if(TextUtils.isEmpty(editTextNumber.getText())){
            editTextNumber.setError("");
            editTextNumber.requestFocus();
            HelperMethod.showToast(getApplicationContext(), "Please enter mobile number!", true);

        }else if(TextUtils.isEmpty(editReportingPerson.getText())){
            editReportingPerson.setError("");
            editReportingPerson.requestFocus();
            HelperMethod.showToast(getApplicationContext(), "Please select reporting person!", true);

        }else if(TextUtils.isEmpty(editServiceType.getText())){
            editServiceType.setError("");
            editServiceType.requestFocus();
            HelperMethod.showToast(getApplicationContext(), "Please select service type!", true);

        }else if (switchNOC.isChecked() && TextUtils.isEmpty(editDocType.getText())) {
            // This branch and the next two apply only while switchNOC is checked. Each returns
            // false directly, so they skip the shared scroll to the top.
            editDocType.setError("");
            editDocType.requestFocus();
            HelperMethod.showToast(getApplicationContext(), "Please select document type!", true);
            return false;

        }else if (switchNOC.isChecked() && TextUtils.isEmpty(editStartTime.getText())) {
            editStartTime.setError("");
            editStartTime.requestFocus();
            HelperMethod.showToast(getApplicationContext(), "Please select contract start date!", true);
            return false;

        }else if (switchNOC.isChecked() && TextUtils.isEmpty(editEndTime.getText())) {
            editEndTime.setError("");
            editEndTime.requestFocus();
            HelperMethod.showToast(getApplicationContext(), "Please select contract end date!", true);
            return false;

        }else if(TextUtils.isEmpty(editCompanyName.getText())){
            editCompanyName.setError("");
            editCompanyName.requestFocus();
            HelperMethod.showToast(getApplicationContext(), "Please enter company name!", true);

        }else if(TextUtils.isEmpty(editCompanyAddress.getText())){
            editCompanyAddress.setError("");
            editCompanyAddress.requestFocus();
            HelperMethod.showToast(getApplicationContext(), "Please enter company address!", true);

        }else if(TextUtils.isEmpty(editManagerName.getText())){
            editManagerName.setError("");
            editManagerName.requestFocus();
            HelperMethod.showToast(getApplicationContext(), "Please enter branch manager name!", true);

        }else if(TextUtils.isEmpty(editManagerNumber.getText())){
            editManagerNumber.setError("");
            editManagerNumber.requestFocus();
            HelperMethod.showToast(getApplicationContext(), "Please enter branch manager number!", true);

        }else if (switchNOC.isChecked() && imageStringDoc.isEmpty()) {
            // The last check, so a missing document picture is reported only after every text
            // field passes; like the photo check, it scrolls up without marking a field.
            HelperMethod.showToast(getApplicationContext(), "Please take document picture!", true);
            scrollView.scrollTo(0, 0);
            return false;

        }else {
            return true;
        }
        // Reached by every failing branch that has no return of its own.
        scrollView.scrollTo(0, 0);
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow, enabled in onCreate, acts like the back button.
        if(item.getItemId()==android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the service master list and opens the service dialog on success. The same sequence
     * is shared by the other three network methods: reset the error view, check connectivity,
     * build a POST with the session headers, show a progress dialog, cancel pending requests under
     * the same tag, set a timeout and enqueue.
     */
    public final void callGetLocalServices(){
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        if(HelperMethod.isConnected(getBaseContext())){
            String url = "https://backend.example/v1/service/provider/masterlist";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
                helperMethod.hideProgressDialog();
                try {
                    LocalServicesResponse servicesResponse = new Gson().fromJson(response, LocalServicesResponse.class);
                    // On success, a new list is filled from the response, so servicesList becomes
                    // non-null and later taps skip the fetch. Any exception while parsing or
                    // opening the dialog is caught and only printed, leaving no dialog and no
                    // message.
                    if ((servicesResponse).isStatus()) {
                        servicesList = new ArrayList<>();
                        servicesList.addAll(servicesResponse.getServicesList());

                        selectServiceDialog();

                    }else{
                        HelperMethod.showToast(getBaseContext(), servicesResponse.getMessage(), true);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }, anError -> {
                helperMethod.hideProgressDialog();
                // Timeouts and lost connections go to handleErrors with the "Services" tag, so
                // RETRY reruns this method; any other error only shows a toast and keeps the form
                // visible.
                if((anError instanceof TimeoutError)){
                    handleErrors("Connection timeout", "Services");
                }else if(anError instanceof NoConnectionError){
                    handleErrors("No internet connection", "Services");
                }else {
                    HelperMethod.showToast(getApplicationContext(), "Server unreachable", true);
                }
            }){
                @Override
                public Map<String, String> getHeaders() {
                    // Each request carries the auth token and the company, user and device
                    // identifiers, read from LocalData when Volley asks for the headers.
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", LocalData.getAuthToken(getBaseContext()));
                    headers.put("Accept", "application/json");
                    headers.put("companyuid", LocalData.getCompanyId(getBaseContext()));
                    headers.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                    headers.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                    headers.put("device_type", "android");
                    return headers;
                }
            };
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(this, "Fetching services...", false);
            stringRequest.setShouldCache(false);
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("local_services");
            // Each attempt waits 30000 ms, with Volley's default retry count and backoff
            // multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "local_services");

        }else{
            handleErrors("No internet connection", "Services");
        }
    }

    /**
     * Fetches the members for the reporting-person dialog, posting the stored user role as
     * user_type.
     */
    public final void callGetEmployeeList(){

        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        if(HelperMethod.isConnected(getBaseContext())){

            String url = "https://backend.example/v1/my/working/company/members";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
                helperMethod.hideProgressDialog();
                Log.e("response ", response);
                try {
                    OfficeMembersResponse membersResponse = new Gson().fromJson(response, OfficeMembersResponse.class);
                    // The list from the response is stored directly. A false status whose message
                    // equals the invalid_user_request string logs the user out instead of showing
                    // the message.
                    if ((membersResponse).isStatus()) {

                        employeeList = membersResponse.getMemberList();

                        selectEmployeeDialog();

                    }else if((membersResponse).getMessage().equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))){
                        HelperMethod.logOutUser(getBaseContext());
                    }else{
                        HelperMethod.showToast(getBaseContext(), membersResponse.getMessage(), true);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }, anError -> {
                helperMethod.hideProgressDialog();
                if(anError instanceof TimeoutError){
                    handleErrors("Connection timeout", "Employees");
                }else if(anError instanceof NoConnectionError){
                    handleErrors("No internet connection", "Employees");
                }else {
                    HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                }
            }){
                @Override
                public Map<String, String> getHeaders() {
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
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_type", LocalData.getUserRole(getBaseContext()));
                    return params;
                }
            };
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(this, "Please wait...", false);
            stringRequest.setShouldCache(false);
            VolleySingleton.getInstance(getBaseContext()).cancelPendingRequests("my_members");
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(stringRequest, "my_members");

        }else{
            handleErrors("No internet connection", "Employees");
        }
    }

    /**
     * Fetches the NOC document types and opens the document dialog; its error tag "Get" is what
     * handleErrors maps back to this method.
     */
    public final void callGetDocList(){
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        if(HelperMethod.isConnected(getBaseContext())){
            String url = "https://backend.example/v1/noc/doc/masterlist";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
                helperMethod.hideProgressDialog();
                Log.e("response ", response);
                try {
                    DocListResponse docListResponse = new Gson().fromJson(response, DocListResponse.class);
                    if ((docListResponse).isStatus()) {
                        docList = new ArrayList<>();
                        docList.addAll(docListResponse.getDocList());

                        selectDocDialog();

                    }else{
                        HelperMethod.showToast(getBaseContext(), docListResponse.getMessage(), true);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }, anError -> {
                helperMethod.hideProgressDialog();
                if((anError instanceof TimeoutError)){
                    handleErrors("Connection timeout", "Get");
                }else if(anError instanceof NoConnectionError){
                    handleErrors("No internet connection", "Get");
                }else {
                    HelperMethod.showToast(getApplicationContext(), "Server unreachable", true);
                }
            }){
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", LocalData.getAuthToken(getBaseContext()));
                    headers.put("Accept", "application/json");
                    headers.put("companyuid", LocalData.getCompanyId(getBaseContext()));
                    headers.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                    headers.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                    headers.put("device_type", "android");
                    return headers;
                }
            };
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(this, "Please wait...", false);
            stringRequest.setShouldCache(false);
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("doc_list");
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "doc_list");

        }else{
            handleErrors("No internet connection", "Get");
        }
    }

    /**
     * Sends the form. The endpoint depends only on the submit button's text: submit_text selects
     * create, and any other text, such as the update_profile text set in edit mode, selects edit.
     */
    public final void callCreateUpdateService(){

        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        String url = buttonSubmit.getText().toString().equals(getString(R.string.submit_text)) ? "https://backend.example/v1/create/service/provider" : "https://backend.example/v1/edit/service/provider";

        if(HelperMethod.isConnected(getBaseContext())){

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
                helperMethod.hideProgressDialog();
                Log.e("response ", response);
                try {
                    JSONObject object = new JSONObject(response);
                    // A true status returns RESULT_OK to the caller and closes the activity. A
                    // false status shows the server message and leaves the form as it is for
                    // another try.
                    if(object.getBoolean("status")){
                        HelperMethod.showToast(getBaseContext(), object.getString("message"), false);
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();

                    }else {
                        HelperMethod.showToast(getBaseContext(), object.getString("message"), true);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }, anError -> {
                helperMethod.hideProgressDialog();
                if((anError instanceof TimeoutError)){
                    handleErrors("Connection timeout", "Add");
                }else if(anError instanceof NoConnectionError){
                    handleErrors("No internet connection", "Add");
                }else {
                    HelperMethod.showToast(getApplicationContext(), "Server unreachable", true);
                }
            }){
                @Override
                public Map<String, String> getHeaders() {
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
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // In create mode both identifiers are sent as empty strings.
                    params.put("id", spModel!=null ? spModel.getId() : "");
                    params.put("service_provider_id", spModel!=null ? spModel.getServiceProviderId() : "");
                    params.put("name", editTextName.getText().toString());
                    params.put("mobile_number", editTextNumber.getText().toString());
                    params.put("gender", editGender.getText().toString());
                    params.put("email", editEmail.getText().toString());
                    params.put("responsible_person", empSelected);
                    params.put("provided_service", serviceSelected);
                    params.put("noc_doc_type", docSelected);
                    // fromTime starts as the current moment, or the provider's start date when
                    // editing, so contract_start_date always has a value, even with no start date
                    // picked. The end date is sent empty while toTime is null.
                    params.put("contract_start_date", HttpHeaderParser.getServerFormatDateTime(fromTime));
                    params.put("contract_end_date", toTime !=null ? HttpHeaderParser.getServerFormatDateTime(toTime) : "");
                    params.put("company_name", editCompanyName.getText().toString());
                    params.put("company_address", editCompanyAddress.getText().toString());
                    params.put("manager_name", editManagerName.getText().toString());
                    params.put("manager_number", editManagerNumber.getText().toString());

                    // The log line runs before the two image strings are added, so the picture
                    // data never appears in it.
                    Log.e("Params ", params.toString());

                    // An image with no picture chosen is sent as an empty string, for example the
                    // document image when the NOC switch was off.
                    params.put("photo", imageStringService);
                    params.put("noc_doc_file_path", imageStringDoc);
                    return params;
                }
            };
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(this, "Please wait...", false);
            stringRequest.setShouldCache(false);
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("create_service");
            // Zero retries, unlike the fetches, so Volley does not resend this POST by itself
            // after a 30-second timeout. A timeout shows the RETRY snackbar instead, which resends
            // only on the user's tap.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "create_service");

        }else{
            handleErrors("No internet connection", "Add");
        }
    }

    /**
     * Swaps the form for the no-internet view and shows a snackbar with no time limit. Its RETRY
     * action maps the callAPI tag back to a method: "Services", "Employees", "Get" or "Add". Any
     * other tag makes RETRY do nothing.
     */
    public final void handleErrors(String snakbarText, final String callAPI){
        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);

        Snackbar snackbar = Snackbar.make(actionView, snakbarText, Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", view -> {
                    if(callAPI.equalsIgnoreCase("Services")){
                        callGetLocalServices();
                    }else if(callAPI.equalsIgnoreCase("Employees")){
                        callGetEmployeeList();
                    }else if(callAPI.equalsIgnoreCase("Get")){
                        callGetDocList();
                    }else if(callAPI.equalsIgnoreCase("Add")){
                        callCreateUpdateService();
                    }

                });
        snackbar.setActionTextColor(Color.YELLOW);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.BLACK);
        // The text view is looked up by the material library's snackbar_text id so its colour can
        // be set to white on the black background.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 103 leads to the camera and 109 to the gallery, and only when the first result is a
        // grant; a denial or an empty result does nothing.
        if(requestCode == 103){
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            }
        }else if(requestCode == 109){
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            }
        }
    }

    /**
     * Builds a camera session that saves a JPEG at compression 75 and image height 250, named from
     * the current time in milliseconds; the result returns to onActivityResult as CAPTURE_IMAGE.
     * The Camera object is kept in a field because onActivityResult reads the bitmap from it and
     * onDestroy deletes its image. Exceptions from takePicture are only printed.
     */
    public final void openCamera(){
        Camera.Builder builder = new Camera.Builder()
                .resetToCorrectOrientation(true)
                .setTakePhotoRequestCode(CAPTURE_IMAGE)
                .setDirectory("PUN-VM")
                .setName("PUN_" + System.currentTimeMillis())
                .setImageFormat("jpeg")
                .setCompression(75)
                .setImageHeight(250);

        camera = builder.build(this);
        try {
            camera.takePicture();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a chooser over ACTION_PICK on external images; the picked item's URI returns to
     * onActivityResult under CHOOSE_IMAGE.
     */
    public final void openGallery(){
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);
            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            Intent i = Intent.createChooser(intent, "Select Image");
            startActivityForResult(i, CHOOSE_IMAGE);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Lists the service names in the same order as servicesList, so one checked position indexes
     * both items and servicesList.
     */
    public final void selectServiceDialog() {
        // Strings to Show In Dialog with Radio Buttons
        ArrayList<String> stringArrayList = new ArrayList<>();
        for (LocalServicesModel areaModel : servicesList) {
            stringArrayList.add(areaModel.getServiceName());
        }

        final String[] items = stringArrayList.toArray(new String[stringArrayList.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select service type");
        builder.setSingleChoiceItems(items,selectedService, null);
        // AlertDialog closes itself on a button click. So when nothing is checked, a new dialog is
        // built from the same builder and shown with a toast, and that rebuilt dialog does not get
        // setCanceledOnTouchOutside(false).
        builder.setPositiveButton("Select", (dialog, which) -> {
            selectedService = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
            if(selectedService !=-1){
                // Both values are kept: the position preselects the item next time, and the
                // service ID is what the request sends.
                serviceSelected = servicesList.get(selectedService).getServiceId();
                editServiceType.setText(items[selectedService]);
                dialog.dismiss();
            }else {
                builder.create().show();
                HelperMethod.showToast(getBaseContext(),"Please select service type", true);
            }
        });

        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

        Dialog dialog = builder.create();

        // Touches outside the dialog do not close it; the Select and Cancel buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Same flow as selectServiceDialog, over docList, storing the position in selectedDoc and the
     * document ID in docSelected.
     */
    public final void selectDocDialog() {

        // Strings to Show In Dialog with Radio Buttons
        ArrayList<String> stringArrayList = new ArrayList<>();
        for (DocModel docModel : docList) {
            stringArrayList.add(docModel.getDocName());
        }

        final String[] items = stringArrayList.toArray(new String[stringArrayList.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select document type");
        builder.setSingleChoiceItems(items,selectedDoc, null);
        builder.setPositiveButton("Select", (dialog, which) -> {
            selectedDoc = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
            if(selectedDoc !=-1){
                docSelected = docList.get(selectedDoc).getDocId();
                editDocType.setText(items[selectedDoc]);
                dialog.dismiss();
            }else {
                builder.create().show();
                HelperMethod.showToast(getBaseContext(),"Please select document type", true);
            }
        });

        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

        Dialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Same flow over employeeList, storing the position in selectedEmployee and the contact ID in
     * empSelected, which is sent as responsible_person.
     */
    public final void selectEmployeeDialog() {
        // Strings to Show In Dialog with Radio Buttons
        ArrayList<String> stringArrayList = new ArrayList<>();
        for (ContactModel contactModel : employeeList) {
            stringArrayList.add(contactModel.getContactName());
        }

        final String[] items = stringArrayList.toArray(new String[stringArrayList.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Reporting Person");
        builder.setSingleChoiceItems(items, selectedEmployee, null);
        builder.setPositiveButton("Select", (dialog, which) -> {
            selectedEmployee = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
            if(selectedEmployee !=-1){
                empSelected = employeeList.get(selectedEmployee).getContactId();
                editReportingPerson.setText(items[selectedEmployee]);
                dialog.dismiss();
            }else {
                builder.create().show();
                HelperMethod.showToast(getBaseContext(),"Please select reporting person", true);
            }
        });

        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

        Dialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Opens a date picker on selectedDate. entryExit 1 updates the start field and fromTime, 2
     * updates the end field and toTime, and any other value changes nothing when a date is picked.
     */
    @SuppressLint("SimpleDateFormat")
    public final void setExpectedDate(final Date selectedDate, final int entryExit){
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedDate);

        int mYear   = calendar.get(Calendar.YEAR);
        int mMonth  = calendar.get(Calendar.MONTH);
        int mDay    = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(AddServiceProviderActivity.this,
                (view, year, monthOfYear, dayOfMonth) -> {
                    Calendar pickedDate = Calendar.getInstance();
                    // Calendar.getInstance starts at the current moment, so setting only the year,
                    // month and day keeps the current time of day in the stored Date.
                    pickedDate.set(year, monthOfYear, dayOfMonth);

                    // DatePicker months are zero-based, so month index 2 with day 5 in year Y
                    // builds "Y-3-5" for HelperMethod.convertUIDate; month and day are not
                    // zero-padded.
                    String dateInSelect = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;

                    if(entryExit==1){
                        editStartTime.setText(HelperMethod.convertUIDate(dateInSelect));

                        fromTime = pickedDate.getTime();

                    }else if(entryExit==2){
                        editEndTime.setText(HelperMethod.convertUIDate(dateInSelect));

                        toTime = pickedDate.getTime();

                    }
                }, mYear, mMonth, mDay);
        // The minimum is fromTime in both modes, so the end date cannot come before the start
        // date, and the start date cannot move earlier than its current value.
        datePickerDialog.getDatePicker().setMinDate(fromTime.getTime());
        datePickerDialog.show();
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, leaving any earlier picture and its string in
        // place.
        if(resultCode==RESULT_OK) {
            Bitmap bitmap = null;
            if (requestCode == CAPTURE_IMAGE) {
                // The bitmap comes from the Camera object built in openCamera; with no camera
                // object or no bitmap, a toast reports that no picture was taken.
                bitmap = camera != null ? camera.getCameraBitmap() : null;
                if (bitmap != null) {
                    if(isServiceImage){
                        imageStringService = HelperMethod.getStringImage(bitmap);
                        imageViewService.setImageBitmap(bitmap);

                    }else{
                        imageStringDoc = HelperMethod.getStringImage(bitmap);
                        imageViewDoc.setImageBitmap(bitmap);

                    }
                } else {
                    Toast.makeText(getBaseContext(), "Picture not taken!", Toast.LENGTH_SHORT).show();
                }

            } else if (requestCode == CHOOSE_IMAGE) {
                try {
                    // The gallery result carries the picked image's URI in data; an IOException
                    // while loading it is only printed.
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                    if (bitmap != null) {
                        if(isServiceImage){
                            imageStringService = HelperMethod.getStringImage(bitmap);
                            imageViewService.setImageBitmap(bitmap);

                        }else{
                            imageStringDoc = HelperMethod.getStringImage(bitmap);
                            imageViewDoc.setImageBitmap(bitmap);

                        }
                    } else {
                        HelperMethod.showToast(getBaseContext(),"Picture not selected!", true);
                    }
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Item positions map to actions: 0 camera, 1 gallery, 2 cancel. When checkDeviceOS returns
     * true, the camera or gallery opens here only if its permission check also returns true;
     * otherwise onRequestPermissionsResult opens it when a grant arrives with code 103 or 109.
     * When checkDeviceOS returns false, it opens without a check.
     */
    public final void showPictureDialog(){
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
        pictureDialog.setTitle("Choose Image");
        String[] pictureDialogItems = {
                "Camera",
                "Gallery",
                "Cancel"
        };
        pictureDialog.setItems(pictureDialogItems,
                (dialog, which) -> {
                    switch (which) {
                        case 0:
                            if(checkPermission.checkDeviceOS()){
                                if(checkPermission.checkCameraPermission()){
                                    openCamera();
                                }
                            }else {
                                openCamera();
                            }
                            break;

                        case 1:
                            if(checkPermission.checkDeviceOS()){
                                if(checkPermission.checkGalleryPermission()){
                                    openGallery();
                                }
                            }else {
                                openGallery();
                            }
                            break;

                        case 2:
                            break;
                    }
                });
        pictureDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the image the Camera object saved, but only if a camera session was ever started
        // in openCamera.
        if(camera !=null){
            camera.deleteImage();
        }
    }
}
