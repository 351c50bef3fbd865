/*
 * Tests the visitor flows of an employee's home, signing in before each test and finding the
 * Activity tab's log fragment among the home's fragments. Each test works the log through its
 * search box, rows, date and time pickers and dialogs, or starts a screen from a header button. It
 * then checks the backend store's invitations, gate passes and alerts, the latest toast, and the
 * texts a screen shows. A screen that a tap starts is taken from AppHost as an intent and opened
 * explicitly, and its result is delivered to the caller by hand. pass moves the main looper's
 * clock, so that delayed posts run as well.
 */
package com.briteria.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.briteria.android.R;
import com.briteria.android.SplashActivity;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.user.ui.ActivityFragment;
import com.briteria.android.user.ui.GatePassActivity;
import com.briteria.android.user.ui.InviteActivity;
import com.briteria.android.user.ui.MyContactsActivity;
import com.briteria.android.user.ui.NotifyGuardActivity;
import com.briteria.android.user.ui.ShareInviteActivity;
import com.briteria.android.user.ui.ShowQRCodeActivity;
import com.briteria.android.user.ui.VisitorDetailsActivity;
import com.briteria.backend.BackendServer;
import com.briteria.host.AppHost;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * The visitors of an office user, from the Activity tab and the header buttons of UserActivity
 * (signed in as the employee 9876543211) against the backend replacement: the day's log,
 * cancelling, rescheduling and marking an invitation, inviting, a visitor's details, a gate pass,
 * the guard alert, the QR code, calling and the photo; then the error paths.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class VisitorsTest {

    private BackendServer backend;
    /**
     * The signed-in home; tests tap its header buttons (fabAdd, buttonSecurity, buttonQrCode) and
     * deliver started screens' results to it.
     */
    private UserActivity home;
    /**
     * The Activity tab's fragment. It holds the day's list, the search box, the date, the
     * frequent-visitor strip, and the fields that the reschedule and mark-wrong dialogs use.
     */
    private ActivityFragment log;

    @Before
    public void signIn() throws Exception {
        backend = AppHost.startBackend();
        AppHost.prepare();
        // Granted before sign-in, so later photo, contact and call taps find these permissions
        // already held and go on to start their intents.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        // The cast fails the test if signing in with this number and password opens any screen but
        // the home.
        home = (UserActivity) AppHost.signIn("9876543211", "secret1");
        // Keeps the last ActivityFragment among the home's fragments; the check below fails if
        // there is none.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ActivityFragment) {
                log = (ActivityFragment) fragment;
            }
        }
        assertNotNull(log);
        // The log must hold at least one row within 5000 ms; on failure the message describes the
        // home as it stands.
        assertTrue(AppHost.describe(home), AppHost.waitFor(() -> log.adapter.getItemCount() > 0, 5000));
    }

    /** Runs the main looper with its clock moving, so delayed posts (paging, refresh) run too. */
    private static void pass(long millis) {
        // idleFor moves the looper's clock forward by millis and runs every post due by then, so
        // paging and refresh work posted with a delay also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private JsonObject invitation(String visitorId) {
        // The first invitation with this visitor_id; tests read its status and visit times after
        // an action.
        return backend.store().find("invitations", "visitor_id", visitorId);
    }

    private static String string(JsonObject object, String key) {
        // null when the key is absent; any other value is read with getAsString.
        return object.get(key) == null ? null : object.get(key).getAsString();
    }

    /** The backend's invitations for the mobile number. */
    private List<JsonObject> invitationsOf(String mobile) {
        // Scans every invitation rather than using find, because inviting the same number again
        // adds another record; the re-invite test counts them.
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : backend.store().list("invitations")) {
            if (mobile.equals(string(element.getAsJsonObject(), "mobile_number"))) {
                found.add(element.getAsJsonObject());
            }
        }
        return found;
    }

    /** Whether the screen shows the text, after letting it lay out. */
    private static boolean shows(Activity activity, String text) {
        // pass(20) lets a pending layout run first; contains, not equals, so a text within a
        // longer label also counts.
        pass(20);
        for (String shown : AppHost.visibleTexts(activity)) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean toast(String text) {
        // Only the latest toast is compared, so an earlier toast with the same text does not
        // satisfy a later wait.
        return text.equals(AppHost.latestToast());
    }

    /** Searches the log for a name and returns its first row. */
    private View searchRow(String name) {
        log.searchView.setText(name);
        tap(log.buttonSearch);
        // Waits until the first item carries the searched name, so the list from before the search
        // cannot pass.
        assertTrue(AppHost.waitFor(() -> log.adapter.getItemCount() > 0
                && name.equals(log.adapter.getData().get(0).getVisitorName()), 5000));
        // Rows are bound at layout, so the 50 ms pass comes before the holder for position 0 is
        // asked for; null there would mean nothing is bound yet.
        pass(50);
        RecyclerView.ViewHolder holder = log.recyclerView.findViewHolderForAdapterPosition(0);
        assertNotNull(holder);
        return holder.itemView;
    }

    /** Taps a view a person can see. */
    private static void tap(View view) {
        // isShown needs the view and each ancestor to be visible and attached, so tapping a hidden
        // control fails the test instead of clicking it.
        assertTrue("not shown: " + view, view.isShown());
        view.performClick();
    }

    private static void tap(View row, int id) {
        tap(row.findViewById(id));
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void pickDate(LocalDate day) {
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        // DatePicker months count from 0 and LocalDate's from 1: March gives getMonthValue 3, and
        // updateDate gets 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // The positive button fires the picker's set listener; the 10 ms pass lets the screen fill
        // its field and show any picker it opens next.
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        pass(10);
    }

    private static void pickTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) latestDialog();
        // The hour is on a 24-hour clock: (18, 30) is half past six in the evening.
        picker.updateTime(hour, minute);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        pass(10);
    }

    /** Plays the camera app: saves a photo where the app asked and returns RESULT_OK. */
    private static void takePhoto(Activity activity) throws Exception {
        // The capture intent is the next one started after the tap that asked for a photo; the
        // wait is up to 2000 ms.
        Intent capture = AppHost.nextStarted(2000);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 120 by 160 JPEG at quality 90 is written at the path the app put in EXTRA_OUTPUT.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent; the app is to find the picture in the file it named.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        pass(100);
    }

    private static <T extends Activity> T openNext(Class<T> expected) throws Exception {
        // Waits up to 5000 ms, then checks the started class by name before opening it, so a wrong
        // screen fails here instead of at the cast.
        Intent next = AppHost.nextStarted(5000);
        assertNotNull("no screen started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return expected.cast(AppHost.open(next));
    }

    /**
     * Pulls the list down to refresh. The pull gesture ends in a spinner animation, which
     * Robolectric does not run to its end, so the listener the screen attached is called as the
     * animation's end would call it.
     */
    private static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // Reads SwipeRefreshLayout's private mListener by reflection; getDeclaredField throws
        // NoSuchFieldException if the library has no field by that name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // 200 ms of clock lets the reload request and the posts that follow it finish.
        pass(200);
    }

    @Test
    public void dayLogPagesRefreshesSearchesAndChangesDay() throws Exception {
        // The first page holds 20 rows; scrolling to the last, position 19, makes the list ask for
        // more, which arrives after the delayed posts that pass(500) runs.
        assertEquals(20, log.adapter.getItemCount());
        log.recyclerView.scrollToPosition(19);
        pass(500);
        assertTrue(AppHost.waitFor(() -> log.adapter.getItemCount() > 20, 5000));

        // A refresh loads from the first page again, so the count returns to exactly 20.
        pullToRefresh(log.swipeView);
        assertTrue(AppHost.waitFor(() -> log.adapter.getItemCount() == 20, 5000));

        searchRow("Kavita Rao");
        assertEquals(1, log.adapter.getItemCount());

        tap(log.textDate);
        // Picking the day before labels the date "Yesterday" and swaps in that day's visitors, so
        // Kavita Rao's row goes and Gopal Krishnan's shows.
        pickDate(LocalDate.now().minusDays(1));
        assertEquals("Yesterday", log.textDate.getText().toString());
        assertTrue(AppHost.waitFor(() -> shows(home, "Gopal Krishnan") && !shows(home, "Kavita Rao"), 5000));

        // The frequent visitors: the one invited most often first.
        assertTrue(shows(home, "Nisha"));
        // The strip's first child is tapped; its details screen must show that visitor's name.
        tap(log.frequentRecyclerView.getChildAt(0));
        VisitorDetailsActivity details = openNext(VisitorDetailsActivity.class);
        assertTrue(AppHost.waitFor(() -> "Nisha Verma".equals(details.textName.getText().toString()), 5000));
    }

    @Test
    public void aFingerOnTheFrequentVisitorStripOpensTheirDetails() throws Exception {
        // The log's first row, just under the strip, is then another visitor.
        searchRow("Kavita Rao");
        // The centre of the strip's first item in window coordinates is computed from
        // getLocationInWindow, width and height.
        View first = log.frequentRecyclerView.getChildAt(0);
        int[] at = new int[2];
        first.getLocationInWindow(at);
        float x = at[0] + first.getWidth() / 2f;
        float y = at[1] + first.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // A down and an up 50 ms later go through the window's own touch dispatch rather than
        // performClick, so the view under the finger decides which screen opens.
        home.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));

        VisitorDetailsActivity details = openNext(VisitorDetailsActivity.class);
        // The details screen must get the visitorId of the strip's first visitor, not that of the
        // log row under it.
        assertEquals(log.frequentVisitorList.get(0).getVisitorId(), details.getIntent().getStringExtra("visitorId"));
        String name = log.frequentVisitorList.get(0).getName();
        assertTrue(AppHost.waitFor(() -> name.equals(details.textName.getText().toString()), 5000));
    }

    @Test
    public void cancelAnInvitationWithAReason() {
        // The cancel control of Kavita Rao's row opens a dialog with a comment field and a confirm
        // text.
        tap(searchRow("Kavita Rao"), R.id.textViewCancel);
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.editTextComments)).setText("Host is travelling");
        tap(dialog.findViewById(R.id.textConfirm));

        assertTrue(AppHost.waitFor(() -> toast("Invitation cancelled"), 5000));
        // Cancelling sets status "cancelled" on invitation V-2005, and the row then shows the
        // reason given.
        assertEquals("cancelled", string(invitation("V-2005"), "status"));
        assertTrue(AppHost.waitFor(() -> shows(home, "Host is travelling"), 5000));
    }

    @Test
    public void rescheduleAnInvitation() {
        tap(searchRow("Manoj Pillai"), R.id.textViewReschedule);
        AlertDialog dialog = (AlertDialog) latestDialog();
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // Each date field opens a date picker and then a time picker, so the entry becomes
        // tomorrow 10:00 and the exit tomorrow 18:30.
        tap(log.editEntryDateTime);
        pickDate(tomorrow);
        pickTime(10, 0);
        tap(log.editExitDateTime);
        pickDate(tomorrow);
        pickTime(18, 30);
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        assertTrue(AppHost.waitFor(() -> toast("Invitation rescheduled"), 5000));
        // LocalDate prints as yyyy-MM-dd, so the stored value must start with that date, a space
        // and "10:00".
        assertTrue(string(invitation("V-2006"), "approx_visit_datetime").startsWith(tomorrow + " 10:00"));
        assertTrue(string(invitation("V-2006"), "approx_visit_end_datetime").startsWith(tomorrow + " 18:30"));
        // Moved to tomorrow, it leaves today's log.
        assertTrue(AppHost.waitFor(() -> log.adapter.getItemCount() == 0, 5000));
    }

    @Test
    public void markAWrongEntry() {
        // The revoke-access control of the row marks the entry as wrong with the message typed
        // into the log's field.
        tap(searchRow("Deepak Sharma"), R.id.textViewRevokeAccess);
        AlertDialog dialog = (AlertDialog) latestDialog();
        log.editTextMessage.setText("Not expected today");
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        assertTrue(AppHost.waitFor(() -> toast("Entry marked as wrong"), 5000));
        // The invitation V-2007 must end with status "entry_restricted", and the row must show the
        // message.
        assertEquals("entry_restricted", string(invitation("V-2007"), "status"));
        assertTrue(AppHost.waitFor(() -> shows(home, "Not expected today"), 5000));
    }

    @Test
    public void inviteAVisitorWithAContactAPhotoAndTheTimeThenShareTheCard() throws Exception {
        tap(home.fabAdd);
        Intent inviteIntent = AppHost.nextStarted(5000);
        InviteActivity invite = (InviteActivity) AppHost.open(inviteIntent);

        // A known number fills the form.
        invite.editMobileNumber.setText("9000000013");
        // A number the backend knows fills first name, last name and gender; the wait covers that
        // lookup.
        assertTrue(AppHost.waitFor(() -> "Rahul".equals(invite.editFirstName.getText().toString())
                && "Mehta".equals(invite.editLastName.getText().toString()), 5000));
        assertEquals("Male", invite.editGender.getText().toString());

        // A phone contact replaces the name and number.
        AppHost.setContacts("Zoya Fernandes", "+91 90000 00050");
        // The contacts screen lists the contact set on AppHost; tapping its first row sets that
        // screen's result.
        tap(invite.buttonContacts);
        Intent contactsIntent = AppHost.nextStarted(2000);
        MyContactsActivity contacts = (MyContactsActivity) AppHost.open(contactsIntent);
        assertTrue(AppHost.waitFor(() -> contacts.recyclerViewContacts.getChildCount() > 0, 5000));
        AppHost.tapRow(contacts.recyclerViewContacts, 0);
        // The contact screen's result code and intent are delivered to the form by hand, for the
        // same intent that started it.
        shadowOf(invite).receiveResult(contactsIntent, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        pass(100);
        assertEquals("Zoya", invite.editFirstName.getText().toString());
        // "+91 90000 00050" arrives as "9000000050", without the country code or spaces, and the
        // first name becomes "Zoya".
        assertEquals("9000000050", invite.editMobileNumber.getText().toString());
        // setText with filter false fills the gender field without filtering its suggestions.
        invite.editGender.setText("Female", false);
        invite.editEmailId.setText("zoya@example.org");

        // A photo from the camera.
        tap(invite.buttonPickImage);
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, 0, 0);
        // Item 0 of the chooser dialog is expected to start the camera, and takePhoto plays it.
        takePhoto(invite);

        // Tomorrow at 11:30.
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        tap(invite.editDate);
        pickDate(tomorrow);
        tap(invite.editTime);
        pickTime(11, 30);
        invite.editComingFrom.setText("Fernandes Studio");
        invite.editPurpose.setText("Official");
        tap(invite.buttonInvite);

        // The form finishes once the backend accepts the invitation; that record is found by the
        // contact's number.
        assertTrue(AppHost.waitFor(invite::isFinishing, 5000));
        JsonObject invited = invitationsOf("9000000050").get(0);
        assertEquals("Zoya Fernandes", string(invited, "name"));
        assertTrue(string(invited, "approx_visit_datetime").startsWith(tomorrow + " 11:30"));
        // The stored record must have the full name, the visit time tomorrow at 11:30 and a
        // non-empty photo.
        assertFalse(string(invited, "photo").isEmpty());

        // The log screen gets the result and opens the card to share.
        shadowOf(home).receiveResult(inviteIntent, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
        // The form's result, delivered to the home, must open the share screen with the visitor's
        // name and a QR bitmap.
        ShareInviteActivity share = openNext(ShareInviteActivity.class);
        assertTrue(shows(share, "Entry created for\nZoya Fernandes"));
        assertNotNull(((BitmapDrawable) share.imageQRCode.getDrawable()).getBitmap());

        // The visitor's details, as the log row of that day opens them, show the photo from the server.
        VisitorDetailsActivity details = (VisitorDetailsActivity) AppHost.open(new Intent(home, VisitorDetailsActivity.class)
                .putExtra("visitorId", string(invited, "visitor_id")).putExtra("visitorType", "invited_visitor")
                .putExtra("date", string(invited, "approx_visit_datetime")).putExtra("from", "log"));
        // Picasso hands its batch on after a delay of the clock; the photo fills the view, where
        // the placeholder would keep its own size.
        assertTrue(AppHost.waitFor(() -> {
            // Each poll moves the clock 50 ms, so Picasso's delayed batch runs; the loaded bitmap
            // matches the view's width, where the placeholder would not.
            pass(50);
            return ((BitmapDrawable) details.imageVisitor.getDrawable()).getBitmap().getWidth() == details.imageVisitor.getWidth();
        }, 5000));
    }

    @Test
    public void visitorDetailsWithMembersAndPassesShareTheQrCodeAndReInvite() throws Exception {
        // An expected visitor: the QR code to share.
        tap(searchRow("Priya Nair"));
        // An expected visitor's details show a share button labelled share_qr_code once loaded.
        VisitorDetailsActivity expected = openNext(VisitorDetailsActivity.class);
        assertTrue(AppHost.waitFor(() -> expected.buttonShareInvite.getVisibility() == View.VISIBLE, 5000));
        assertEquals(expected.getString(R.string.share_qr_code), expected.buttonShareInvite.getText().toString());
        tap(expected.buttonShareInvite);
        Intent chooser = AppHost.nextStarted(2000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the shared intent, whose text must start with the invitation greeting
        // naming the visitor.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("Dear Priya Nair, you have been invited to"));

        // A visit that has ended: its members, gate pass and a new invitation.
        tap(searchRow("Nisha Verma"));
        // This intent is kept, because the invite's result is later delivered to the home under
        // it.
        Intent detailsIntent = AppHost.nextStarted(2000);
        VisitorDetailsActivity details = (VisitorDetailsActivity) AppHost.open(detailsIntent);
        // A finished visit's details list its members and the gate pass description, and the
        // button reads re_invite_text.
        assertTrue(AppHost.waitFor(() -> shows(details, "Asha Verma") && shows(details, "Laptop returned to vendor"), 5000));
        assertTrue(shows(details, "Rohan Verma"));
        assertEquals(details.getString(R.string.re_invite_text), details.buttonShareInvite.getText().toString());
        int before = invitationsOf("9000000011").size();
        tap(details.buttonShareInvite);
        // Re-invite opens the invite form filled with the visitor's first name and number;
        // submitting must add one more record for that number.
        InviteActivity invite = openNext(InviteActivity.class);
        assertEquals("Nisha", invite.editFirstName.getText().toString());
        assertEquals("9000000011", invite.editMobileNumber.getText().toString());
        tap(invite.buttonInvite);
        assertTrue(AppHost.waitFor(invite::isFinishing, 5000));
        assertEquals(before + 1, invitationsOf("9000000011").size());

        // The invite's result goes on to the log screen (FLAG_ACTIVITY_FORWARD_RESULT).
        shadowOf(home).receiveResult(detailsIntent, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
        // The home, given the invite's result under the details intent, opens the share screen for
        // that visitor.
        ShareInviteActivity share = openNext(ShareInviteActivity.class);
        assertTrue(shows(share, "Entry created for\nNisha Verma"));
    }

    @Test
    public void gatePassWithAPhotoFromALogRow() throws Exception {
        // The gate-pass control of Rahul Mehta's row opens the gate-pass screen for that visitor.
        tap(searchRow("Rahul Mehta"), R.id.textViewGatePass);
        GatePassActivity gatePass = openNext(GatePassActivity.class);
        tap(gatePass.editTextCategory);
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, 1, 1);
        // Item 1 of the category list is "Material".
        assertEquals("Material", gatePass.editTextCategory.getText().toString());
        gatePass.editTextDetails.setText("Two cartons of brochures");
        tap(gatePass.imageViewGatePass);
        takePhoto(gatePass);
        tap(gatePass.buttonSubmit);

        assertTrue(AppHost.waitFor(() -> toast("Gate pass created"), 5000));
        // The screen is finishing once the toast shows.
        assertTrue(gatePass.isFinishing());
        JsonObject pass = null;
        // Finds the pass by its description; if more than one matches, the last one in store order
        // is kept.
        for (JsonElement element : backend.store().list("gate_passes")) {
            if ("Two cartons of brochures".equals(string(element.getAsJsonObject(), "description"))) {
                pass = element.getAsJsonObject();
            }
        }
        assertNotNull(pass);
        assertEquals("V-2003", string(pass, "visitor_id"));
        // A pass made from a log row must carry visitor V-2003, type "out" and a non-empty image.
        assertEquals("out", string(pass, "pass_type"));
        assertFalse(string(pass, "image_base64").isEmpty());
    }

    @Test
    public void alertTheGuardWithAnAlarmAndAMessage() throws Exception {
        tap(home.buttonSecurity);
        NotifyGuardActivity alarm = openNext(NotifyGuardActivity.class);
        // fireView picks a fire alarm; a message and a photo are added before it is sent.
        tap(alarm.fireView);
        alarm.editTextMessage.setText("Smoke near the pantry");
        tap(alarm.imageSecurity);
        takePhoto(alarm);
        tap(alarm.textSubmit);
        assertTrue(AppHost.waitFor(() -> toast("The guard has been alerted"), 5000));

        tap(home.buttonSecurity);
        NotifyGuardActivity message = openNext(NotifyGuardActivity.class);
        // textNormal picks a plain message with no photo.
        tap(message.textNormal);
        message.editTextMessage.setText("Courier will leave a parcel at the desk");
        tap(message.textSubmit);
        assertTrue(AppHost.waitFor(() -> toast("Message sent to the guard"), 5000));

        List<JsonElement> alerts = new ArrayList<>();
        backend.store().list("alerts").forEach(alerts::add);
        // The last two alerts in store order are the two sent here: fire first, then the message.
        JsonObject fire = alerts.get(alerts.size() - 2).getAsJsonObject();
        JsonObject note = alerts.get(alerts.size() - 1).getAsJsonObject();
        assertEquals("fire", string(fire, "alert_type"));
        assertEquals("Smoke near the pantry", string(fire, "message"));
        assertFalse(string(fire, "image_base64").isEmpty());
        assertEquals("message", string(note, "alert_type"));
        // The message must carry the name of the signed-in user, read from the store.
        assertEquals(string(backend.store().find("users", "mobile_number", "9876543211"), "name"), string(note, "name"));
    }

    @Test
    public void showMyQrCodeFromHomeAndFromTheOfflineStart() throws Exception {
        tap(home.buttonQrCode);
        ShowQRCodeActivity qr = openNext(ShowQRCodeActivity.class);
        // The QR screen gets the user's mobile number as its qrCode extra and shows an image.
        assertEquals("9876543211", qr.getIntent().getStringExtra("qrCode"));
        assertNotNull(((ImageView) qr.findViewById(R.id.imageQRCode)).getDrawable());

        AppHost.setOnline(false);
        // Offline, the splash screen shows its QR button, which opens the same screen with the
        // same number.
        SplashActivity splash = AppHost.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(View.VISIBLE, splash.buttonQrCode.getVisibility());
        tap(splash.buttonQrCode);
        ShowQRCodeActivity offline = openNext(ShowQRCodeActivity.class);
        assertEquals("9876543211", offline.getIntent().getStringExtra("qrCode"));
        // The connection is set back on before the test ends.
        AppHost.setOnline(true);
    }

    @Test
    public void callAVisitorAndSeeThePhotoLarge() {
        View row = searchRow("Sameer Khan");
        tap(row, R.id.imageViewCall);
        Intent dial = AppHost.nextStarted(2000);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call control starts ACTION_DIAL for the visitor's number as a tel: URI.
        assertEquals("tel:9000000014", dial.getDataString());

        ImageView small = row.findViewById(R.id.imageViewVL);
        tap(small);
        Dialog photo = latestDialog();
        assertTrue(photo.isShowing());
        ImageView large = (ImageView) ((ViewGroup) photo.findViewById(android.R.id.content)).getChildAt(0);
        // assertSame checks that the large dialog shows the very bitmap object of the row's small
        // image.
        assertSame(((BitmapDrawable) small.getDrawable()).getBitmap(), ((BitmapDrawable) large.getDrawable()).getBitmap());
    }

    @Test
    public void rescheduleRefusesAnExitBeforeTheEntry() {
        // The entry time is read before the attempt, so an unchanged value afterwards shows
        // nothing was sent.
        String before = string(invitation("V-2011"), "approx_visit_datetime");
        tap(searchRow("Anil Gupta"), R.id.textViewReschedule);
        AlertDialog dialog = (AlertDialog) latestDialog();
        tap(log.editEntryDateTime);
        pickDate(LocalDate.now().plusDays(1));
        pickTime(10, 0);
        // Only the entry is moved to tomorrow and the exit is left as it was; the positive tap
        // must show the toast and keep the dialog open.
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        assertTrue(toast("Stay until time should grater then entry time"));
        assertTrue(dialog.isShowing());
        // After 300 ms the stored entry time must still equal the value read before.
        AppHost.idle(300);
        assertEquals(before, string(invitation("V-2011"), "approx_visit_datetime"));
    }

    @Test
    public void inviteRefusesAnInvalidMobileNumber() throws Exception {
        int invitations = backend.store().list("invitations").size();
        tap(home.fabAdd);
        InviteActivity invite = openNext(InviteActivity.class);
        // The five-digit number is refused: the error is set on the field during the tap, and
        // after 300 ms the form is still open with no new invitation.
        invite.editMobileNumber.setText("98765");
        invite.editFirstName.setText("Short");
        invite.editLastName.setText("Number");
        invite.editGender.setText("Male", false);
        tap(invite.buttonInvite);

        assertEquals("Please enter valid mobile number", invite.editMobileNumber.getError().toString());
        AppHost.idle(300);
        assertFalse(invite.isFinishing());
        assertEquals(invitations, backend.store().list("invitations").size());
    }

    @Test
    public void offlineCancelOffersRetryWhichReopensTheDialog() {
        // The row is found while online; the connection is then cut before the cancel is
        // confirmed.
        View row = searchRow("Vikram Das");
        AppHost.setOnline(false);
        tap(row, R.id.textViewCancel);
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.editTextComments)).setText("No network");
        tap(dialog.findViewById(R.id.textConfirm));
        pass(500);
        // After 500 ms the home shows a "No internet connection" snackbar and the log's
        // no-internet view.
        assertEquals("No internet connection", AppHost.snackbarText(home));
        assertEquals(View.VISIBLE, log.noInternetView.getVisibility());

        AppHost.setOnline(true);
        // Back online, tapping the snackbar's action shows the log again and opens a new cancel
        // dialog with its comment field.
        tap(home.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action));
        assertEquals(View.VISIBLE, log.rootView.getVisibility());
        Dialog again = latestDialog();
        assertTrue(again != dialog && again.isShowing());
        assertNotNull(again.findViewById(R.id.editTextComments));
    }

    @Test
    public void aStaleSessionLogsOut() throws Exception {
        JsonObject user = backend.store().find("users", "mobile_number", "9876543211");
        String token = string(user, "auth_token");
        // The stored token no longer matches the one the app holds, so the next request is
        // answered as a stale session.
        user.addProperty("auth_token", "token-signed-in-elsewhere");
        try {
            // The search is used only to make a request; the app must then start the splash screen
            // and clear its stored user id.
            tap(log.buttonSearch);
            Intent next = AppHost.nextStarted(5000);
            assertNotNull(next);
            assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
            assertNull(LocalData.getUserId(AppHost.app()));
        } finally {
            // Restored in finally, so the stored user keeps its token even when an assertion
            // fails.
            user.addProperty("auth_token", token);
        }
    }
}
