package com.briteria.android.healpers;

import static com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brother.ptouch.sdk.Printer;
import com.brother.ptouch.sdk.PrinterInfo;
import com.brother.ptouch.sdk.PrinterStatus;
import com.briteria.android.SplashActivity;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Shared helpers for every screen: the progress dialog (per instance), and static helpers for
 * toasts, connectivity, logout, language, keyboard, form checks, images, QR codes, printing and
 * two start-up server calls.
 * <p>
 * A flat id is written "building-wing-flat", e.g. "B1-A-101": getFlatWing shows "A-101" and
 * getFlatWingBuilding "A-101, B1".
 */
public class HelperMethod {
    /**
     * The dialog opened by showProgressDialog, kept so hideProgressDialog can close it.
     */
    public ProgressDialog progressDialog;

    /**
     * Opens a progress dialog with message on the given activity context, closing any dialog this
     * instance still shows.
     * @param context an activity context
     * @param message text shown next to the spinner
     * @param cancelable whether Back closes the dialog
     */
    public void showProgressDialog(Context context, String message, boolean cancelable) {
        hideProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    /**
     * Closes the dialog opened by showProgressDialog. Does nothing when none is showing.
     */
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Shows message in a toast; an error stays on screen longer.
     */
    public static void showToast(Context context, String message, boolean isError) {
        Toast.makeText(context, message, isError ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * True when the device has an active, connected network.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Clears the session (LocalData.clear) and starts SplashActivity as a new task, closing every
     * screen of the app. Works with any context.
     */
    public static void logOutUser(Context context) {
        LocalData.clear(context);
        context.startActivity(new Intent(context, SplashActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Deletes the files in the app's cache and files directories (captured photos, shared images,
     * Volley's cache). Preferences are left to LocalData.
     */
    public static void clearApplicationData(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getFilesDir());
    }

    private static void deleteContents(File directory) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }

    /**
     * Logs a select_content event with the kind of element (e.g. "button"), its name and a value.
     */
    public static void setAnalyticsLog(FirebaseAnalytics analytics, String contentType, String itemName, String itemId) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Upper-cases the first letter of each space-separated word, e.g. "male" gives "Male". Null
     * gives "".
     */
    public static String getUpperCaseWord(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(text);
        for (int i = 0; i < builder.length(); i++) {
            if (i == 0 || builder.charAt(i - 1) == ' ') {
                builder.setCharAt(i, Character.toUpperCase(builder.charAt(i)));
            }
        }
        return builder.toString();
    }

    /**
     * Returns the bitmap as a JPEG (quality 100) encoded in Base64, as the server takes images.
     */
    public static String getStringImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Hides the soft keyboard of the activity's window.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Same as hideKeyboard.
     */
    public static void hideSoftKeyBoard(Activity activity) {
        hideKeyboard(activity);
    }

    /**
     * Shows the bitmap full screen; a tap closes it.
     * @param context an activity context
     */
    public static void showImage(Context context, Bitmap bitmap) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(view -> dialog.dismiss());
        dialog.setContentView(imageView);
        dialog.show();
    }

    /**
     * Exactly ten digits.
     */
    public static boolean isValidMobileNumber(String number) {
        return number != null && number.matches("[0-9]{10}");
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * An Indian registration number in any letter case, with optional spaces or hyphens between
     * its parts: state letters, district digits, up to three series letters and up to four
     * digits, e.g. "MH12AB1234" or "DL-3C-4567".
     */
    public static boolean isValidVehicleNumber(String number) {
        return number != null && number.matches("(?i)[a-z]{2}[ -]?[0-9]{1,2}[ -]?[a-z]{0,3}[ -]?[0-9]{1,4}");
    }

    /**
     * Scrolls so that view, which may sit deep inside the scroll view, shows at the top.
     */
    public static void scrollToView(ScrollView scrollView, View view) {
        int top = 0;
        View current = view;
        while (current != null && current != scrollView) {
            top += current.getTop();
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        int y = top;
        scrollView.post(() -> scrollView.smoothScrollTo(0, y));
    }

    /**
     * Applies the stored language (LocalData.getLanguage) to the app's resources and, when
     * recreate is true, recreates the activity so its texts are loaded again in that language.
     */
    public static void setLanguage(Activity activity, boolean recreate) {
        Locale locale = new Locale(LocalData.getLanguage(activity));
        updateLocale(activity.getResources(), locale);
        updateLocale(activity.getApplicationContext().getResources(), locale);
        if (recreate) {
            activity.recreate();
        }
    }

    private static void updateLocale(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Draws the view into a new bitmap of its size. A view not laid out yet (for example one that
     * is hidden) is first measured at the screen's width and its own height.
     */
    public static Bitmap createBitmapFromView(Context context, View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            view.measure(View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Encodes text as a 512 by 512 black-on-white QR code.
     * @return the QR bitmap, or null when the text cannot be encoded (for example null)
     */
    public static Bitmap getImageBitmap(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 512, 512);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            Log.e("HelperMethod", "QR code not made", e);
            return null;
        }
    }

    /**
     * The wing and flat of a flat id, e.g. "B1-A-101" gives "A-101". An id with no "-" is
     * returned as it is, and null gives "".
     */
    public static String getFlatWing(String flatId) {
        if (flatId == null) {
            return "";
        }
        String[] parts = flatId.split("-");
        return parts.length < 2 ? flatId : parts[parts.length - 2] + "-" + parts[parts.length - 1];
    }

    /**
     * The wing and flat followed by the building, e.g. "B1-A-101" gives "A-101, B1". An id without
     * a building part gives the same as getFlatWing.
     */
    public static String getFlatWingBuilding(String flatId) {
        if (flatId == null) {
            return "";
        }
        String[] parts = flatId.split("-");
        return parts.length < 3 ? getFlatWing(flatId) : getFlatWing(flatId) + ", " + parts[parts.length - 3];
    }

    /**
     * True when the device has a front-facing camera.
     */
    public static boolean checkCameraFront(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    /**
     * Turns Bluetooth on or off. Nothing happens on a device without Bluetooth, or when the app
     * may not change it (the refusal is logged).
     */
    public static void setBluetooth(boolean enable) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return;
        }
        try {
            if (enable && !bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
            } else if (!enable && bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.disable();
            }
        } catch (SecurityException e) {
            Log.e("HelperMethod", "Bluetooth not changed", e);
        }
    }

    /**
     * True when the field holds only spaces or nothing.
     */
    public static boolean isEmpty(EditText editText) {
        return getEditTextValue(editText).isEmpty();
    }

    /**
     * The field's text without leading and trailing spaces.
     */
    public static String getEditTextValue(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Saves the bitmap in the shared images collection, so other apps can read it when it is
     * shared.
     * @return its content Uri, or null when it could not be saved
     */
    public static Uri getLocalBitmapUri(Context context, Bitmap bitmap) {
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                "invite_" + System.currentTimeMillis(), null);
        return url == null ? null : Uri.parse(url);
    }

    /**
     * Turns a picked day written "yyyy-M-d" (e.g. "2024-3-5") into the form
     * HttpHeaderParser.getDateString shows ("05 Mar 2024"). Text in another form is returned as it
     * is.
     */
    public static String convertUIDate(String date) {
        try {
            return HttpHeaderParser.getDateString(new SimpleDateFormat("yyyy-M-d", Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * The text the screens show for a failed request: "Connection timeout", "No internet
     * connection", or "Server unreachable" for any other error.
     */
    public static String getVolleyErrorMessage(VolleyError error) {
        if (error instanceof TimeoutError) {
            return "Connection timeout";
        } else if (error instanceof NoConnectionError) {
            return "No internet connection";
        }
        return "Server unreachable";
    }

    /**
     * Deletes the image file at path. A null or empty path is ignored.
     */
    public static void deleteImage(String path) {
        if (path != null && !path.isEmpty()) {
            new File(path).delete();
        }
    }

    /**
     * Sends the stored FCM device token (LocalData.getDeviceToken) to the server for the logged-in
     * user, so pushes reach this device. The answer is only logged.
     */
    public static void callUpdateToken(Activity activity) {
        Context context = activity.getApplicationContext();
        if (!isConnected(context)) {
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/v1/update/device/token",
                response -> Log.e("Update token ", response),
                error -> Log.e("Update token ", getVolleyErrorMessage(error))) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", LocalData.getAuthToken(context) != null ? LocalData.getAuthToken(context) : "");
                params.put("Accept", "application/json");
                params.put("companyuid", LocalData.getCompanyId(context));
                params.put("logged_user_id", LocalData.getUserId(context) != null ? LocalData.getUserId(context) : "");
                params.put("device_unique_id", LocalData.getDeviceUniqueId(context) != null ? LocalData.getDeviceUniqueId(context) : "");
                params.put("device_type", "android");
                return params;
            }

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("device_token", LocalData.getDeviceToken(context));
                return params;
            }
        };
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        VolleySingleton.getInstance(context).cancelPendingRequests("update_token");
        VolleySingleton.getInstance(context).addToRequestQueue(request, "update_token");
    }

    /**
     * Asks Play for an update and, when an immediate update is available, starts its flow for
     * result with request code 1, as SplashActivity does. A failed check is only logged.
     */
    public static void callCheckAppUpdate(Activity activity) {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(IMMEDIATE)) {
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, IMMEDIATE, activity, 1);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        }).addOnFailureListener(e -> Log.e("Update", "Update check failed", e));
    }

    /**
     * A Brother printer, already configured, and the bitmap it should print.
     */
    public static class MyTaskParams {
        public Printer printer;
        public Bitmap bitmap;

        public MyTaskParams(Printer printer, Bitmap bitmap) {
            this.printer = printer;
            this.bitmap = bitmap;
        }
    }

    /**
     * Prints each given bitmap on its printer off the main thread, then shows the outcome in a
     * toast: "Printed successfully", or the printer's error code.
     */
    public static class PrinterThread extends AsyncTask<MyTaskParams, Void, String> {
        private final Activity activity;

        public PrinterThread(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(MyTaskParams... params) {
            for (MyTaskParams param : params) {
                PrinterStatus status = param.printer.printImage(param.bitmap);
                if (status.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
                    return status.errorCode.toString();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String error) {
            if (error == null) {
                showToast(activity, "Printed successfully", false);
            } else {
                showToast(activity, error, true);
            }
        }
    }
}
