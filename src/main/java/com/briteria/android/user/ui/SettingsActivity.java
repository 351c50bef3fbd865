/*
 * Runs the settings screen. Most rows open another screen, such as a web page in WebViewActivity
 * with a title and URL, the profile, or the language picker, whose result comes back to
 * onActivityResult. One bottom-sheet dialog is shared by feedback and logout. Each row fills in
 * the dialog's text before showing it, and the submit listener later reads the button label to
 * choose between posting a logout request and opening an email chooser. Logout timeouts and lost
 * connections go to handleErrors, which swaps the content for the no-internet view and offers a
 * RETRY that builds and sends the same logout request again. Every view field is set in initView,
 * called from onCreate, and the handlers assume that has already run.
 */
package com.briteria.android.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends AppCompatActivity {

    // request code for the language selection screen
    private static final int LANGUAGE_REQUEST_CODE = 10002;
    /**
     * Rows of the settings list. Each one except textVersion gets a click listener in initView,
     * and textVersion only shows the version label.
     */
    public TextView textChooseLanguage, textHowWorks, textSupport, textFeedback, textReferFriend;
    public TextView textLogout, textPrivacyPolicy, textProfile, textTermsConditions, textVersion;
    // views of the bottom alert dialog
    public TextView textSubmit, textCancel, textTitle, textBody;
    /**
     * A single dialog instance used for both feedback and logout. Its title, body and submit label
     * are overwritten before every show, so its current submit label is what tells the submit
     * listener which action to run.
     */
    public BottomSheetDialog bottomAlertDialog;
    //logout
    public RelativeLayout noInternetView;
    /**
     * Shown and hidden opposite to noInternetView: handleErrors hides it, and each logout attempt
     * shows it again.
     */
    public RelativeLayout rootView;
    /**
     * Anchor view for the error snackbar built in handleErrors.
     */
    public CoordinatorLayout actionView;
    /**
     * Instance used only for the logout progress dialog; every other HelperMethod call in this
     * class is static.
     */
    public HelperMethod helperMethod;
    // firebase analytics logs
    public FirebaseAnalytics analytics;

    /**
     * Shows snakbarText in a snackbar that stays until its action is pressed. from names the
     * operation RETRY should repeat, and only "Logout" (compared ignoring case) is handled; for
     * any other value the click runs nothing in this method.
     */
    public final void handleErrors(String snakbarText, final String from) {

        // Replaces the settings content with the no-internet view while the snackbar is up.
        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);

        // displaying snackbar
        Snackbar snackbar = Snackbar.make(actionView, snakbarText, Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (from.equalsIgnoreCase("Logout")) {
                            // Restores the content before retrying, so a further failure can hide
                            // it again through handleErrors.
                            noInternetView.setVisibility(View.GONE);
                            rootView.setVisibility(View.VISIBLE);
                            // Offline at retry time means no request is sent and a fresh snackbar
                            // is shown by calling handleErrors again.
                            if (HelperMethod.isConnected(getBaseContext())) {
                                // Builds the same logout request as the submit listener in
                                // initView, with the same endpoint, headers, retry policy and tag.
                                // The two copies are built separately, so a change to one is not
                                // seen by the other.
                                final StringRequest stringRequest = new StringRequest(Request.Method.POST,
                                        "https://portal.example/v1/logout",
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                // Hides the "Logging out..." dialog that was shown
                                                // just before the request was queued.
                                                helperMethod.hideProgressDialog();
                                                Log.e("response ", response);
                                                try {
                                                    JSONObject jsonObject = new JSONObject(response);
                                                    // getBoolean throws if "status" is missing or not a
                                                    // boolean, and getString throws if "message" is
                                                    // missing. Either case lands in the catch below,
                                                    // where only the stack trace is printed and no toast
                                                    // appears.
                                                    if (jsonObject.getBoolean("status")) {
                                                        // A true status clears the session through
                                                        // logOutUser before showing the server's message.
                                                        HelperMethod.logOutUser(getBaseContext());
                                                        HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), false);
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
                                            public void onErrorResponse(VolleyError volleyError) {
                                                helperMethod.hideProgressDialog();
                                                // Timeouts and lost connections return to
                                                // handleErrors tagged "Logout" so the user gets
                                                // RETRY. Any other VolleyError only shows a toast
                                                // and leaves the screen as it is.
                                                if (volleyError instanceof TimeoutError)
                                                    handleErrors("Connection timeout", "Logout");
                                                else if (volleyError instanceof NoConnectionError)
                                                    handleErrors("No internet connection", "Logout");
                                                else
                                                    HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                                            }
                                        }) {
                                    @Override
                                    public Map<String, String> getHeaders() throws AuthFailureError {

                                        // Session headers are read from LocalData when Volley asks
                                        // for them, not when the request object is built.
                                        // device_type is always "android".
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("Authorization", LocalData.getAuthToken(getBaseContext()));
                                        params.put("companyuid", LocalData.getCompanyId(getBaseContext()));
                                        params.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                                        params.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                                        params.put("device_type", "android");
                                        return params;
                                    }

                                };
                                helperMethod.hideProgressDialog();
                                helperMethod.showProgressDialog(SettingsActivity.this, "Logging out...", false);
                                // Turns off Volley's response cache so each logout reaches the
                                // server.
                                stringRequest.setShouldCache(false);

                                // de-activate the previous one request
                                VolleySingleton.getInstance(getBaseContext()).cancelPendingRequests("logout");

                                // 30000 ms initial timeout, one retry, backoff multiplier 1.0.
                                // Volley grows the timeout by timeout × multiplier, so the retry
                                // waits 30000 + 30000 = 60000 ms, and about 90 s can pass before
                                // TimeoutError reaches onErrorResponse.
                                stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
                                // Queued under the tag "logout", the same tag the cancel call
                                // above uses, so a later attempt drops this one if it is still
                                // pending.
                                VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(stringRequest, "logout");
                            } else
                                handleErrors("No internet connection", "Logout");
                        }
                    }
                });
        // changing action button color
        snackbar.setActionTextColor(Color.YELLOW);
        // changing message text color
        View sbView = snackbar.getView();
        // Black background, white message text and a yellow action give the snackbar fixed colours
        // whatever the theme.
        sbView.setBackgroundColor(Color.BLACK);
        // snackbar_text is the message TextView id from the Material library's snackbar layout.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run before setContentView and before any findViewById in initView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Any exception during setup, including one inside initView, is printed and not rethrown.
        // Views found before the failure keep their listeners, and fields after it stay null.
        try {
            //action bar
            ActionBar actionBar = getSupportActionBar();
            // getSupportActionBar returns null when the theme has no action bar. The up arrow
            // enabled here is handled in onOptionsItemSelected.
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            // firebase analytics for logging the required information
            analytics = FirebaseAnalytics.getInstance(this);

            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds every view, builds the shared bottom-sheet dialog and attaches all click listeners. It
     * must run after setContentView, because each lookup searches the current content view.
     */
    public final void initView() {
        helperMethod = new HelperMethod();
        actionView = findViewById(R.id.actionView);
        rootView = findViewById(R.id.rootView);
        noInternetView = findViewById(R.id.noInternetView);
        LinearLayout viewProfile = findViewById(R.id.viewProfile);
        textChooseLanguage = findViewById(R.id.textChooseLanguage);
        textHowWorks = findViewById(R.id.textHowWorks);
        textSupport = findViewById(R.id.textSupport);
        textFeedback = findViewById(R.id.textFeedback);
        textReferFriend = findViewById(R.id.textReferFriend);
        LinearLayout logOutCard = findViewById(R.id.logOutCard);
        textLogout = findViewById(R.id.textLogout);
        textPrivacyPolicy = findViewById(R.id.textPrivacyPolicy);
        textProfile = findViewById(R.id.textProfile);
        textTermsConditions = findViewById(R.id.textTermsConditions);
        textVersion = findViewById(R.id.textVersion);
        View viewBelowRefer = findViewById(R.id.viewBelowRefer);
        // The label is the app_version string plus a fixed suffix, so a string of "Version"
        // displays as "Version 1.0.9".
        String version = getString(R.string.app_version) + " 1.0.9";
        textVersion.setText(version);

        // custom bottom sheet alert dialog for logout and feedback
        bottomAlertDialog = new BottomSheetDialog(SettingsActivity.this);
        // rootView is passed only so the sheet's layout parameters can be resolved. attachToRoot
        // is false, so the inflated view goes into the dialog and not into the screen.
        View bottomSheetView = getLayoutInflater().inflate(R.layout.custom_alert_dialog, rootView, false);
        bottomAlertDialog.setContentView(bottomSheetView);
        // A tap outside the sheet does not close it, which leaves the Cancel or submit button to
        // do so.
        bottomAlertDialog.setCanceledOnTouchOutside(false);

        // initialising alert dialog layout items
        textTitle = bottomSheetView.findViewById(R.id.textTitle);
        textBody = bottomSheetView.findViewById(R.id.textBody);
        textCancel = bottomSheetView.findViewById(R.id.textCancel);
        textSubmit = bottomSheetView.findViewById(R.id.textSubmit);

        /**   handling click events for views
         *
         */
        textChooseLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // logging events in google analytics
                HelperMethod.setAnalyticsLog(analytics, "choose_language", "show_dialog", "show_language_selection_screen");
                // The chosen language comes back in onActivityResult under LANGUAGE_REQUEST_CODE.
                startActivityForResult(new Intent(getBaseContext(), SelectLanguageActivity.class), LANGUAGE_REQUEST_CODE);
            }
        });

        textSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WebViewActivity receives the page heading as "title" and the address as
                // "webUrl". The three rows below use the same two extras.
                startActivity(new Intent(getBaseContext(), WebViewActivity.class).
                        putExtra("title", "Support").putExtra("webUrl", "https://portal.example/mobile/web/support"));
            }
        });

        textHowWorks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), WebViewActivity.class).
                        putExtra("title", "How it Works?").putExtra("webUrl", "https://portal.example/mobile/web/how_it_works"));
            }
        });

        textPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), WebViewActivity.class).
                        putExtra("title", "Privacy Policy").putExtra("webUrl", "https://policies.example/privacy-policy"));
            }
        });

        textTermsConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), WebViewActivity.class).
                        putExtra("title", "Terms & Conditions").putExtra("webUrl", "https://policies.example/terms-conditions"));
            }
        });

        textProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), ProfileActivity.class));
            }
        });

        textFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The literal "Write to us" set here is what the submit listener compares against
                // to start the email flow.
                textTitle.setText("Got feedback or facing any issue?");
                textBody.setText("Share your feedback and suggestion");
                textSubmit.setText("Write to us");
                bottomAlertDialog.show();
            }
        });

        textReferFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain-text share wrapped in a chooser, so the user picks the target app each
                // time.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "Download " + getString(R.string.app_name) + " app for total security within your gated premises.");
                i.putExtra(Intent.EXTRA_TEXT, "Download " + getString(R.string.app_name) + " app for total security within your gated premises. Get it for free on: https://portal.example/mobile/web/download");
                startActivity(Intent.createChooser(i, "Share to"));
            }
        });

        textLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // log_out_text is used for both the title and the submit label. The submit
                // listener matches the label against that same string to start logout.
                textTitle.setText(getResources().getString(R.string.log_out_text));
                textBody.setText(getResources().getString(R.string.log_out_confirmation));
                textSubmit.setText(getResources().getString(R.string.log_out_text));
                bottomAlertDialog.show();
            }
        });

        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the sheet; no request or intent is started.
                bottomAlertDialog.dismiss();
            }
        });

        textSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // if logout is clicked
                if (textSubmit.getText().toString().equalsIgnoreCase(getResources().getString(R.string.log_out_text))) {
                    // The content is shown again in case an earlier failure left the no-internet
                    // view up.
                    noInternetView.setVisibility(View.GONE);
                    rootView.setVisibility(View.VISIBLE);
                    // Offline means no request is built; handleErrors shows the snackbar with a
                    // RETRY for logout.
                    if (HelperMethod.isConnected(getBaseContext())) {
                        final StringRequest stringRequest = new StringRequest(Request.Method.POST,
                                "https://portal.example/v1/logout",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        helperMethod.hideProgressDialog();
                                        Log.e("response ", response);
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            if (jsonObject.getBoolean("status")) {
                                                HelperMethod.logOutUser(getBaseContext());
                                                HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), false);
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
                                    public void onErrorResponse(VolleyError volleyError) {
                                        helperMethod.hideProgressDialog();
                                        if (volleyError instanceof TimeoutError)
                                            handleErrors("Connection timeout", "Logout");
                                        else if (volleyError instanceof NoConnectionError)
                                            handleErrors("No internet connection", "Logout");
                                        else
                                            HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                                    }
                                }) {
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {

                                HashMap<String, String> params = new HashMap<>();
                                params.put("Authorization", LocalData.getAuthToken(getBaseContext()));
                                params.put("companyuid", LocalData.getCompanyId(getBaseContext()));
                                params.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                                params.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                                params.put("device_type", "android");
                                return params;
                            }

                        };
                        // Hides any progress dialog still shown before showing a new one for this
                        // attempt.
                        helperMethod.hideProgressDialog();
                        helperMethod.showProgressDialog(SettingsActivity.this, "Logging out...", false);
                        stringRequest.setShouldCache(false);

                        // de-activate the previous one request
                        VolleySingleton.getInstance(getBaseContext()).cancelPendingRequests("logout");

                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
                        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(stringRequest, "logout");
                    } else
                        handleErrors("No internet connection", "Logout");
                } else if (!textSubmit.getText().toString().equalsIgnoreCase(getResources().getString(R.string.delete))) {
                    if (textSubmit.getText().toString().equalsIgnoreCase("Write to us")) {
                        try {
                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // ACTION_SENDTO with a mailto URI limits matching apps to those that
                            // handle mailto links.
                            emailIntent.setData(Uri.parse("mailto: support@helpdesk.example"));
                            // With no company id the subject carries only the user id. Otherwise
                            // user, company and society ids are joined by dashes: user 42, company
                            // 7 and society 3 give "User-Feedback [42-7-3".
                            if (LocalData.getCompanyId(getBaseContext()).length() == 0) {
                                String mailSubject = "User-Feedback [" + LocalData.getUserId(getBaseContext());
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
                            } else {
                                String mailSubject = "User-Feedback [" + LocalData.getUserId(getBaseContext()) + "-" + LocalData.getCompanyId(getBaseContext()) + "-" + LocalData.getSocietyId(getBaseContext());
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
                            }
                            // Any exception while building or starting the chooser is caught below
                            // and shown as a toast.
                            startActivity(Intent.createChooser(emailIntent, "Send Via"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            HelperMethod.showToast(getBaseContext(), "Gmail is not installed in your phone", true);
                        }
                    }
                }

                // The sheet closes on every path. For logout the request carries on in the
                // background while the progress dialog stays up.
                bottomAlertDialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only a successful result from the language screen is used; other request codes and
        // cancelled results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == LANGUAGE_REQUEST_CODE) {
                // A missing "lang" extra leaves the stored language unchanged.
                if (intent.getStringExtra("lang") != null) {
                    // The language is saved first, so that HelperMethod.setLanguage, called next,
                    // finds the new value in LocalData.
                    LocalData.setLanguage(getBaseContext(), intent.getStringExtra("lang"));
                    // set localized string
                    HelperMethod.setLanguage(SettingsActivity.this, true);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate. It behaves like back, and
        // returning true marks the item as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
