/*
 * Collects a drawn signature and acceptance of the terms, hands the visitor to CheckInService for
 * check-in, and reacts to the result the service broadcasts. onCreate registers the receiver
 * before building the view, and onDestroy unregisters it. initView loads the terms page into a
 * WebView behind a progress dialog, wires the Clear and Check-in buttons, and writes the checkbox
 * state to LocalData. Check-in encodes the PaintView canvas into the model, starts the service and
 * shows a dialog that only the receiver hides. A successful result opens the print screen or the
 * receptionist screen, depending on a LocalData flag.
 */
package com.briteria.android.receptionist.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.PaintView;
import com.briteria.android.receptionist.ReceptionistActivity;
import com.briteria.android.user.model.VisitorPersonModel;

public class NDAActivity extends AppCompatActivity implements View.OnClickListener {

    public HelperMethod helperMethod;
    public VisitorPersonModel visitorDetails;
    public AppCompatCheckBox checkTerms;
    public Button buttonCheckIn, buttonClear;
    public CoordinatorLayout actionView;
    public PaintView paintView;
    public LinearLayout rootView;
    public TextView textTerms;
    public WebView webView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nda);
        /* Register receivers */
        ContextCompat.registerReceiver(this, receiver, new IntentFilter("CHECK.IN.NDA.ACTION"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initView() {

        helperMethod = new HelperMethod();
        actionView = findViewById(R.id.actionView);
        ScrollView scrollView = findViewById(R.id.scrollView);
        rootView = findViewById(R.id.rootView);
        paintView = findViewById(R.id.paintView);
        buttonCheckIn = findViewById(R.id.buttonCheckIn);
        buttonClear = findViewById(R.id.buttonClear);
        checkTerms = findViewById(R.id.checkTerms);
        textTerms = findViewById(R.id.textTerms);
        webView = findViewById(R.id.webView);

        String term = "I accept " + getString(R.string.terms_conditions);
        textTerms.setText(Html.fromHtml(term));

        // The dialog stays up until the page finishes loading in onPageFinished.
        helperMethod.showProgressDialog(this, "Loading...", false);
        // One dialog is created up front and reused for every page load error.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this WebView instead of a browser; returning true tells the
                // WebView the host has handled the URL.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                dialog.setTitle("Error");
                dialog.setMessage(description);

                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialog1, which) -> dialog1.dismiss());
                dialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                helperMethod.hideProgressDialog();
            }
        });
        webView.loadUrl("https://terms.example/terms-conditions");

        buttonClear.setOnClickListener(this);
        buttonCheckIn.setOnClickListener(this);
        paintView.setOnSignedListener(new PaintView.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
            }

            @Override
            public void onClear() {
            }
        });

        // Each toggle is saved immediately, so LocalData holds the latest choice even if check-in
        // never happens.
        checkTerms.setOnCheckedChangeListener((compoundButton, b) -> LocalData.setTermsAgreed(getBaseContext(), b));

        // The model to check in comes from the same "visitorDetails" extra that the details screen
        // uses.
        visitorDetails = (VisitorPersonModel) getIntent().getSerializableExtra("visitorDetails");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonClear: {
                // Resetting the path also makes the signature check at check-in fail until the
                // user draws again.
                paintView.path.reset();
                paintView.invalidate();
                break;
            }
            case R.id.buttonCheckIn: {
                /*
                 * Call check in on button click
                 * */
                if (!paintView.path.isEmpty()) {
                    if (checkTerms.isChecked()) {
                        // The encoded signature and the service type travel inside the serialized
                        // model to CheckInService.
                        visitorDetails.ndaBase64 = HelperMethod.getStringImage(paintView.getCanvas());
                        visitorDetails.serviceType = 2;
                        startService(new Intent(getBaseContext(), CheckInService.class)
                                .putExtra("visitorDetails", visitorDetails));
                        // There is no timeout here; the dialog is hidden only when the service's
                        // broadcast arrives.
                        helperMethod.showProgressDialog(this, "Please wait", false);
                    } else {
                        HelperMethod.showToast(getBaseContext(), "Please check and agree on terms and condition", true);
                    }

                } else {
                    HelperMethod.showToast(getBaseContext(), "Please draw signature", true);
                }
            }
        }
    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            helperMethod.hideProgressDialog();
            Log.e("Broadcast ", "NDA");
            String message = intent.getStringExtra("message");
            // A missing result defaults to 0, which differs from RESULT_OK (-1), so it is treated
            // as a failure.
            int result = intent.getIntExtra("result", 0);
            if (result == Activity.RESULT_OK) {
                // The print screen receives the raw "response" string; otherwise the receptionist
                // screen restarts as a fresh task with the message.
                if (LocalData.getPrintRequired(getBaseContext())) {
                    startActivity(new Intent(getBaseContext(), PrintInviteActivity.class)
                            .putExtra("response", intent.getStringExtra("response")));
                } else {
                    startActivity(new Intent(getBaseContext(), ReceptionistActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .putExtra("message", message));
                }
            } else {
                int status = intent.getIntExtra("status", 0);
                // Status 0, which is also the default, and status 3 show a toast; status 2 shows
                // an indefinite snackbar with no action; any other status only hides the dialog.
                switch (status) {
                    case 0:
                    case 3: {
                        HelperMethod.showToast(getBaseContext(), message, true);
                        break;
                    }
                    case 2: {
                        Snackbar snackbar = Snackbar
                                .make(actionView, message, Snackbar.LENGTH_INDEFINITE);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(Color.BLACK);
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        /* Unregister receivers */
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

}
