/*
 * Decides at launch where the app goes next. onCreate sets up the views, logs the stored device
 * token and a derived device id, then calls checkInternetConnection. That check gates everything:
 * an empty device token or a missing stored QR code wipes local data and restarts this screen,
 * while a connection leads to a Play update check and then to callCheckFlatStatus. That POST call
 * picks the next screen from the server's answer. Offline, parse and request failures go through
 * handleErrors, whose snackbar RETRY re-enters the step named by its action string.
 */
package com.briteria.android;

import static com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.VolleySingleton;
import com.briteria.android.receptionist.model.CompanyModel;
import com.briteria.android.user.response.OfficeListResponse;
import com.briteria.android.user.ui.MyOfficesActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SplashActivity extends AppCompatActivity {

    /**
     * Root layout that every snackbar from handleErrors attaches to, so it must be found in
     * onCreate before any error can be shown.
     */
    public CoordinatorLayout actionView;

    /**
     * Visible only while offline with a stored QR code, and hidden as soon as a connection is
     * found.
     */
    public Button buttonQrCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionView = findViewById(R.id.actionView);
        RelativeLayout noInternetView = findViewById(R.id.noInternetView);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        buttonQrCode = findViewById(R.id.buttonQrCode);

        HelperMethod.setLanguage(this, false);
        Log.e("FCM Token ", LocalData.getDeviceToken(getBaseContext())
        );

        // "35" followed by one digit per build property
        String widevine = "35"
                + Build.BOARD.length() % 10
                + Build.BRAND.length() % 10
                + Build.DEVICE.length() % 10
                + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 10
                + Build.PRODUCT.length() % 10;

        // Each digit is a length mod 10, so lengths 7, 6, 6, 6, 7, 6 give "35766676". Its hashCode
        // becomes the UUID's upper half, and the id is used here only for the log line.
        String widevineId;
        try {

            // SERIAL is read through reflection, and if the lookup or the read throws, or the
            // value is null so that toString throws, the catch branch builds the id instead.
            Field f = Build.class.getField("SERIAL");

            String serial = f.get(null).toString();

            // Both int hashes are sign-extended to long: the build-derived hash fills the upper 64
            // bits and the serial hash fills the lower 64 bits.
            widevineId = "pun-" + new UUID(widevine.hashCode(), serial.hashCode()).toString();

        } catch (Exception exp) {

            // Keeps the same upper half but puts a fixed constant where the serial hash would go,
            // so ids built here differ only by build properties.
            widevineId = "pun-" + new UUID(widevine.hashCode(), 1554245944).toString();
        }
        Log.e("Device Id ", widevineId);

        // Runs synchronously on the UI thread before the listener below is set, so the listener is
        // in place before the button can be tapped.
        checkInternetConnection();

        // Offline, the button shows the stored QR code.
        buttonQrCode.setOnClickListener(new ShowQrClickListener(this));

    }

    /**
     * An empty device token clears all local and app data and restarts this activity in a fresh
     * task, and the return keeps anything below from running.
     */
    public final void checkInternetConnection() {
        if (LocalData.getDeviceToken(getBaseContext()).length() == 0){
            LocalData.clear(SplashActivity.this);
            HelperMethod.clearApplicationData(SplashActivity.this);
            SplashActivity.this.finish();
            // Zero transitions on both sides of the restart keep the relaunch from animating.
            SplashActivity.this.overridePendingTransition(0, 0);
            startActivity(new Intent(SplashActivity.this, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK));
            SplashActivity.this.overridePendingTransition(0, 0);
            return;
        }
        // Online, the QR button is hidden and the Play update check decides the next step. Both of
        // its listeners run asynchronously after this method returns.
        if (HelperMethod.isConnected(getBaseContext())) {
            buttonQrCode.setVisibility(View.GONE);
            AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(getBaseContext());
            Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
            appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {

                // Without a stored QR code the else branch logs out, even when an update is
                // pending.
                if (LocalData.getQrCode(getBaseContext()) != null) {
                    if ((appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                            && appUpdateInfo.isUpdateTypeAllowed(IMMEDIATE))) {
                        try {
                            // Request code 1 is the value onActivityResult checks to detect that
                            // the update was declined or failed.
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, IMMEDIATE, this, 1);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                            // A failed launch of the update flow offers a retry of the whole check
                            // rather than going on to the flat check.
                            handleErrors(getString(R.string.somethingWrong), "CheckInternet");
                        }
                    }else {
                        callCheckFlatStatus();
                    }
                }else logoutApp();
            });
            // If update info cannot be fetched, the flat check runs directly and skips the stored
            // QR code test above.
            appUpdateInfoTask.addOnFailureListener(e -> {
                callCheckFlatStatus();
            });
        } else {
            // Offline, the button appears only when a QR code is stored.
            if(LocalData.getQrCode(getBaseContext()) != null){
                buttonQrCode.setVisibility(View.VISIBLE);
            }else {
                buttonQrCode.setVisibility(View.GONE);
            }

            String text = "No internet connection";
            // RETRY here re-runs the whole check, including the empty-token test.
            handleErrors(text, "CheckInternet");
        }
    }

    /**
     * Same wipe-and-restart sequence as the empty-token branch of checkInternetConnection, used
     * here when no QR code is stored.
     */
    private void logoutApp() {
        LocalData.clear(getBaseContext());
        HelperMethod.clearApplicationData(this);
        SplashActivity.this.finish();
        SplashActivity.this.overridePendingTransition(0, 0);
        startActivity(new Intent(SplashActivity.this, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK));
        SplashActivity.this.overridePendingTransition(0, 0);
    }


    /**
     * On status true it opens login with the office list. One specific message opens the offices
     * screen. Any other message shows a toast and closes. Network errors show a retry snackbar.
     * Parse exceptions also show a retry snackbar.
     */
    public final void callCheckFlatStatus() {
        // The connectivity test is repeated because RETRY and launchNextScreen call this method
        // directly.
        if (HelperMethod.isConnected(getBaseContext())) {
            // A POST with no body, so everything the server reads comes from the headers built
            // below.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.company.example/v1/my/working/company/list",
            response -> {
                try {
                    // A null or unexpected body makes this line, isStatus or getMessage throw, and
                    // the catch below turns that into a "Flats" retry snackbar.
                    OfficeListResponse resendResponse = new Gson().fromJson(response, OfficeListResponse.class);
                    if (resendResponse.isStatus()) {
                        // Login's company picker reads CompanyModel, whose keys the same "data"
                        // items carry, so the array is read again as that type.
                        ArrayList<CompanyModel> companyList = new Gson().fromJson(JsonParser.parseString(response).getAsJsonObject().get("data"),
                                new TypeToken<ArrayList<CompanyModel>>() {}.getType());
                        startActivity(new Intent(getBaseContext(), LoginActivity.class)
                                .putExtra("companyList", companyList));
                        finish();
                    } else {
                        // Only this exact text, compared ignoring case, opens the offices screen.
                        // Any other wording reaches the toast branch, which also finishes this
                        // activity.
                        if (resendResponse.getMessage().equalsIgnoreCase("No flat has been assigned to you at this time")) {
                            startActivity(new Intent(getApplicationContext(), MyOfficesActivity.class));
                           finish();
                        }else {
                            HelperMethod.showToast(getBaseContext(), resendResponse.getMessage(), true);
                            finish();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handleErrors(getString(R.string.somethingWrong), "Flats");
                }
            }, error -> handleErrors(getString(R.string.somethingWrong), "Flats")

            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    Map<String, String> params = new HashMap<>();
                    // Null auth tokens and user ids are sent as empty strings rather than left
                    // out, so the map always holds the same six keys.
                    params.put("Authorization", LocalData.getAuthToken(getBaseContext()) != null ? LocalData.getAuthToken(getBaseContext()) : "");
                    params.put("Accept", "application/json");
                    params.put("companyuid", LocalData.getCompanyId(getBaseContext()).length() != 0 ? LocalData.getCompanyId(getBaseContext()) : "");
                    params.put("logged_user_id", LocalData.getUserId(getBaseContext()) != null ? LocalData.getUserId(getBaseContext()) : "");
                    params.put("device_unique_id",LocalData.getDeviceUniqueId(getBaseContext()));
                    params.put("device_type","android");
                    return params;
                }

            };
            // Caching is off, so every check goes to the server.
            stringRequest.setShouldCache(false);
            // Cancelling pending requests by the shared "my_offices" tag first means repeated
            // RETRY taps leave only the newest request queued.
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("my_offices");
            int socketTimeout = 30000;
            // One retry with multiplier 1.0. Volley adds timeout times multiplier before retrying,
            // so the first attempt waits 30 s and the retry waits 60 s.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
            stringRequest.setRetryPolicy(policy);
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "my_offices");
        } else {
            // Offline here, the retry goes through "Flats", not the full check, so the token and
            // QR tests are not repeated.
            handleErrors("No internet connection", "Flats");
        }
    }

    @SuppressLint("SetTextI18n")
    public final void handleErrors(String error, final String action) {
        // The snackbar stays until it is dismissed or replaced. RETRY dispatches on action, and
        // any action other than "Flats" or "CheckInternet" makes it do nothing.
        Snackbar snackbar = Snackbar.make(actionView, error, Snackbar.LENGTH_INDEFINITE).setAction("RETRY", (view) -> {
            switch (action) {

                case "Flats":
                    callCheckFlatStatus();
                    break;
                case "CheckInternet":
                    checkInternetConnection();
                    break;

            }
        });
        // Changing action button text color
        snackbar.setActionTextColor(Color.YELLOW);

        // Changing background color
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.BLACK);

        // Changing message text color
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        snackbar.show();
    }

    /**
     * Posts the flat check to run 1000 ms later on the calling thread's looper. The no-argument
     * Handler constructor throws if that thread has no looper, and the catch absorbs that.
     */
    public final void launchNextScreen() {
        try {
            new Handler().postDelayed(() -> {

                    callCheckFlatStatus();
            }, 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything keeps the options menu enabled but empty.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK from the immediate update flow counts as a refusal: the
        // user is told to update and the screen is left through the back action.
        if (requestCode == 1) {
            if (resultCode != RESULT_OK) {

                HelperMethod.showToast(getBaseContext(), "To use this app, download the latest version", true);
                onBackPressed();
                Log.e("Update", "Update flow failed! " );
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }
}
