/*
 * Drives the reception kiosk screen by screen under Robolectric, tapping views and reading the
 * intents each screen starts, then checks what the screens show and what the backend's store
 * records for each visit. Before each test, signIn starts the backend, grants camera and storage
 * permissions and signs the receptionist in, leaving home as the starting screen. Private helpers
 * chain screens together. checkIn reaches the number screen, newVisitor and invitedVisitor reach
 * the details form, and takePhotos and returnResult carry the camera results back.
 * runCheckInService runs the service that a check-in starts, and visitOf reads back a visitor's
 * latest visit to verify the stored state.
 */
package com.briteria.android.receptionist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.receptionist.ui.CaptureImageActivity;
import com.briteria.android.receptionist.ui.CheckInActivity;
import com.briteria.android.receptionist.ui.CheckInService;
import com.briteria.android.receptionist.ui.CheckOutActivity;
import com.briteria.android.receptionist.ui.EmployeeDetailsActivity;
import com.briteria.android.receptionist.ui.NDAActivity;
import com.briteria.android.receptionist.ui.PrintInviteActivity;
import com.briteria.android.receptionist.ui.QRTestActivity;
import com.briteria.android.receptionist.ui.SelectVisitPurposeActivity;
import com.briteria.android.receptionist.ui.ShowInOutSuccessActivity;
import com.briteria.android.receptionist.ui.VisitorBasicInfoActivity;
import com.briteria.android.receptionist.ui.VisitorToOfficeActivity;
import com.briteria.android.receptionist.ui.VisitorWhomToMeetActivity;
import com.briteria.android.user.UserActivity;
import com.briteria.android.user.model.VisitorPersonModel;
import com.briteria.android.user.ui.ActivityFragment;
import com.briteria.android.user.ui.InviteActivity;
import com.briteria.android.user.ui.VisitorDetailsActivity;
import com.briteria.android.user.ui.WebViewActivity;
import com.briteria.backend.BackendServer;
import com.briteria.backend.Store;
import com.briteria.host.AppHost;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The reception kiosk's jobs, each from the receptionist's home after signing in, against the
 * backend replacement (data/reception.json, with the visitors it shares with the staff's log);
 * then the refusals its code checks for.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceptionTest {

    /**
     * Static because static helpers such as visitOf read its store; signIn reassigns it before
     * each test, so each test uses the backend started for it.
     */
    private static BackendServer backend;
    /**
     * The receptionist's home screen; inviteAsEmployee replaces it after signing the receptionist
     * in again, so helpers that start from home read this field rather than a saved copy.
     */
    private ReceptionistActivity home;

    @Before
    public void signIn() throws Exception {
        backend = AppHost.startBackend();
        AppHost.prepare();
        // Both permissions are granted before any screen opens, since the camera and scanner
        // screens are reached later in the tests.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric's camera delivers an empty JPEG: let it decode as a picture.
        ShadowBitmapFactory.setAllowInvalidImageData(true);
        // The cast holds because this number signs in as the receptionist; the other two numbers
        // the tests use sign in to UserActivity instead.
        home = (ReceptionistActivity) AppHost.signIn("9876543210", "secret1");
    }

    @Test
    public void homeOffersCheckInAndCheckOut() {
        // Each button is checked only by the intent it starts; nothing is opened, so the second
        // click still comes from home.
        home.buttonCheckIn.performClick();
        assertStarted(SelectVisitPurposeActivity.class);
        home.buttonCheckOut.performClick();
        assertStarted(CheckOutActivity.class);
    }

    @Test
    public void theCompanysVisitorTypesAreOfferedAndPassedOn() throws Exception {
        home.buttonCheckIn.performClick();
        SelectVisitPurposeActivity purpose = (SelectVisitPurposeActivity) AppHost.open(AppHost.nextStarted(5000));
        // Waits for all three rows to be bound before reading their texts; the row at index 2 is
        // then tapped and its type arrives lowercased as the visitorType extra.
        AppHost.waitFor(() -> purpose.recyclerView.getChildCount() == 3, 5000);
        assertTrue(AppHost.visibleTexts(purpose).containsAll(Arrays.asList("Visitor", "Employee", "Staff")));
        purpose.recyclerView.getChildAt(2).performClick();
        assertEquals("staff", assertStarted(CheckInActivity.class).getStringExtra("visitorType"));
    }

    @Test
    public void aNumberWithSeveralRecordsOffersTheirList() throws Exception {
        CheckInActivity checkIn = checkIn("visitor");
        // This number has two records, so the lookup shows a chooser dialog instead of going
        // straight to a form.
        lookUp(checkIn, "9123456781");
        AppHost.waitFor(() -> checkIn.visitorList != null, 5000);
        // The list lives in the latest dialog, not in the activity's layout, so it is found
        // through ShadowDialog.
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> list.getChildCount() == 2, 5000);
        assertTrue(AppHost.visibleTexts(checkIn).contains("Invited by Arun Employee"));
        // Row order is not assumed: if the first record is the invited visitor its row is 0,
        // otherwise 1, and that row must lead to visitor V-203.
        int invited = checkIn.visitorList.get(0).getVisitorType().equals("invited_visitor") ? 0 : 1;
        AppHost.tapRow(list, invited);
        VisitorPersonModel picked = visitorOf(assertStarted(VisitorBasicInfoActivity.class));
        assertEquals("V-203", picked.getVisitorId());
    }

    @Test
    public void theOtpIsSentAndVerifiedWithTheDialNumberShownApart() throws Exception {
        CheckInActivity checkIn = checkIn("visitor");
        // The dial hint is filled in while the number field still starts empty.
        assertEquals("Call 08040001234", checkIn.textMobileDialHint.getText().toString());
        assertEquals("", checkIn.textMobileNumber.getText().toString());
        lookUp(checkIn, "9123456786");
        // The OTP hint shows the number with a +91- prefix once the send has answered.
        assertTrue(AppHost.waitFor(() -> checkIn.textOTPHint.getText().toString()
                .equals("Please enter OTP sent to +91-9123456786"), 5000));
        // The code is read from the backend store, which keeps the OTP last sent to this number,
        // and is typed digit by digit on the on-screen keypad.
        keypad(checkIn, backend.store().lastOtp("9123456786"));
        assertEquals("Neha Sharma", visitorOf(assertStarted(VisitorBasicInfoActivity.class)).getVisitorName());
    }

    @Test
    public void aScannedQrCodeFillsTheNumber() throws Exception {
        CheckInActivity checkIn = checkIn("staff");
        checkIn.buttonQrCode.performClick();
        Intent scan = AppHost.nextStarted(5000);
        QRTestActivity scanner = (QRTestActivity) AppHost.open(scan);
        // A bitmap generated from the number is fed to the scanner in place of a camera frame; the
        // scanner finishes on a successful decode.
        scanner.codeScanner.decodeFrame(HelperMethod.getImageBitmap("9123456791"));
        assertTrue(AppHost.waitFor(scanner::isFinishing, 5000));
        // The scanner was opened for result, so its result is handed back to the check-in screen,
        // which then looks the number up.
        returnResult(scanner, scan, checkIn);
        assertEquals("Lata Devi", visitorOf(assertStarted(EmployeeDetailsActivity.class)).getVisitorName());
    }

    @Test
    public void anEmployeeIsCheckedInDirectly() throws Exception {
        CheckInActivity checkIn = checkIn("employee");
        // For the employee type, a found number opens the employee details screen with no OTP
        // step.
        lookUp(checkIn, "9123456790");
        EmployeeDetailsActivity details = (EmployeeDetailsActivity) AppHost.open(AppHost.nextStarted(5000));
        assertTrue(AppHost.visibleTexts(details).contains("Role: Employee (Accountant)"));
        details.buttonCheckIn.performClick();
        assertEquals("Sunil Kumar checked in successfully",
                assertStarted(ReceptionistActivity.class).getStringExtra("message"));
        // The check-in is confirmed in the backend as well as by the returned message: the latest
        // visit of V-301 must be checked_in.
        assertEquals("checked_in", Store.string(visitOf("V-301"), "checkin_status"));
    }

    @Test
    public void theVisitorsDetailsLeadToThePhoto() throws Exception {
        VisitorBasicInfoActivity form = newVisitor("9000000007");
        assertEquals("9000000007", form.editMobileNumber.getText().toString());
        fill(form, "Asha", "Menon");
        form.buttonNext.performClick();
        // The details form opens the camera screen with visitorPhoto set to true for the first
        // shot.
        assertTrue(assertStarted(CaptureImageActivity.class).getBooleanExtra("visitorPhoto", false));
    }

    /**
     * Under native graphics a camera that needs no rotation (the host's default, at 0°) gets its
     * own bitmap back from createBitmap, which must stay unrecycled.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePhotoAndIdTakenGoWithTheCheckIn() throws Exception {
        checkInToMeeraAdmin("9000000008", "Ravi", "Shankar");
        // A new visitor's id is not known in advance, so it is found through the mobile number
        // before the visit is read.
        JsonObject visit = visitOf(Store.string(backend.store().find("visitors", "mobile_number", "9000000008"), "visitor_id"));
        // Both photo and id_photo must be non-empty on the stored visit.
        assertFalse(Store.string(visit, "photo").isEmpty() || Store.string(visit, "id_photo").isEmpty());
    }

    @Test
    public void theChosenOfficeAndHostReachTheCheckIn() throws Exception {
        checkInToMeeraAdmin("9000000009", "Nikhil", "Rao");
        // The form resumed after each photo, and still opens the pass once.
        assertNull(AppHost.nextStarted(500));
        JsonObject visitor = backend.store().find("visitors", "mobile_number", "9000000009");
        JsonObject visit = visitOf(Store.string(visitor, "visitor_id"));
        // The second office row and the first host row are what checkInToMeeraAdmin taps, so their
        // ids OF-2 and 103 must be stored on the visit.
        assertEquals(Arrays.asList("checked_in", "OF-2", "103"), Arrays.asList(Store.string(visit, "checkin_status"),
                Store.string(visit, "office_id"), Store.string(visit, "whom_to_meet")));
    }

    @Test
    public void aWalkInsRowInTheHostsLogOpensAndIsMarkedAsAWrongEntry() throws Exception {
        checkInToMeeraAdmin("9000000062", "Omar", "Sheikh");
        // This staff number signs in to UserActivity; its first tab is the visit log.
        ActivityFragment log = (ActivityFragment) ((UserActivity) AppHost.signIn("9876543212", "secret1")).tabAdapter.getItem(0);
        AppHost.waitFor(() -> log.adapter != null && log.adapter.getItemCount() > 0, 5000);
        log.searchView.setText("Omar Sheikh");
        log.buttonSearch.performClick();
        // The search must narrow the log to exactly this one visitor before the row is tapped.
        assertTrue(AppHost.waitFor(() -> log.adapter.getItemCount() == 1
                && "Omar Sheikh".equals(log.adapter.getData().get(0).getVisitorName()), 5000));
        // Lets the list lay out its rows so the view holder at position 0 exists.
        AppHost.idle(50);
        View row = log.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        row.performClick();
        VisitorDetailsActivity details = (VisitorDetailsActivity) AppHost.open(AppHost.nextStarted(5000));
        assertTrue(AppHost.waitFor(() -> "Omar Sheikh".equals(details.textName.getText().toString()), 5000));

        // The same row's revoke action opens a dialog; the reason is typed into the log's message
        // field before the positive button confirms.
        row.findViewById(R.id.textViewRevokeAccess).performClick();
        log.editTextMessage.setText("Came to the wrong office");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> "Entry marked as wrong".equals(AppHost.latestToast()), 5000));
        JsonObject visitor = backend.store().find("visitors", "mobile_number", "9000000062");
        // The backend records the wrong entry by setting the visit to entry_restricted.
        assertEquals("entry_restricted", Store.string(visitOf(Store.string(visitor, "visitor_id")), "checkin_status"));
    }

    /**
     * A new visitor, with their photo and ID, checked in without the NDA to Globex Labs' Meera Admin;
     * returns the pass screen that the check-in opens.
     */
    private Intent checkInToMeeraAdmin(String number, String first, String last) throws Exception {
        // With the NDA off, choosing the host leads straight to the check-in service instead of
        // the NDA screen.
        LocalData.setNDARequired(AppHost.app(), false);
        VisitorBasicInfoActivity form = newVisitor(number);
        fill(form, first, last);
        // takePhotos returns the intent the form starts after the second shot, which here is the
        // office chooser.
        VisitorToOfficeActivity offices = (VisitorToOfficeActivity) AppHost.open(takePhotos(form));
        // Two offices load; the second is tapped, then that office's single host.
        AppHost.waitFor(() -> offices.recyclerView.getChildCount() == 2, 5000);
        offices.recyclerView.getChildAt(1).performClick();
        offices.buttonNext.performClick();
        VisitorWhomToMeetActivity hosts = (VisitorWhomToMeetActivity) AppHost.open(AppHost.nextStarted(5000));
        AppHost.waitFor(() -> hosts.recyclerView.getChildCount() == 1, 5000);
        hosts.recyclerView.getChildAt(0).performClick();
        hosts.buttonNext.performClick();
        // Choosing the host starts CheckInService; it is run here so the check-in reaches the
        // backend and opens the pass screen.
        runCheckInService();
        return assertStarted(PrintInviteActivity.class);
    }

    @Test
    public void aSignedNdaChecksTheVisitorIn() throws Exception {
        VisitorBasicInfoActivity form = invitedVisitor("9123456783");
        form.buttonNext.performClick();
        NDAActivity nda = (NDAActivity) AppHost.open(AppHost.nextStarted(5000));
        // The screen going off and on again pauses and resumes it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(nda);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(nda);
        // With no signature drawn, the check-in is refused with a toast.
        nda.buttonCheckIn.performClick();
        assertEquals("Please draw signature", AppHost.latestToast());
        // A stroke is drawn and the terms box ticked before the check-in is tried again.
        sign(nda.paintView);
        nda.checkTerms.performClick();
        nda.buttonCheckIn.performClick();
        runCheckInService();
        assertTrue(assertStarted(PrintInviteActivity.class).getStringExtra("response").contains("Kavya Rao"));
        // No second screen may follow the pass within the short wait.
        assertNull(AppHost.nextStarted(500));
        JsonObject visit = visitOf("V-205");
        assertEquals("checked_in", Store.string(visit, "checkin_status"));
        // The drawn signature is stored on the visit as nda_photo.
        assertFalse(Store.string(visit, "nda_photo").isEmpty());
    }

    @Test
    public void thePassIsPrintedOnTheEpsonPrinterOfTheSettings() throws Exception {
        // passOf checks the invited visitor in without the NDA and waits for printerBrand to be
        // set.
        PrintInviteActivity pass = passOf("9123456784");
        assertTrue(AppHost.visibleTexts(pass).contains("Entry created for\nDev Patel"));
        // The job list is static and grows across tests, so counting first lets the test pick out
        // the job this click adds.
        int printed = com.epson.epos2.printer.Printer.PRINTED_JOBS.size();
        pass.buttonPrint.performClick();
        assertTrue(AppHost.waitFor(() -> com.epson.epos2.printer.Printer.PRINTED_JOBS.size() > printed, 5000));
        com.epson.epos2.printer.Printer.Job job = com.epson.epos2.printer.Printer.PRINTED_JOBS.get(printed);
        assertEquals("127.0.0.1", job.target);
        // The job sent is one 550 by 800 image, one feed and one cut.
        assertEquals(Arrays.asList("image 550x800", "feed 1", "cut 1"), job.commands);
    }

    @Test
    public void theWholePassReachesThePrinterWithItsQrCode() throws Exception {
        PrintInviteActivity pass = (PrintInviteActivity) AppHost.open(checkInToMeeraAdmin("9000000063", "Ira", "Sen"));
        // Waits until printerBrand is set, as passOf does, before printing.
        AppHost.waitFor(() -> pass.printerBrand != null, 5000);
        int printed = com.epson.epos2.printer.Printer.PRINTED_JOBS.size();
        pass.buttonPrint.performClick();
        assertTrue(AppHost.waitFor(() -> com.epson.epos2.printer.Printer.PRINTED_JOBS.size() > printed, 5000));
        // The stand-in keeps the pass scaled to the paper; the bitmap it was scaled from is the pass as captured.
        Bitmap captured = shadowOf(com.epson.epos2.printer.Printer.PRINTED_JOBS.get(printed).images.get(0)).getCreatedFromBitmap();
        int[] passAt = new int[2];
        int[] qrAt = new int[2];
        // Window coordinates of both views give the QR code's bottom edge relative to the top of
        // the pass: its top offset plus its height.
        pass.inviteView.getLocationInWindow(passAt);
        pass.imageQRCode.getLocationInWindow(qrAt);
        assertTrue(pass.imageQRCode.getDrawable() != null && pass.imageQRCode.getHeight() > 0);
        // The captured bitmap must reach at least that far down, so the code is inside the printed
        // pass.
        assertTrue("captured " + captured.getHeight() + " px of the pass, the QR code ends at " + (qrAt[1] - passAt[1] + pass.imageQRCode.getHeight()),
                captured.getHeight() >= qrAt[1] - passAt[1] + pass.imageQRCode.getHeight());
    }

    @Test
    public void thePassIsPrintedOnABrotherPrinter() throws Exception {
        JsonObject settings = backend.store().find("reception_settings", "company_uid", "BT-1001");
        // Setting printer_brand on the found settings record makes the pass use the Brother
        // printer; the finally sets it back to epson even when an assertion fails.
        settings.addProperty("printer_brand", "brother");
        try {
            PrintInviteActivity pass = passOf("9123456785");
            int printed = com.brother.ptouch.sdk.Printer.PRINTED_JOBS.size();
            pass.buttonPrint.performClick();
            // Brother jobs are confirmed by the success toast, then read from that library's
            // static job list at the index counted before the click.
            assertTrue(AppHost.waitFor(() -> "Printed successfully".equals(AppHost.latestToast()), 5000));
            com.brother.ptouch.sdk.Printer.Job job = com.brother.ptouch.sdk.Printer.PRINTED_JOBS.get(printed);
            assertEquals("127.0.0.1", job.ipAddress);
            assertEquals(1000, job.image.getHeight());
        } finally {
            settings.addProperty("printer_brand", "epson");
        }
    }

    @Test
    public void anEmployeesInvitationIsCheckedInHereAndTheirLogShowsIt() throws Exception {
        // The employee invites the visitor first and the reception signs back in, so this number
        // is known as invited.
        inviteAsEmployee("9000000061", "Tara", "Singh");
        PrintInviteActivity pass = passOf("9000000061");
        // The pass text joins name and host with newlines; only its first and last lines are
        // matched.
        assertTrue(AppHost.visibleTexts(pass).stream()
                .anyMatch(text -> text.startsWith("Tara Singh\n") && text.endsWith("\nHost: Arun Employee")));

        ActivityFragment log = (ActivityFragment) ((UserActivity) AppHost.signIn("9876543211", "secret1")).tabAdapter.getItem(0);
        AppHost.waitFor(() -> log.adapter != null && log.adapter.getItemCount() > 0, 5000);
        log.searchView.setText("Tara Singh");
        log.buttonSearch.performClick();
        assertTrue(AppHost.waitFor(() -> log.adapter.getItemCount() == 1
                && "Tara Singh".equals(log.adapter.getData().get(0).getVisitorName()), 5000));
        AppHost.idle(50);
        // Despite its id, this row view is a TextView; after the check-in it must hold text that
        // is neither empty nor an Expected by note.
        TextView checkedIn = log.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageViewCheckIn);
        assertFalse(checkedIn.getText().toString().isEmpty() || checkedIn.getText().toString().startsWith("Expected by"));
    }

    @Test
    public void anInvitedVisitorsSurnameOfTwoWordsIsKept() throws Exception {
        inviteAsEmployee("9000000064", "Anna", "Maria Lee");
        // The two-word surname entered in the invite must reach the check-in form whole.
        assertEquals("Maria Lee", invitedVisitor("9000000064").editLastName.getText().toString());
    }

    /** An employee invites the visitor, then the reception signs in again. */
    private void inviteAsEmployee(String number, String first, String last) throws Exception {
        UserActivity staff = (UserActivity) AppHost.signIn("9876543211", "secret1");
        staff.fabAdd.performClick();
        InviteActivity invite = (InviteActivity) AppHost.open(AppHost.nextStarted(5000));
        invite.editMobileNumber.setText(number);
        invite.editFirstName.setText(first);
        invite.editLastName.setText(last);
        invite.editGender.setText("Female", false);
        invite.buttonInvite.performClick();
        assertTrue(AppHost.waitFor(invite::isFinishing, 5000));
        // Signing in again replaces home, since the staff sign-in left the receptionist's screen
        // behind.
        home = (ReceptionistActivity) AppHost.signIn("9876543210", "secret1");
    }

    @Test
    public void aVisitorIsCheckedOutThenAskedForFeedback() throws Exception {
        checkOut("9123456782");
        // Checking out opens a web page titled Feedback.
        assertEquals("Feedback", assertStarted(WebViewActivity.class).getStringExtra("title"));
        assertEquals("checked_out", Store.string(visitOf("V-204"), "checkin_status"));
    }

    @Test
    public void theCheckOutMessageFlashesThenHomeReturns() throws Exception {
        CheckOutActivity checkOut = checkOut("9123456791");
        assertTrue(AppHost.waitFor(checkOut::isFinishing, 5000));
        // The check-out screen finishes with a result for home, which then opens the success
        // flash.
        returnResult(checkOut, checkOut.getIntent(), home);
        ShowInOutSuccessActivity flash = (ShowInOutSuccessActivity) AppHost.open(AppHost.nextStarted(5000));
        assertEquals("Lata Devi checked out successfully", flash.textMessage.getText().toString());
        // Two seconds of main-looper time pass; by then the flash has finished on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(flash.isFinishing());
    }

    @Test
    public void checkInRefusesAnInvalidOrUnknownNumberAndNeedsTheNetwork() throws Exception {
        CheckInActivity checkIn = checkIn("employee");
        // Five digits fail the number check with a toast.
        lookUp(checkIn, "12345");
        assertEquals("Enter valid mobile number", AppHost.latestToast());
        lookUp(checkIn, "9000000050");
        assertTrue(AppHost.waitFor(() -> "No record found".equals(AppHost.latestToast()), 5000));
        // After a failed lookup the number field is cleared.
        assertEquals("", checkIn.textMobileNumber.getText().toString());
        // Offline, even a known number is refused, with a snackbar on the check-in screen.
        AppHost.setOnline(false);
        lookUp(checkIn, "9123456790");
        assertTrue(AppHost.waitFor(() -> "No internet connection".equals(AppHost.snackbarText(checkIn)), 5000));
    }

    @Test
    public void aWrongOtpIsRefused() throws Exception {
        CheckInActivity checkIn = checkIn("visitor");
        lookUp(checkIn, "9123456786");
        AppHost.waitFor(() -> checkIn.textOTPHint.getText().toString().endsWith("9123456786"), 5000);
        // The wrong code is whichever of two six-digit strings differs from the OTP actually sent,
        // so it cannot match by chance.
        keypad(checkIn, backend.store().lastOtp("9123456786").equals("000000") ? "111111" : "000000");
        assertTrue(AppHost.waitFor(() -> "Invalid OTP, please try again".equals(AppHost.latestToast()), 5000));
        // No screen may have started after the refusal.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }

    @Test
    public void theFormRefusesAMissingRequiredField() throws Exception {
        VisitorBasicInfoActivity form = newVisitor("9000000012");
        // An empty last name is refused first, with its error on the field; once filled, an empty
        // coming-from is refused next.
        fill(form, "Meena", "");
        form.buttonNext.performClick();
        assertEquals("Please enter last name", form.editLastName.getError().toString());
        form.editLastName.setText("Iyer");
        form.editComingFrom.setText("");
        form.buttonNext.performClick();
        assertEquals("Please enter coming from", form.editComingFrom.getError().toString());
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }

    @Test
    public void checkOutRefusesAnUnknownNumberOrAVisitorNotIn() throws Exception {
        // An unknown number clears the field; a known number that is not checked in gets its own
        // toast.
        CheckOutActivity checkOut = checkOut("9000000099");
        assertTrue(AppHost.waitFor(() -> "No record found".equals(AppHost.latestToast()), 5000));
        assertEquals("", checkOut.textMobileNumber.getText().toString());
        checkOut.textMobileNumber.setText("9123456786");
        checkOut.buttonCheckOut.performClick();
        assertTrue(AppHost.waitFor(() -> "This visitor is not checked in".equals(AppHost.latestToast()), 5000));
    }

    /** Home, check-in, the visitor type: the check-in screen with its dial number loaded. */
    private CheckInActivity checkIn(String type) throws Exception {
        home.buttonCheckIn.performClick();
        SelectVisitPurposeActivity purpose = (SelectVisitPurposeActivity) AppHost.open(AppHost.nextStarted(5000));
        // The row count comes from the screen's own visitorTypes, and the tapped row is the type's
        // index there, so the helper follows whatever order the types load in.
        AppHost.waitFor(() -> purpose.recyclerView.getChildCount() == purpose.visitorTypes.length, 5000);
        // If the type is absent, indexOf gives -1, getChildAt returns null and the click throws.
        purpose.recyclerView.getChildAt(Arrays.asList(purpose.visitorTypes).indexOf(type)).performClick();
        CheckInActivity checkIn = (CheckInActivity) AppHost.open(AppHost.nextStarted(5000));
        // Waits for the dial hint, so the screen has finished loading before a number is entered.
        AppHost.waitFor(checkIn.textMobileDialHint::isShown, 5000);
        return checkIn;
    }

    private static void lookUp(CheckInActivity checkIn, String number) {
        // The lookup answers asynchronously after Next, so callers wait for whatever follows.
        checkIn.textMobileNumber.setText(number);
        checkIn.buttonNext.performClick();
    }

    private static void keypad(CheckInActivity checkIn, String digits) {
        // Keys are ordered so a digit's value is its index: '7' - '0' is 7, which clicks
        // textSeven.
        TextView[] keys = {checkIn.textZero, checkIn.textOne, checkIn.textTwo, checkIn.textThree, checkIn.textFour,
                checkIn.textFive, checkIn.textSix, checkIn.textSeven, checkIn.textEight, checkIn.textNine};
        for (char digit : digits.toCharArray()) {
            // Any character other than 0 to 9 falls outside the array and throws.
            keys[digit - '0'].performClick();
        }
    }

    /** A visitor's details screen, the OTP skipped, once its own lookup has answered. */
    private VisitorBasicInfoActivity newVisitor(String number) throws Exception {
        CheckInActivity checkIn = checkIn("visitor");
        lookUp(checkIn, number);
        // Skip is tapped once the lookup has shown it, going past the OTP to the details form.
        AppHost.waitFor(checkIn.buttonSkip::isShown, 5000);
        checkIn.buttonSkip.performClick();
        return details();
    }

    private VisitorBasicInfoActivity invitedVisitor(String number) throws Exception {
        // Without Skip: an invited number goes from the lookup straight to the details form.
        lookUp(checkIn("visitor"), number);
        return details();
    }

    private static VisitorBasicInfoActivity details() throws Exception {
        VisitorBasicInfoActivity form = (VisitorBasicInfoActivity) AppHost.open(AppHost.nextStarted(5000));
        // The form counts as loaded once its data is set.
        AppHost.waitFor(() -> form.data != null, 5000);
        return form;
    }

    private static void fill(VisitorBasicInfoActivity form, String first, String last) {
        form.editFirstName.setText(first);
        form.editLastName.setText(last);
        // The email is the first name lowercased before @example.com.
        form.editEmailId.setText(first.toLowerCase() + "@example.com");
        form.editComingFrom.setText("Bengaluru");
        form.editPurpose.setText("Meeting");
        // The false argument sets the gender text without filtering the dropdown.
        form.editGender.setText("Female", false);
    }

    /** Next on the form, then a photo and an ID taken; returns what the form opens after them. */
    private static Intent takePhotos(VisitorBasicInfoActivity form) throws Exception {
        form.buttonNext.performClick();
        // Two rounds: the first shot is the visitor's photo and the second the ID; each camera
        // screen's result goes back to the form.
        for (int shot = 0; shot < 2; shot++) {
            Intent started = AppHost.nextStarted(5000);
            CaptureImageActivity camera = (CaptureImageActivity) AppHost.open(started);
            ArrayList<View> capture = new ArrayList<>();
            AppHost.waitFor(() -> {
                // The capture control is found by its content description, polling until the
                // camera's view has been added.
                camera.container.findViewsWithText(capture, "Capture", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                return !capture.isEmpty();
            }, 5000);
            capture.get(0).performClick();
            // Robolectric's camera saves an empty file: put a real JPEG there, which native graphics needs.
            try (FileOutputStream out = new FileOutputStream(camera.capturedImagePath)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The bottom bar holding Next must be shown after the capture.
            assertTrue(camera.cameraBottomLayout.isShown());
            camera.buttonNext.performClick();
            // The form is paused and resumed around each result, as the system would do.
            returnResult(camera, started, form);
        }
        // After both shots the form starts the next screen, whose intent is returned without
        // opening it.
        return AppHost.nextStarted(5000);
    }

    /** An invited visitor checked in without the NDA: their pass. */
    private PrintInviteActivity passOf(String number) throws Exception {
        LocalData.setNDARequired(AppHost.app(), false);
        // With the NDA off, Next on an invited visitor's form starts the check-in service straight
        // away.
        invitedVisitor(number).buttonNext.performClick();
        runCheckInService();
        PrintInviteActivity pass = (PrintInviteActivity) AppHost.open(AppHost.nextStarted(5000));
        AppHost.waitFor(() -> pass.printerBrand != null, 5000);
        return pass;
    }

    private CheckOutActivity checkOut(String number) throws Exception {
        home.buttonCheckOut.performClick();
        CheckOutActivity checkOut = (CheckOutActivity) AppHost.open(AppHost.nextStarted(5000));
        checkOut.textMobileNumber.setText(number);
        checkOut.buttonCheckOut.performClick();
        return checkOut;
    }

    private static void sign(View pad) {
        // One stroke: down, a move 50 ms later and up at 100 ms, through three points on the pad.
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 120, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 200, 40, 0));
    }

    /** Runs the CheckInService a screen started, as the system would. */
    private static void runCheckInService() {
        // Takes the next service intent the app started; it is called after the screen that starts
        // the service. startCommand passes no flags and start id 1.
        Intent intent = shadowOf(AppHost.app()).getNextStartedService();
        Robolectric.buildService(CheckInService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Hands the result of a screen opened for result back to the screen that opened it, which the
     * system paused meanwhile and resumes after the result.
     */
    private static void returnResult(Activity from, Intent started, Activity to) {
        // Pause, result, resume is the system's order, so the screen's resume logic runs after the
        // result arrives.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(to);
        // The result code and data are what the finished screen set.
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(to);
    }

    private static Intent assertStarted(Class<? extends Activity> screen) {
        Intent next = AppHost.nextStarted(5000);
        // A null intent compares as null, so a missing screen fails as a class-name mismatch
        // rather than a NullPointerException.
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    private static VisitorPersonModel visitorOf(Intent intent) {
        // The visitor travels as a serializable extra named visitorDetails.
        return (VisitorPersonModel) intent.getSerializableExtra("visitorDetails");
    }

    /** The visitor's latest visit in the backend. */
    private static JsonObject visitOf(String visitorId) {
        // Later matches overwrite earlier ones, so the last matching visit in list order is
        // returned, or null when the visitor has none.
        JsonObject latest = null;
        for (JsonElement visit : backend.store().list("visits")) {
            if (visitorId.equals(Store.string(visit.getAsJsonObject(), "visitor_id"))) {
                latest = visit.getAsJsonObject();
            }
        }
        return latest;
    }
}
