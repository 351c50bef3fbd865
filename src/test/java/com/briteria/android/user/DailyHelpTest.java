/*
 * Drives the daily-help and local-services screens through their real views, then checks what the
 * screens show and what the backend's store holds. Each test gets a backend in setUp and signs in
 * through UserScreens. It reaches each screen by tapping and polls with AppHost.waitFor, because
 * replies arrive asynchronously. The provider and slots helpers read the store directly to confirm
 * writes, and tests also edit store objects directly to make changes outside the app. The private
 * helpers at the end act as a finger would: they drag the refresh spinner, pick from chooser
 * dialogs and feed a gallery picture back to the provider form.
 */
package com.briteria.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.briteria.android.R;
import com.briteria.android.user.ui.AddServiceProviderActivity;
import com.briteria.android.user.ui.AttendanceActivity;
import com.briteria.android.user.ui.LocalServicesActivity;
import com.briteria.android.user.ui.MyDailyHelpFragment;
import com.briteria.android.user.ui.ServiceDetailsActivity;
import com.briteria.android.user.ui.ServiceProvidersActivity;
import com.briteria.backend.BackendServer;
import com.briteria.backend.Store;
import com.briteria.host.AppHost;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Daily help, registering and editing service providers, a provider's attendance and the local
 * services directory, from the signed-in home (UserActivity) against the backend replacement.
 * A tall screen lets every row of the lists show at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DailyHelpTest {

    /**
     * Set before every test. Every assertion on stored rows goes through this handle.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // A new backend is started before every test, so each test works against its own backend
        // handle rather than one left by an earlier test.
        backend = AppHost.startBackend();
        AppHost.prepare();
    }

    /**
     * Looks a provider row up by id in the live store. The delete checks rely on it giving null
     * once the row is gone.
     */
    private JsonObject provider(String serviceProviderId) {
        return backend.store().find("service_providers", "service_provider_id", serviceProviderId);
    }

    /** Signs in as the admin and opens Community, then its My Daily Help section. */
    private MyDailyHelpFragment openDailyHelp() throws Exception {
        // User 103 is the account that sees the provider rows and their edit and delete actions.
        // Section index 1 is the Community tab, where the named tile is tapped.
        UserActivity home = UserScreens.signIn(backend, "103");
        UserScreens.openSection(home, 1, "My Daily Help");
        MyDailyHelpFragment fragment = (MyDailyHelpFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertNotNull(fragment);
        // The list fills after an asynchronous fetch. Waiting for at least one child lets callers
        // look rows up straight away, and the test fails here if nothing loads within five
        // seconds.
        assertTrue(AppHost.waitFor(() -> fragment.recycleViewDV.getChildCount() > 0, 5000));
        return fragment;
    }

    @Test
    public void myDailyHelpRowsEnableNotifyCallRemoveAndRefresh() throws Exception {
        MyDailyHelpFragment fragment = openDailyHelp();
        // Provider SP-602 starts disabled in the seed data, so its toggle first offers Enable.
        View mohan = UserScreens.row(fragment.recycleViewDV, "Mohan Electric");
        assertEquals("Enable", UserScreens.text(mohan, R.id.textEnableDisable));

        mohan.findViewById(R.id.textEnableDisable).performClick();
        // The tap writes status 1 to the store before the row is redrawn. The label wait after it
        // is not asserted and only gives the redraw time before the toast is checked.
        assertTrue(AppHost.waitFor(() -> "1".equals(Store.string(provider("SP-602"), "status")), 5000));
        AppHost.waitFor(() -> "Disable".equals(UserScreens.text(UserScreens.row(fragment.recycleViewDV, "Mohan Electric"), R.id.textEnableDisable)), 5000);
        assertEquals("Service provider enabled", AppHost.latestToast());

        // The row is looked up again after every change, because the adapter can rebind and an
        // older view reference would then point at a recycled row.
        UserScreens.row(fragment.recycleViewDV, "Mohan Electric").findViewById(R.id.imageViewNotification).performClick();
        assertTrue(AppHost.waitFor(() -> "1".equals(Store.string(provider("SP-602"), "notification_active")), 5000));

        // The permission is granted before the tap, so the tap yields the ACTION_DIAL intent with
        // the provider's number.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        UserScreens.row(fragment.recycleViewDV, "Mohan Electric").findViewById(R.id.imageViewCall).performClick();
        Intent dial = AppHost.nextStarted(1000);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9000000602", dial.getDataString());

        // Delete asks for confirmation first. After the positive button, the test waits for the
        // store row to vanish and then for the list row.
        UserScreens.row(fragment.recycleViewDV, "Mohan Electric").findViewById(R.id.textDelete).performClick();
        UserScreens.clickButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppHost.waitFor(() -> provider("SP-602") == null, 5000));
        assertTrue(AppHost.waitFor(() -> UserScreens.row(fragment.recycleViewDV, "Mohan Electric") == null, 5000));

        // A change made elsewhere shows after a pull to refresh, which stops spinning.
        provider("SP-601").addProperty("responsible_person", "102");
        // Editing the stored JsonObject changes what the backend serves without any request from
        // the app, so only a fresh fetch can show the new responsible person.
        pullToRefresh(fragment);
        assertFalse(fragment.swipeView.isRefreshing());
        // The expected row text is built from user 102's stored name rather than written out.
        String person = "Responsible person: " + Store.string(UserScreens.user(backend, "102"), "name");
        assertTrue(AppHost.waitFor(() -> UserScreens.row(fragment.recycleViewDV, person) != null, 5000));
    }

    @Test
    public void rowsOpenTheEditFormAndTheAttendanceOfTheirProvider() throws Exception {
        MyDailyHelpFragment fragment = openDailyHelp();
        // Only the started intent is checked here. It targets AttendanceActivity and carries the
        // provider's id and name as extras; the screen itself is not opened.
        UserScreens.row(fragment.recycleViewDV, "Sunita Cleaner").findViewById(R.id.textAttendance).performClick();
        Intent attendance = AppHost.nextStarted(1000);
        assertEquals(AttendanceActivity.class.getName(), attendance.getComponent().getClassName());
        assertEquals("SP-601", attendance.getStringExtra("providerId"));
        assertEquals("Sunita Cleaner", attendance.getStringExtra("providerName"));

        UserScreens.row(fragment.recycleViewDV, "Sunita Cleaner").findViewById(R.id.textEdit).performClick();
        // AppHost.open turns the started intent into a live activity, so its fields can be read
        // and filled.
        AddServiceProviderActivity form = (AddServiceProviderActivity) AppHost.open(AppHost.nextStarted(1000));
        assertEquals("Sunita Cleaner", form.editTextName.getText().toString());
        // The form shows the stored start date as dd-MMM-yyyy. After submit, the store still reads
        // 2024-01-15 09:00:00 and the image URL is unchanged, so editing one field leaves the
        // others as loaded.
        assertEquals("15-Jan-2024", form.editStartTime.getText().toString());
        form.editCompanyAddress.setText("9 New Lane, Sample City");
        form.buttonSubmit.performClick();

        // The form finishes only once the backend accepts the edit. Waiting on isFinishing ties
        // the test to that reply rather than to a fixed delay.
        assertTrue(AppHost.waitFor(form::isFinishing, 5000));
        JsonObject sunita = provider("SP-601");
        assertEquals("9 New Lane, Sample City", Store.string(sunita, "company_address"));
        assertEquals("2024-01-15 09:00:00", Store.string(sunita, "contract_start_date"));
        assertEquals("https://assets.example.com/providers/SP-601.jpg", Store.string(sunita, "image_path"));
    }

    @Test
    public void registerAProviderWithPhotoNocAndContractDates() throws Exception {
        MyDailyHelpFragment fragment = openDailyHelp();
        UserActivity home = (UserActivity) fragment.getActivity();
        // The intent is kept so that the form's result can be handed back to the home at the end,
        // which is what makes the list reload.
        home.fabAdd.performClick();
        Intent open = AppHost.nextStarted(1000);
        AddServiceProviderActivity form = (AddServiceProviderActivity) AppHost.open(open);
        // Storage permissions are granted before either picture button is tapped, so the gallery
        // path opens.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        pickFromGallery(form, form.buttonPickImage);
        form.editGender.setText("Female");
        form.editTextName.setText("Priya Cook");
        form.editTextNumber.setText("9000000650");
        form.editEmail.setText("priya@example.com");
        // The reporting person is chosen by the signed-in user's stored name. The store later
        // holds responsible_person 103, the id behind that name.
        choose(form.editReportingPerson, Store.string(UserScreens.user(backend, "103"), "name"));
        choose(form.editServiceType, "Housekeeping");
        // Choosing Employer NOC is stored as noc_doc_type 2, as asserted after submit.
        choose(form.editDocType, "Employer NOC");
        pickFromGallery(form, form.buttonPickDoc);
        // Tapping the end-date field opens a DatePickerDialog. A date one year ahead stays in the
        // future whatever day the test runs, and only its year is asserted.
        form.editEndTime.performClick();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the picker's callback write the chosen date into the field before the
        // remaining fields are typed.
        AppHost.idle();
        form.editCompanyName.setText("Taste Kitchens");
        form.editCompanyAddress.setText("5 Demo Street, Sample City");
        form.editManagerName.setText("Kavya Lead");
        form.editManagerNumber.setText("9000000750");
        form.buttonSubmit.performClick();

        // AppHost.describe(form) is the failure message, so a form that refuses to submit reports
        // its state.
        assertTrue(AppHost.describe(form), AppHost.waitFor(form::isFinishing, 5000));
        // The new row is found by mobile number, because the backend assigns the provider id.
        JsonObject priya = backend.store().find("service_providers", "mobile_number", "9000000650");
        assertEquals("Priya Cook", Store.string(priya, "name"));
        assertEquals("103", Store.string(priya, "responsible_person"));
        assertEquals("2", Store.string(priya, "noc_doc_type"));
        assertTrue(Store.string(priya, "contract_end_date").startsWith(String.valueOf(end.get(Calendar.YEAR))));
        // A non-empty image_path shows the picked picture was sent with the submission and saved.
        assertFalse(Store.string(priya, "image_path").isEmpty());

        // Robolectric does not deliver activity results by itself. Handing RESULT_OK to the home
        // is what makes My Daily Help reload and show the new row.
        shadowOf(home).receiveResult(open, Activity.RESULT_OK, new Intent());
        assertTrue(AppHost.waitFor(() -> UserScreens.row(fragment.recycleViewDV, "Priya Cook") != null, 5000));
    }

    @Test
    public void attendanceMonthFromTheMenuPreviousNextAndADay() throws Exception {
        MyDailyHelpFragment fragment = openDailyHelp();
        UserScreens.row(fragment.recycleViewDV, "Sunita Cleaner").findViewById(R.id.textAttendance).performClick();
        AttendanceActivity attendance = (AttendanceActivity) AppHost.open(AppHost.nextStarted(1000));
        assertEquals("Sunita Cleaner Attendance", attendance.getSupportActionBar().getTitle().toString());

        // The calendar menu item opens a month picker. Its positive button applies the choice, and
        // idle runs the callback before the counters are polled.
        shadowOf(attendance).clickMenuItem(R.id.menu_calendar);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, Calendar.MARCH, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // The present count of 3 days for March 2024 comes from the seeded attendance rows.
        assertTrue(AppHost.waitFor(() -> attendance.textViewPresent.getText().toString().equals("Present - 3 days"), 5000));
        assertEquals("March 2024", attendance.textViewMonth.getText().toString());

        // 1 March 2024 is a Friday: the 5th is the tenth cell.
        ((View) UserScreens.find(attendance.recycleViewAttendance, "5").getParent()).performClick();
        // The day is found by its number text, and the text's parent cell is clicked, because the
        // cell is what takes the tap. The labels then show 5 March's entry time and status.
        assertTrue(AppHost.waitFor(() -> attendance.textSelectedDay.getText().toString().equals("05 March 2024"), 5000));
        // The entry-time label keeps a trailing space, so the expected text includes it.
        assertEquals("08:58 AM ", attendance.textIn.getText().toString());
        assertEquals("Present", attendance.textSelectedDayStatus.getText().toString());

        // Previous and next each move one month. February's different count shows the counter was
        // fetched again for that month, not just relabelled.
        attendance.buttonPrevious.performClick();
        assertTrue(AppHost.waitFor(() -> attendance.textViewMonth.getText().toString().equals("February 2024"), 5000));
        assertEquals("Present - 1 days", attendance.textViewPresent.getText().toString());
        attendance.buttonNext.performClick();
        assertTrue(AppHost.waitFor(() -> attendance.textViewMonth.getText().toString().equals("March 2024"), 5000));
    }

    @Test
    public void localServicesProvidersAndAProvidersDetails() throws Exception {
        // User 102 signs in here rather than 103, and a provider tap opens ServiceDetailsActivity
        // with slot booking. For user 103 the same tap opens the edit form instead.
        UserActivity home = UserScreens.signIn(backend, "102");
        LocalServicesActivity services = openLocalServices(home);
        assertTrue(AppHost.waitFor(() -> UserScreens.row(services.recycleViewLS, "Housekeeping") != null, 5000));
        UserScreens.row(services.recycleViewLS, "Housekeeping").performClick();
        ServiceProvidersActivity providers = (ServiceProvidersActivity) AppHost.open(AppHost.nextStarted(1000));
        assertTrue(AppHost.waitFor(() -> UserScreens.row(providers.recycleViewServiceList, "Lakshmi Helper") != null, 5000));
        assertNotNull(UserScreens.row(providers.recycleViewServiceList, "Sunita Cleaner"));
        UserScreens.row(providers.recycleViewServiceList, "Lakshmi Helper").performClick();
        ServiceDetailsActivity details = (ServiceDetailsActivity) AppHost.open(AppHost.nextStarted(1000));
        assertTrue(AppHost.waitFor(() -> "Lakshmi Helper (Female)".equals(details.textViewServiceName.getText().toString()), 5000));
        // The button reads Add while this user has no slot with the provider. It becomes Add
        // Another Slot after a save and returns to Add after removal.
        assertEquals("Add", details.buttonAdd.getText().toString());

        // a time slot for this office, from tomorrow: the date, then the entry time
        details.buttonAdd.performClick();
        // The slot dialog is kept before the pickers open, because getLatestDialog then returns
        // the pickers rather than it.
        Dialog slot = ShadowDialog.getLatestDialog();
        // Confirming the date picker opens the time picker. That is why the TimePickerDialog is
        // fetched only after idle.
        details.textViewDate.performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
        day.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        slot.findViewById(R.id.textViewApply).performClick();
        assertTrue(AppHost.waitFor(() -> "Add Another Slot".equals(details.buttonAdd.getText().toString()), 5000));
        // The store is read directly, with BT-1001 as the office. Exactly one slot must start
        // tomorrow at 10:00, matched as a prefix so any trailing seconds do not matter.
        List<String> added = slots("SP-603", "BT-1001");
        assertEquals(1, added.size());
        assertTrue(added.get(0).startsWith(new SimpleDateFormat("yyyy-MM-dd 10:00", Locale.US).format(tomorrow.getTime())));

        // rate
        details.textViewRate.performClick();
        // The rating dialog's own textViewRate submits. Afterwards the screen's rate link is
        // hidden and its count text reads (2).
        Dialog rate = ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.rateService)).setRating(4f);
        ((EditText) rate.findViewById(R.id.editTextComments)).setText("Quick and tidy");
        rate.findViewById(R.id.textViewRate).performClick();
        assertTrue(AppHost.waitFor(() -> details.textViewRate.getVisibility() == View.GONE, 5000));
        assertEquals("(2)", details.textViewRateCount.getText().toString());

        // attendance and call
        details.textViewAttendance.performClick();
        // From the details screen, attendance starts an intent with the same extras as from My
        // Daily Help: providerId and providerName.
        Intent attendance = AppHost.nextStarted(1000);
        assertEquals("SP-603", attendance.getStringExtra("providerId"));
        assertEquals("Lakshmi Helper", attendance.getStringExtra("providerName"));
        // Granted before the call tap so that the tap yields the dial intent for the provider's
        // number.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.textViewCall.performClick();
        assertEquals("tel:9000000603", AppHost.nextStarted(1000).getDataString());

        // remove the slot
        details.buttonRemove.performClick();
        // Removing takes a reason: the reason list's item at index 1 is chosen and a comment is
        // typed before textViewRemove confirms.
        details.textViewReason.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        details.editTextComment.setText("Moved to another office");
        details.textViewRemove.performClick();
        // Success is checked first in the store and then in the button label returning to Add.
        assertTrue(AppHost.waitFor(() -> slots("SP-603", "BT-1001").isEmpty(), 5000));
        assertTrue(AppHost.waitFor(() -> "Add".equals(details.buttonAdd.getText().toString()), 5000));
    }

    @Test
    public void adminFiltersProvidersByTimeAndEditsOne() throws Exception {
        UserActivity home = UserScreens.signIn(backend, "103");
        LocalServicesActivity services = openLocalServices(home);
        assertTrue(AppHost.waitFor(() -> UserScreens.row(services.recycleViewLS, "Housekeeping") != null, 5000));
        UserScreens.row(services.recycleViewLS, "Housekeeping").performClick();
        ServiceProvidersActivity providers = (ServiceProvidersActivity) AppHost.open(AppHost.nextStarted(1000));
        assertTrue(AppHost.waitFor(() -> UserScreens.row(providers.recycleViewServiceList, "Sunita Cleaner") != null, 5000));

        // Sunita works 09:00 to 11:00: she is not free from 09:30 to 10:30.
        shadowOf(providers).clickMenuItem(R.id.menu_filter);
        // The filter dialog is kept because the time picker opens over it. Only the start time
        // 09:30 is set before the filter's apply button is tapped.
        Dialog filter = ShadowDialog.getLatestDialog();
        providers.textViewStartTime.performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        filter.findViewById(R.id.textViewApply).performClick();
        // The provider whose hours overlap disappears while the other stays. This shows the filter
        // acts on working hours rather than emptying the list.
        assertTrue(AppHost.waitFor(() -> UserScreens.row(providers.recycleViewServiceList, "Sunita Cleaner") == null, 5000));
        assertNotNull(UserScreens.row(providers.recycleViewServiceList, "Lakshmi Helper"));

        // For user 103 a provider tap opens AddServiceProviderActivity titled Edit Profile, with
        // the provider's name, number and service type filled in.
        UserScreens.row(providers.recycleViewServiceList, "Lakshmi Helper").performClick();
        AddServiceProviderActivity form = (AddServiceProviderActivity) AppHost.open(AppHost.nextStarted(1000));
        assertEquals("Edit Profile", form.getSupportActionBar().getTitle().toString());
        assertEquals("Lakshmi Helper", form.editTextName.getText().toString());
        assertEquals("9000000603", form.editTextNumber.getText().toString());
        assertEquals("Housekeeping", form.editServiceType.getText().toString());
    }

    @Test
    public void providerFormRefusesAnInvalidMobileNumberOrEmail() throws Exception {
        MyDailyHelpFragment fragment = openDailyHelp();
        ((UserActivity) fragment.getActivity()).fabAdd.performClick();
        AddServiceProviderActivity form = (AddServiceProviderActivity) AppHost.open(AppHost.nextStarted(1000));
        // The provider count is taken before any submit, so the end of the test can show that no
        // row was created.
        int providers = backend.store().list("service_providers").size();
        form.editGender.setText("Male");
        form.editTextName.setText("Raj Gardener");
        // A five-digit number fails the mobile check. The error is on the field straight after the
        // click, with no wait for a server reply.
        form.editTextNumber.setText("90000");
        form.buttonSubmit.performClick();
        assertEquals("Please enter valid mobile number", form.editTextNumber.getError().toString());

        form.editTextNumber.setText("9000000660");
        // With the number now valid, the email check comes next, and this address is refused.
        form.editEmail.setText("raj@example");
        form.buttonSubmit.performClick();
        assertEquals("Please enter valid email id", form.editEmail.getError().toString());
        // A short idle gives any late submission time to finish the form or add a row before both
        // are checked.
        AppHost.idle(200);
        assertFalse(form.isFinishing());
        assertEquals(providers, backend.store().list("service_providers").size());
    }

    @Test
    public void aFailedRemoveKeepsTheRowAndClosesTheProgress() throws Exception {
        MyDailyHelpFragment fragment = openDailyHelp();
        // The backend address comes from this system property. The saved value is restored in
        // finally, so later tests reach the real backend again.
        String server = System.getProperty("briteria.backend");
        UserScreens.row(fragment.recycleViewDV, "Sunita Cleaner").findViewById(R.id.textDelete).performClick();
        // The list has already loaded, and the delete request now goes to port 1 on localhost,
        // where the connection is expected to be refused. The app reports this as No internet
        // connection.
        System.setProperty("briteria.backend", "http://127.0.0.1:1");
        try {
            UserScreens.clickButton(DialogInterface.BUTTON_POSITIVE);
            assertTrue(AppHost.waitFor(() -> "No internet connection".equals(AppHost.snackbarText(fragment.getActivity())), 5000));
        } finally {
            System.setProperty("briteria.backend", server);
        }
        // After the failure, the progress dialog reference is cleared, the list still starts with
        // the same provider and the store row is untouched.
        assertNull(fragment.helperMethod.progressDialog);
        assertEquals("Sunita Cleaner", fragment.servicesList.get(0).getServiceProviderName());
        assertNotNull(provider("SP-601"));
    }

    /**
     * The Local services tile starts LocalServicesActivity rather than swapping a fragment, so the
     * started intent is opened as an activity.
     */
    private LocalServicesActivity openLocalServices(UserActivity home) throws Exception {
        UserScreens.openSection(home, 1, "Local services");
        return (LocalServicesActivity) AppHost.open(AppHost.nextStarted(1000));
    }

    /** The start times of the provider's slots at the office, as the backend holds them. */
    private List<String> slots(String providerId, String flatId) {
        List<String> starts = new ArrayList<>();
        for (JsonElement slot : backend.store().list("service_slots")) {
            // Both the provider and the office must match; slots this provider holds at other
            // offices are skipped.
            if (providerId.equals(Store.string(slot.getAsJsonObject(), "service_provider_id"))
                    && flatId.equals(Store.string(slot.getAsJsonObject(), "flat_id"))) {
                starts.add(Store.string(slot.getAsJsonObject(), "from_time"));
            }
        }
        return starts;
    }

    // ---- helpers: the views a person sees and taps ----

    /**
     * Pulls the list down as a finger would. Robolectric draws no frames, so the spinner's
     * animation never ends to call the refresh listener: the listener that the fragment
     * registered is then called as that end would.
     */
    private static void pullToRefresh(MyDailyHelpFragment fragment) throws Exception {
        View view = fragment.swipeView;
        // Drags down the middle of the list: DOWN at y 10, ten MOVE events 60 px apart reaching y
        // 610, then UP. That is far enough that the layout reports refreshing after idle, as
        // asserted.
        float x = view.getWidth() / 2f;
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, MotionEvent.ACTION_MOVE, x, 10 + step * 60, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 120, MotionEvent.ACTION_UP, x, 610, 0));
        AppHost.idle();
        assertTrue(fragment.swipeView.isRefreshing());
        // Reading the private mListener field depends on SwipeRefreshLayout's internals. If the
        // library renamed that field, this line would throw NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(fragment.swipeView)).onRefresh();
        AppHost.idle();
    }

    /** Taps a chooser field, waits for its list and picks the entry with this text. */
    private static void choose(View field, String entry) {
        field.performClick();
        // The chooser may open only after its entries load, so the wait is for a showing
        // AlertDialog rather than for any dialog.
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Every entry whose text equals the wanted one is checked, so a duplicate label checks
        // each copy. With no match, nothing is checked before the positive button is pressed.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.equals(list.getAdapter().getItem(i).toString())) {
                list.setItemChecked(i, true);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    /** Picks a photo from the gallery through the screen's picture dialog. */
    private static void pickFromGallery(AddServiceProviderActivity form, View button) throws Exception {
        // The picture dialog's item at index 1 is taken as the gallery choice. It starts the
        // picker intent that is read next.
        button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent chooser = shadowOf(form).getNextStartedActivity();
        // nanoTime gives each call a new content URI, so two picks in one test never share a
        // registered stream.
        Uri photo = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×8 PNG is registered with the shadow content resolver, so the screen can open and
        // decode the URI as a real picture.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(form.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        // The result is delivered against the picker intent the screen started, in the same way
        // the system would return it.
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        AppHost.idle();
    }
}
