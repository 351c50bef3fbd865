/*
 * Shows the signed-in user's profile and offers edit, change password and log out. initView binds
 * the views, builds a bottom-sheet confirmation dialog and calls callGetProfile. That method POSTs
 * with headers read from LocalData, and on success fills both the text views and the user* fields.
 * Those fields go as extras to EditProfileActivity, and a RESULT_OK coming back reloads the
 * profile. Log out goes through the bottom sheet to logOutApi. Timeouts and lost connections from
 * either request go to handleErrors, which swaps in the offline view and shows a snackbar whose
 * RETRY button repeats the named call.
 */
package com.briteria.android.user.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.VolleySingleton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {

    public RelativeLayout noInternetView;
    public CoordinatorLayout actionView;
    /**
     * One sheet serves as the confirmation dialog. Its title, body and submit text are set before
     * each show, and textSubmit's label decides what confirming does.
     */
    public BottomSheetDialog bottomAlertDialog;
    public HelperMethod helperMethod;
    public TextView textLogout;
    public TextView textChangePassword;
    public TextView textSubmit;
    public TextView textCancel;
    public TextView textTitle;
    public TextView textBody;
    //view
    public TextView textName;
    public TextView textEdit;
    public TextView textMobile;
    public TextView textEmail;
    public ScrollView rootView;
    public CircleImageView imageUser;

    //request code
    public int UPDATE_PROFILE = 11;

    //User data
    public String userId = "";
    /**
     * These start empty and are set only by a successful profile response, so an Edit tap before
     * that passes empty strings.
     */
    public String userName = "";
    public String userEmail = "";
    public String userGender = "";
    public String userMobile = "";
    public String imageUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Any exception during setup is printed and swallowed, so the activity stays open with
        // whatever was set up before the failure.
        try {
            //Action bar
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // Shows the up arrow; its tap arrives in onOptionsItemSelected as
                // android.R.id.home.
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
        // The up arrow behaves like the back button rather than navigating to a declared parent
        // activity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void initView() {

        helperMethod = new HelperMethod();

        //Layout
        actionView = findViewById(R.id.actionView);
        rootView = findViewById(R.id.rootView);
        noInternetView = findViewById(R.id.noInternetView);
        RelativeLayout profileCard = findViewById(R.id.profileCard);

        //View
        imageUser = findViewById(R.id.imageUser);
        textName = findViewById(R.id.textName);
        textEdit = findViewById(R.id.textEdit);
        imageUser = findViewById(R.id.imageUser);
        textMobile = findViewById(R.id.textMobile);
        textEmail = findViewById(R.id.textEmail);
        textChangePassword = findViewById(R.id.textChangePassword);
        textLogout = findViewById(R.id.textLogout);

        //Initialise bottom dialog sheet
        bottomAlertDialog = new BottomSheetDialog(ProfileActivity.this);
        // rootView is passed only so the inflated view gets matching layout params; attachToRoot
        // is false because the dialog takes ownership of the view.
        View view = getLayoutInflater().inflate(R.layout.custom_alert_dialog, rootView, false);
        bottomAlertDialog.setContentView(view);
        // Taps outside the sheet don't close it, so the user must choose cancel or submit.
        bottomAlertDialog.setCanceledOnTouchOutside(false);

        textTitle = view.findViewById(R.id.textTitle);
        textBody = view.findViewById(R.id.textBody);
        textCancel = view.findViewById(R.id.textCancel);
        textSubmit = view.findViewById(R.id.textSubmit);

        //Call API
        callGetProfile();

        // Sends the last loaded values so the edit screen opens prefilled. UPDATE_PROFILE (11)
        // lets onActivityResult recognise this result.
        textEdit.setOnClickListener(v -> startActivityForResult(new Intent(getBaseContext(), EditProfileActivity.class)
                .putExtra("userId",userId)
                .putExtra("userName",userName)
                .putExtra("userEmail",userEmail)
                .putExtra("userMobile",userMobile)
                .putExtra("userGender",userGender)
                .putExtra("imageUrl",imageUrl), UPDATE_PROFILE));

        // No result is expected from this screen, so nothing reloads afterwards.
        textChangePassword.setOnClickListener(v -> startActivity(new Intent(getBaseContext(), ChangePasswordActivity.class)));

        textLogout.setOnClickListener(v -> {
            // All three labels are set on each tap, so the shared sheet always shows log-out
            // content when it opens from here.
            textTitle.setText(getResources().getString(R.string.log_out_text));
            textBody.setText(getResources().getString(R.string.log_out_confirmation));
            textSubmit.setText(getResources().getString(R.string.log_out_text));

            bottomAlertDialog.show();
        });

        textCancel.setOnClickListener(v -> {
            bottomAlertDialog.dismiss();
        });

        textSubmit.setOnClickListener(v -> {

            // The submit label, compared case-insensitively with log_out_text, identifies the
            // pending action. Any other label just closes the sheet.
            if(textSubmit.getText().toString().equalsIgnoreCase(getResources().getString(R.string.log_out_text))){
                logOutApi();
            }

            // The sheet closes in both cases, including right after the logout request starts.
            bottomAlertDialog.dismiss();
        });

        imageUser.setOnClickListener(view1 -> {
            // Gets the bitmap now drawn in the avatar by casting its drawable to BitmapDrawable,
            // then hands it to the helper's viewer.
            HelperMethod.showImage(ProfileActivity.this, ((BitmapDrawable) imageUser.getDrawable()).getBitmap());
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK that carries this request code reloads the profile; a cancelled edit
        // keeps the values already shown.
        if (resultCode == RESULT_OK) {
            if (requestCode == UPDATE_PROFILE) {
                callGetProfile();
            }
        }
    }

    /**
     * Switches back to the content view first, so a retry from the offline view restores it. With
     * no connection it goes straight to handleErrors and queues no request.
     */
    public final void  callGetProfile() {

        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);

        if(HelperMethod.isConnected(getBaseContext())) {
            StringRequest sr = new StringRequest(Request.Method.POST, "https://api.example/v1/company/user/profile", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The progress dialog is closed first on every response path, including a body
                    // that fails to parse.
                    helperMethod.hideProgressDialog();
                    try {
                        JSONObject jObj = new JSONObject(response);
                        boolean success = jObj.getBoolean("status");
                        if (success) {

                            JSONObject data = jObj.getJSONObject("data");
                            // getString throws if a key is missing, which the catch below absorbs.
                            // For example, a missing "email" leaves imageUrl, userId, userName and
                            // userMobile updated, keeps the old userEmail, and leaves the text
                            // views unchanged.
                            imageUrl = data.getString("image_path");
                            userId = data.getString("id");
                            userName = data.getString("name");
                            userMobile = data.getString("mobile_number");
                            userEmail = data.getString("email");
                            userGender = data.getString("gender");

                            textName.setText(userName);
                            textMobile.setText(userMobile);
                            textEmail.setText(userEmail);

                            // When the path is empty, the avatar keeps whatever it already shows.
                            // Otherwise Picasso shows the placeholder while loading and again if
                            // the load fails.
                            if (imageUrl != null && !imageUrl.isEmpty()) {
                                RequestCreator load = Picasso.get().load(imageUrl);
                                load.placeholder(R.drawable.placeholder);
                                load.error(R.drawable.placeholder);
                                load.into(imageUser, null);
                            }

                            textEdit.setVisibility(View.VISIBLE);

                        } else {

                            // Edit is hidden whenever the server reports failure, so it can't be
                            // opened on a failed load.
                            textEdit.setVisibility(View.GONE);
                            String message = jObj.getString("message");

                            // A message matching invalid_user_request logs the user out through
                            // the helper; any other message is only shown as a toast.
                            if (message.equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                HelperMethod.logOutUser(ProfileActivity.this);
                            } else {
                                HelperMethod.showToast(getBaseContext(), jObj.getString("message"), true);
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

                    // Only timeouts and lost connections switch to the offline view with a retry.
                    // Any other VolleyError, such as an error status from the server, gives a
                    // toast and leaves the content view showing.
                    if (error instanceof TimeoutError) {
                        handleErrors("Connection timeout", "Profile");
                    } else if (error instanceof NoConnectionError) {
                        handleErrors("No internet connection", "Profile");
                    } else {
                        HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Headers are built each time the request is sent, so they carry the LocalData
                    // values current at that moment, including on the retry.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("Authorization", LocalData.getAuthToken(getBaseContext()));
                    params.put("Accept", "application/json");
                    params.put("companyuid", LocalData.getCompanyId(getBaseContext()));
                    params.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                    params.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                    params.put("device_type", "android");
                    return params;
                }
            };

            // Hiding first means repeated calls don't stack progress dialogs.
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(this, "Please wait...", true);
            // Caching is off, so the reload after an edit fetches fresh data.
            sr.setShouldCache(false);
            // The cancel uses the same tag the request is queued under, so it targets earlier
            // profile requests.
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("profile_details");
            // The first attempt waits 30000 ms and there is one retry. Volley grows the timeout by
            // timeout times the multiplier, so the retry waits 30000 + 30000 × 1.0 = 60000 ms.
            // That is about 90 s before the error listener runs.
            sr.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(sr, "profile_details");
        }else{
            // An offline state found before sending shows the offline view directly, without
            // starting a request.
            handleErrors("No internet connection", "Profile");
        }
    }

    //Shows the offline view with a retry snackbar for the failed API
    public final void handleErrors(String snakbarText, final String api) {
        // Hides the content while the offline view is up; callGetProfile and logOutApi both
        // reverse this when they start.
        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);

        // The snackbar stays until its action or a dismissal. The api string picks the call to
        // repeat; any value other than "Profile" or "Logout" makes RETRY do nothing further.
        Snackbar snackbar = Snackbar.make(actionView, snakbarText, Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", view -> {
                    if (api.equalsIgnoreCase("Profile")) {
                        callGetProfile();
                    } else if (api.equalsIgnoreCase("Logout")) {
                        logOutApi();
                    }
                });
        snackbar.setActionTextColor(Color.YELLOW);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.BLACK);
        // snackbar_text is the material library's id for the snackbar's message view.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Same flow as callGetProfile: reset to the content view, check connectivity, then POST with
     * the same headers, one cache setting and retry policy, under the "logout" tag.
     */
    private void logOutApi() {
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);

        if(HelperMethod.isConnected(getBaseContext())) {
            StringRequest sr = new StringRequest(Request.Method.POST, "https://api.example/v1/logout", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    helperMethod.hideProgressDialog();

                    // Logs the raw response at error level before parsing.
                    Log.e("response ", response);
                    try {
                        JSONObject jObj = new JSONObject(response);
                        boolean success = jObj.getBoolean("status");
                        if (success) {
                            // On success the helper's logOutUser runs with the base context, then
                            // the server's message is shown.
                            HelperMethod.logOutUser(getBaseContext());
                            HelperMethod.showToast(getBaseContext(), jObj.getString("message"), false);
                        } else {
                            HelperMethod.showToast(getBaseContext(), jObj.getString("message"), true);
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
                        handleErrors("Connection timeout", "Logout");
                    } else if (error instanceof NoConnectionError) {
                        handleErrors("No internet connection", "Logout");
                    } else {
                        HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("Authorization", LocalData.getAuthToken(getBaseContext()));
                    params.put("Accept", "application/json");
                    params.put("companyuid", LocalData.getCompanyId(getBaseContext()));
                    params.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                    params.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                    params.put("device_type", "android");
                    return params;
                }
            };

            helperMethod.hideProgressDialog();
            // The progress dialog is opened with false here where the profile call passes true.
            helperMethod.showProgressDialog(this, "Logging out...", false);
            sr.setShouldCache(false);
            VolleySingleton.getInstance(getBaseContext()).cancelPendingRequests("logout");
            sr.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(sr, "logout");

        }else{
            // With no connection the offline view's RETRY will call logOutApi again.
            handleErrors("No internet connection", "Logout");
        }
    }
}
