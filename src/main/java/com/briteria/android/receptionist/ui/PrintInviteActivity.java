/*
 * Shows a visitor's invite built from the JSON in the "response" intent extra, lets the user print
 * it, and reports results from an ePOS2 printer. onCreate parses the JSON and fills the texts. It
 * loads the company logo and visitor photo with Picasso, decodes the QR image and saves the
 * printer IP, while a progress dialog stays up until delayed hideLoading posts close it. The print
 * button turns on view drawing caches and hands off to PrintInviteActivityPrintClickListener. The
 * printer's receive callback, onPtrReceive, turns the result code and status into toast text, then
 * calls disconnectPrinter on a separate thread; that method ends the job and releases the shared
 * mPrinter field through finalizeObject.
 */
package com.briteria.android.receptionist.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.briteria.android.healpers.HttpHeaderParser;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.receptionist.ReceptionistActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintInviteActivity extends AppCompatActivity implements ReceiveListener {
    public Button buttonDone;
    public Button buttonPrint;
    public HelperMethod helperMethod;
    public ImageView imageLogo;
    public ImageView imageQRCode;
    public ImageView imageVisitor;
    public ImageView inviteImage;
    public LinearLayout inviteView;
    /**
     * Set true by both the success and the error callback of the logo load, so it marks that
     * Picasso finished, not that the logo appeared; neither the load nor this flag happens when no
     * company logo URL is stored.
     */
    public boolean logoLoaded;
    public TextView textCancel;
    public TextView textComingFrom;
    public TextView textCompanyName;
    public TextView textName;
    public TextView textPurpose;
    public TextView textVisitor;
    /**
     * Printer connection released by disconnectPrinter and finalizeObject; null means none is
     * held, and both methods skip their work when it is null.
     */
    public Printer mPrinter = null;
    /**
     * Copied from the "printer_brand" JSON field in onCreate; stays null if parsing fails before
     * that step.
     */
    public String printerBrand = null;
    /**
     * Same as logoLoaded but for the visitor photo: true after either outcome of the image_path
     * load.
     */
    public boolean imageLoaded = false;

    public PrintInviteActivity() {
        this.logoLoaded = false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_print_invite);
        FirebaseAnalytics.getInstance(this);
        this.helperMethod = new HelperMethod();
        RelativeLayout invitationView = findViewById(R.id.invitationView);
        this.inviteView = findViewById(R.id.inviteView);
        this.inviteImage = findViewById(R.id.inviteImage);
        this.imageLogo = findViewById(R.id.imageLogo);
        this.textVisitor = findViewById(R.id.textVisitor);
        this.textCancel = findViewById(R.id.textCancel);
        this.buttonPrint = findViewById(R.id.buttonPrint);
        this.buttonDone = findViewById(R.id.buttonDone);
        this.textCompanyName = findViewById(R.id.textCompanyName);
        TextView textVisitorType = findViewById(R.id.textVisitorType);
        this.imageVisitor = findViewById(R.id.imageVisitor);
        this.textName = findViewById(R.id.textName);
        TextView textCompany = findViewById(R.id.textCompany);
        this.imageQRCode = findViewById(R.id.imageQRCode);
        this.textPurpose = findViewById(R.id.textPurpose);
        this.textComingFrom = findViewById(R.id.textComingFrom);
        LinearLayout visitingInfoCard = findViewById(R.id.visitingInfoCard);
        // The dialog is closed by the delayed hideLoading posts inside the "response" branch
        // below, or at once when there is no "response" extra.
        this.helperMethod.showProgressDialog(this, "Loading...", false);
        if (getIntent().getStringExtra("response") != null) {
            Log.e("visitor data ", getIntent().getStringExtra("response"));
            try {
                // A malformed string throws JSONException here, which lands in the outer catch;
                // that catch still schedules hideLoading, and every view keeps its layout default.
                JSONObject visitor = new JSONObject(getIntent().getStringExtra("response"));
                // The logo is requested only when a non-empty URL is stored; if the download
                // fails, Picasso shows the placeholder drawable set by error().
                if (LocalData.getCompanyLogo(getBaseContext()) != null && LocalData.getCompanyLogo(getBaseContext()).length() != 0) {
                    RequestCreator load = Picasso.get().load(LocalData.getCompanyLogo(getBaseContext()));
                    load.error(R.drawable.placeholder);
                    load.into(this.imageLogo, new Callback() {
                        @Override
                        public void onSuccess() {
                            PrintInviteActivity.this.logoLoaded = true;
                            // Each finished load queues its own hideLoading three seconds out, so
                            // up to three posts can be pending (logo, photo, end of the field
                            // block); each one calls hideProgressDialog.
                            new Handler(Looper.getMainLooper()).postDelayed(PrintInviteActivity.this::hideLoading, 3000);
                            Log.d("TAG", "onSuccess");
                        }

                        @Override
                        public void onError(Exception exc) {
                            PrintInviteActivity.this.logoLoaded = true;
                            new Handler(Looper.getMainLooper()).postDelayed(PrintInviteActivity.this::hideLoading, 3000);
                        }
                    });
                }
                // getString throws JSONException when image_path is absent, which skips every
                // later step in this try and jumps to the outer catch; the male_icon drawable
                // replaces a photo that fails to load.
                if (visitor.getString("image_path") != null && visitor.getString("image_path").length() != 0) {
                    RequestCreator load2 = Picasso.get().load(visitor.getString("image_path"));
                    load2.error(R.drawable.male_icon);
                    load2.into(this.imageVisitor, new Callback() {
                        @Override
                        public void onSuccess() {
                            PrintInviteActivity.this.imageLoaded = true;
                            new Handler(Looper.getMainLooper()).postDelayed(PrintInviteActivity.this::hideLoading, 3000);
                            Log.d("TAG", "onSuccess");
                        }

                        @Override
                        public void onError(Exception exc) {
                            PrintInviteActivity.this.imageLoaded = true;
                            new Handler(Looper.getMainLooper()).postDelayed(PrintInviteActivity.this::hideLoading, 3000);
                        }
                    });
                }
                this.textCompanyName.setText(LocalData.getCompanyName(getBaseContext()));
                try {
                    // Four lines: name, mobile number, the visit time as formatted by
                    // HttpHeaderParser.getDateTimeString, and the host. Any failure, including a
                    // missing key, leaves textName unchanged and execution moves on to the next
                    // block.
                    this.textName.setText(visitor.getString("name") + "\n" + visitor.getString("mobile_number") + "\n" + HttpHeaderParser.getDateTimeString(visitor.getString("approx_visit_datetime")) + "\nHost: " + visitor.getString("invitor_name"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String purposeText = "Purpose: " + visitor.getString("purpose");
                    String comingFromText = "Visiting From: " + visitor.getString("coming_from");
                    String purpose = visitor.getString("purpose");
                    String comingFrom = visitor.getString("coming_from");
                    Log.e("purpose", purpose);
                    Log.e("comingFrom", comingFrom);
                    // A JSON null comes back from getString as the text "null", so both it and an
                    // empty string hide the row; INVISIBLE keeps the row's space in the layout.
                    // Example: purpose "Meeting" shows "Purpose: Meeting".
                    if (purpose.equals("null") || purpose.equals("")) {
                        this.textPurpose.setVisibility(View.INVISIBLE);
                    } else {
                        this.textPurpose.setText(purposeText);
                    }
                    if (comingFrom.equals("null") || comingFrom.equals("")) {
                        this.textComingFrom.setVisibility(View.INVISIBLE);
                    } else {
                        this.textComingFrom.setText(comingFromText);
                    }
                    // If the qrcode key is missing, the JSONException skips the printer settings
                    // below, but the catch still schedules hideLoading.
                    this.imageQRCode.setImageBitmap(HelperMethod.getImageBitmap(visitor.getString("qrcode")));
                    this.textVisitor.setText("Entry created for\n" + visitor.getString("name"));
                    Context baseContext = getBaseContext();
                    String printerIp = visitor.getString("printer_ip");
                    // The IP is stored in default shared preferences under printer_ip_address;
                    // apply() writes it in the background, and each invite overwrites the value
                    // left by the one before.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(baseContext).edit();
                    editor.putString("printer_ip_address", printerIp);
                    editor.apply();
                    this.printerBrand = visitor.getString("printer_brand");
                    new Handler(Looper.getMainLooper()).postDelayed(this::hideLoading, 3000);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                    new Handler(Looper.getMainLooper()).postDelayed(this::hideLoading, 3000);
                }
            } catch (JSONException e3) {
                e3.printStackTrace();
                new Handler(Looper.getMainLooper()).postDelayed(this::hideLoading, 3000);
            }
        } else {
            hideLoading();
        }
        // Cancel and Done both route to onBackPressed, which opens ReceptionistActivity.
        this.textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelClick(view);
            }
        });
        this.buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDoneClick(view);
            }
        });
        this.buttonPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPrintClick(view);
            }
        });
    }

    // Closes the loading dialog once the invite images have had time to render.
    private void hideLoading() {
        this.helperMethod.hideProgressDialog();
    }

    private void onCancelClick(View view) {
        onBackPressed();
    }

    private void onDoneClick(View view) {
        onBackPressed();
    }

    /**
     * Enables the drawing cache on each view that makes up the printed invite, then prints it
     * through PrintInviteActivityPrintClickListener.
     */
    private void onPrintClick(View view) {
        // With the cache on, getDrawingCache on each of these views returns a bitmap of what it
        // currently shows.
        this.imageLogo.setDrawingCacheEnabled(true);
        this.textCompanyName.setDrawingCacheEnabled(true);
        this.imageVisitor.setDrawingCacheEnabled(true);
        this.imageQRCode.setDrawingCacheEnabled(true);
        this.textVisitor.setDrawingCacheEnabled(true);
        this.textName.setDrawingCacheEnabled(true);
        this.textPurpose.setDrawingCacheEnabled(true);
        this.textComingFrom.setDrawingCacheEnabled(true);
        // A new listener is built with this activity on every click and given the clicked view.
        new PrintInviteActivityPrintClickListener(this).onClick(view);
    }

    /**
     * Clears the printer's command buffer and unregisters this activity as receive listener before
     * dropping the reference; the null check makes a second call do nothing.
     */
    public final void finalizeObject() {
        Printer printer = this.mPrinter;
        if (printer != null) {
            printer.clearCommandBuffer();
            this.mPrinter.setReceiveEventListener(null);
            this.mPrinter = null;
        }
    }

    /**
     * Appends one localized line per fault flag, in this fixed order: offline, no response, cover
     * open, receipt end, paper feed or panel switch, autocutter, unrecoverable, auto-recover
     * cause, battery end. Example: online 0 and paper 2 give the offline text followed by the
     * receipt-end text. No fault gives an empty string, which onPtrReceive uses to pick its short
     * message. status must not be null here, unlike in dispPrinterWarnings, which returns on null.
     */
    public final String makeErrorMessage(PrinterStatusInfo status) {
        String message = "";
        if (status.getOnline() == 0) {
            message = message + getString(R.string.handlingmsg_err_offline);
        }
        if (status.getConnection() == 0) {
            message = message + getString(R.string.handlingmsg_err_no_response);
        }
        if (status.getCoverOpen() == 1) {
            message = message + getString(R.string.handlingmsg_err_cover_open);
        }
        if (status.getPaper() == 2) {
            message = message + getString(R.string.handlingmsg_err_receipt_end);
        }
        if (status.getPaperFeed() == 1 || status.getPanelSwitch() == 1) {
            message = message + getString(R.string.handlingmsg_err_paper_feed);
        }
        // Error status 1 and 2 both add the autocutter text plus the need-recover text.
        if (status.getErrorStatus() == 1 || status.getErrorStatus() == 2) {
            message = (message + getString(R.string.handlingmsg_err_autocutter)) + getString(R.string.handlingmsg_err_need_recover);
        }
        if (status.getErrorStatus() == 3) {
            message = message + getString(R.string.handlingmsg_err_unrecover);
        }
        // Only error status 4 consults getAutoRecoverError: 0, 1 and 2 add the overheat text
        // followed by head, motor or battery; 3 adds wrong paper; any other value adds nothing.
        // Example: status 4 with auto-recover 1 appends overheat then motor.
        String fullMessage = status.getErrorStatus() == 4 ? status.getAutoRecoverError() == 0 ? (message + getString(R.string.handlingmsg_err_overheat)) + getString(R.string.handlingmsg_err_head) : status.getAutoRecoverError() == 1 ? (message + getString(R.string.handlingmsg_err_overheat)) + getString(R.string.handlingmsg_err_motor) : status.getAutoRecoverError() == 2 ? (message + getString(R.string.handlingmsg_err_overheat)) + getString(R.string.handlingmsg_err_battery) : status.getAutoRecoverError() == 3 ? message + getString(R.string.handlingmsg_err_wrong_paper) : message : message;
        // Battery level 0 appends the battery-end text last, after any other faults.
        return status.getBatteryLevel() == 0 ? fullMessage + getString(R.string.handlingmsg_err_battery_real_end) : fullMessage;
    }

    /**
     * Shows a toast only for the near-end paper warning (paper 1) and the near-end battery warning
     * (level 1); with neither, the message stays empty and show drops it.
     */
    public final void dispPrinterWarnings(PrinterStatusInfo status) {
        if (status == null) {
            return;
        }
        String message = "";
        if (status.getPaper() == 1) {
            message = "" + getString(R.string.handlingmsg_warn_receipt_near_end);
        }
        if (status.getBatteryLevel() == 1) {
            message = message + getString(R.string.handlingmsg_warn_battery_near_end);
        }
        show(message);
    }

    @Override
    public void onPtrReceive(final Printer printer, final int code, final PrinterStatusInfo status, final String printJobId) {
        // Code 0 is the success code in getCodeText, so only failures build a message; the
        // warnings and the disconnect run for every code.
        if (code != 0) {
            String errorMessage = makeErrorMessage(status);
            Context baseContext = getBaseContext();
            final String message;
            if (errorMessage.isEmpty()) {
                // With no fault text the toast has two tab-indented lines, the result title and
                // the code name, e.g. ERR_TIMEOUT for code 1. Otherwise a blank line follows, then
                // the description title and the fault text.
                message = String.format("\t%s\n\t%s\n", baseContext.getString(R.string.title_msg_result), getCodeText(code));
            } else {
                message = String.format("\t%s\n\t%s\n\n\t%s\n\t%s\n", baseContext.getString(R.string.title_msg_result), getCodeText(code), baseContext.getString(R.string.title_msg_description), errorMessage);
            }
            if (message != null && !message.isEmpty()) {
                // runOnUiThread makes the toast on the main thread, whatever thread delivers this
                // callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage(message);
                    }
                });
            }
        }
        dispPrinterWarnings(status);
        // disconnectPrinter runs on a new thread, so ending the transaction and disconnecting do
        // not hold up this callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                disconnectPrinter();
            }
        }).start();
    }

    // Ends the print job, drops the printer connection and closes the progress dialog.
    private void disconnectPrinter() {
        // A null printer means the job was already released; returning here also leaves the
        // progress dialog as it is.
        if (this.mPrinter == null) {
            return;
        }
        // The two steps have separate try blocks, so disconnect is still tried when endTransaction
        // throws. Each error is shown on the UI thread through its own task, which carries the
        // matching method name.
        try {
            this.mPrinter.endTransaction();
        } catch (Exception e) {
            runOnUiThread(new ShowEndTransactionErrorTask(this, e));
        }
        try {
            this.mPrinter.disconnect();
        } catch (Exception e) {
            runOnUiThread(new ShowDisconnectErrorTask(this, e));
        }
        // Runs after both steps whatever their outcome, so a later call to this method stops at
        // the null check.
        finalizeObject();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                helperMethod.hideProgressDialog();
            }
        });
    }

    /**
     * Drops null or empty messages, so callers can pass an empty string when there is nothing to
     * report; otherwise the toast is posted to the UI thread, which makes this callable from any
     * thread.
     */
    public final void show(final String message) {
        if (message == null || message.isEmpty()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessage(message);
            }
        });
    }

    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Turns a print result code into its name. 11 and any number without a case, such as 40, fall
     * to the default and come back as decimal text, e.g. "40".
     */
    public static String getCodeText(int state) {
        String codeText;
        switch (state) {
            case 0:
                codeText = "PRINT_SUCCESS";
                break;
            case 1:
                codeText = "ERR_TIMEOUT";
                break;
            case 2:
                codeText = "ERR_NOT_FOUND";
                break;
            case 3:
                codeText = "ERR_AUTORECOVER";
                break;
            case 4:
                codeText = "ERR_COVER_OPEN";
                break;
            case 5:
                codeText = "ERR_CUTTER";
                break;
            case 6:
                codeText = "ERR_MECHANICAL";
                break;
            case 7:
                codeText = "ERR_EMPTY";
                break;
            case 8:
                codeText = "ERR_UNRECOVERABLE";
                break;
            case 9:
                codeText = "ERR_SYSTEM";
                break;
            case 10:
                codeText = "ERR_PORT";
                break;
            case 12:
                codeText = "ERR_JOB_NOT_FOUND";
                break;
            case 13:
                codeText = "PRINTING";
                break;
            case 14:
                codeText = "ERR_SPOOLER";
                break;
            case 15:
                codeText = "ERR_BATTERY_LOW";
                break;
            case 16:
                codeText = "ERR_TOO_MANY_REQUESTS";
                break;
            case 17:
                codeText = "ERR_REQUEST_ENTITY_TOO_LARGE";
                break;
            case 18:
                codeText = "CODE_CANCELED";
                break;
            case 19:
                codeText = "ERR_NO_MICR_DATA";
                break;
            case 20:
                codeText = "ERR_ILLEGAL_LENGTH";
                break;
            case 21:
                codeText = "ERR_NO_MAGNETIC_DATA";
                break;
            case 22:
                codeText = "ERR_RECOGNITION";
                break;
            case 23:
                codeText = "ERR_READ";
                break;
            case 24:
                codeText = "ERR_NOISE_DETECTED";
                break;
            case 25:
                codeText = "ERR_PAPER_JAM";
                break;
            case 26:
                codeText = "ERR_PAPER_PULLED_OUT";
                break;
            case 27:
                codeText = "ERR_CANCEL_FAILED";
                break;
            case 28:
                codeText = "ERR_PAPER_TYPE";
                break;
            case 29:
                codeText = "ERR_WAIT_INSERTION";
                break;
            case 30:
                codeText = "ERR_ILLEGAL";
                break;
            case 31:
                codeText = "ERR_INSERTED";
                break;
            case 32:
                codeText = "ERR_WAIT_REMOVAL";
                break;
            case 33:
                codeText = "ERR_DEVICE_BUSY";
                break;
            case 34:
                codeText = "ERR_IN_USE";
                break;
            case 35:
                codeText = "ERR_CONNECT";
                break;
            case 36:
                codeText = "ERR_DISCONNECT";
                break;
            case 37:
                codeText = "ERR_MEMORY";
                break;
            case 38:
                codeText = "ERR_PROCESSING";
                break;
            case 39:
                codeText = "ERR_PARAM";
                break;
            case 255:
                codeText = "ERR_FAILURE";
                break;
            default:
                codeText = String.format("%d", Integer.valueOf(state));
                break;
        }
        return codeText;
    }

    /**
     * An Epos2Exception becomes four lines: the error-code title, the tab-indented status name,
     * the method title and the tab-indented method name. Any other exception is shown by its
     * toString. Both go through show, so the toast is posted to the UI thread.
     */
    public void showException(Exception e, String method, Context context) {
        String message;
        if (e instanceof Epos2Exception) {
            Object[] args = new Object[4];
            args[0] = context.getString(R.string.title_err_code);
            int errorStatus = ((Epos2Exception) e).getErrorStatus();
            String codeText;
            // This table maps exception error statuses and differs from getCodeText: 1 is
            // ERR_PARAM here but ERR_TIMEOUT there. Unlisted values become decimal text. Example:
            // status 2 from disconnect shows ERR_CONNECT under the code title and disconnect under
            // the method title.
            switch (errorStatus) {
                case 1:
                    codeText = "ERR_PARAM";
                    break;
                case 2:
                    codeText = "ERR_CONNECT";
                    break;
                case 3:
                    codeText = "ERR_TIMEOUT";
                    break;
                case 4:
                    codeText = "ERR_MEMORY";
                    break;
                case 5:
                    codeText = "ERR_ILLEGAL";
                    break;
                case 6:
                    codeText = "ERR_PROCESSING";
                    break;
                case 7:
                    codeText = "ERR_NOT_FOUND";
                    break;
                case 8:
                    codeText = "ERR_IN_USE";
                    break;
                case 9:
                    codeText = "ERR_TYPE_INVALID";
                    break;
                case 10:
                    codeText = "ERR_DISCONNECT";
                    break;
                case 11:
                    codeText = "ERR_ALREADY_OPENED";
                    break;
                case 12:
                    codeText = "ERR_ALREADY_USED";
                    break;
                case 13:
                    codeText = "ERR_BOX_COUNT_OVER";
                    break;
                case 14:
                    codeText = "ERR_BOX_CLIENT_OVER";
                    break;
                case 15:
                    codeText = "ERR_UNSUPPORTED";
                    break;
                case 255:
                    codeText = "ERR_FAILURE";
                    break;
                default:
                    codeText = String.format("%d", Integer.valueOf(errorStatus));
                    break;
            }
            args[1] = codeText;
            args[2] = context.getString(R.string.title_err_method);
            args[3] = method;
            message = String.format("%s\n\t%s\n%s\n\t%s", args);
        } else {
            message = e.toString();
        }
        show(message);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getBaseContext(), ReceptionistActivity.class);
        intent.setFlags(268468224);
        startActivity(intent);
    }
}
