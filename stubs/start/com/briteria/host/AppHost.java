/*
 * Stand-in for the Android host (the device, the launcher and Google's services) under
 * Robolectric. It starts the backend replacement, does the host's part at the app's start (the
 * clock, Picasso's content provider, the FCM token), launches activities as the system would,
 * follows the screens the app opens, and reads what a screen shows. Not part of the app.
 */
package com.briteria.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briteria.android.LoginActivity;
import com.briteria.android.R;
import com.briteria.android.healpers.MyFirebaseMessagingService;
import com.briteria.backend.BackendServer;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public final class AppHost {

    /** The FCM token the host delivers at the start. */
    public static final String FCM_TOKEN = "fcm-token-robolectric";

    private static BackendServer backend;

    /** The device's network at the start, which setOnline switches off and on. */
    private static NetworkInfo network;

    private AppHost() {
    }

    /** Starts the backend replacement on a free loopback port and points the app at it. */
    public static BackendServer startBackend() throws Exception {
        if (backend == null) {
            backend = new BackendServer();
            int port = backend.start(0);
            System.setProperty("briteria.backend", "http://127.0.0.1:" + port);
        }
        return backend;
    }

    /** The host's part at the app's start: Picasso's provider and the FCM token; notes the network. */
    public static void prepare() {
        // A device's clock shows the real time; Robolectric's starts in 1970.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Robolectric.setupContentProvider(PicassoProvider.class, "com.briteria.android.com.squareup.picasso");
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken(FCM_TOKEN);
        network = connectivity().getActiveNetworkInfo();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Switches the device's network off, or back on to the network it had at the start. */
    public static void setOnline(boolean online) {
        shadowOf(connectivity()).setActiveNetworkInfo(online ? network : null);
    }

    /**
     * Fills the phone's address book: a name and a number for each contact (a null name for a
     * number saved without one), with no photos.
     */
    public static void setContacts(String... namesAndNumbers) {
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY).namesAndNumbers = namesAndNumbers;
    }

    /** The phone's contacts, as the contacts provider of a phone gives them. */
    public static class PhoneContacts extends ContentProvider {
        private String[] namesAndNumbers = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_URI, ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (int i = 0; i < namesAndNumbers.length; i += 2) {
                phones.addRow(new Object[]{namesAndNumbers[i], null, namesAndNumbers[i + 1]});
            }
            return phones;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Launches an activity as the system would, through its whole start-up. */
    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Runs what the main looper has to do now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for about the given time, letting background replies arrive. */
    public static void idle(long millis) {
        waitFor(() -> false, millis);
    }

    /** Runs the main looper until the condition holds or the time runs out; says which. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** Waits for the next activity that the app starts; null when none is started in time. */
    public static Intent nextStarted(long millis) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    /** Drops the activities started so far that no one has taken with nextStarted. */
    public static void dropStarted() {
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** Launches the activity that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return launch(cls, intent);
    }

    /**
     * Signs in as a person would: launches LoginActivity as SplashActivity does for a device with
     * no one signed in, types the mobile number, taps Validate, waits for the button to turn to
     * Login, types the password and taps Login. When the user works in several companies, taps
     * the first one in the picker. Opens the home screen that the app starts (by role:
     * UserActivity, ReceptionistActivity or MyOfficesActivity) and returns it. Activities started
     * earlier and not yet taken with nextStarted are dropped first.
     */
    public static Activity signIn(String mobile, String password) throws Exception {
        dropStarted();
        LoginActivity login = launch(LoginActivity.class, new Intent(app(), LoginActivity.class));
        login.textUsername.setText(mobile);
        login.buttonLogin.performClick();
        String loginLabel = login.getString(R.string.login);
        if (!waitFor(() -> login.buttonLogin.getText().toString().equals(loginLabel), 5000)) {
            throw new IllegalStateException("The number was not validated:\n" + describe(login));
        }
        login.editPassword.setText(password);
        login.buttonLogin.performClick();
        Intent[] home = new Intent[1];
        waitFor(() -> (home[0] = shadowOf(app()).getNextStartedActivity()) != null
                || login.flatView.getVisibility() == View.VISIBLE && login.recycleView.getChildCount() > 0, 5000);
        if (home[0] == null && login.flatView.getVisibility() == View.VISIBLE) {
            tapRow(login.recycleView, 0);
            home[0] = nextStarted(5000);
        }
        if (home[0] == null) {
            throw new IllegalStateException("Sign-in opened no home screen:\n" + describe(login));
        }
        return open(home[0]);
    }

    /** Taps a row of a list as a finger would: a press and a release at the row's middle. */
    public static void tapRow(RecyclerView list, int index) {
        View row = list.getChildAt(index);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        MotionEvent press = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent release = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(press);
        list.dispatchTouchEvent(release);
        press.recycle();
        release.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a person sees: the visible text views of the window and of the open dialog. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = visibleTexts(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /** The texts a person sees in a view: its visible text views. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The text of the snackbar showing on the activity, or null. */
    public static String snackbarText(Activity activity) {
        View text = activity.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_text);
        return text instanceof TextView && text.isShown() ? ((TextView) text).getText().toString() : null;
    }

    /** The text of the latest toast, or null when none was shown. */
    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** One screen as a person sees it: its name, texts, snackbar and latest toast. */
    public static String describe(Activity activity) {
        return "Screen: " + activity.getClass().getSimpleName()
                + "\n  texts: " + visibleTexts(activity)
                + "\n  snackbar: " + snackbarText(activity)
                + "\n  toast: " + latestToast();
    }
}
