/*
 * Robolectric tests that drive the profile section of the signed-in home screen, the edit-profile
 * screen and the password screen by clicking real views, then check what the app keeps locally and
 * what the backend's store holds. Screens the app launches are caught with AppHost.nextStarted and
 * then opened with AppHost.open. Server round trips are awaited by polling with AppHost.waitFor or
 * UserScreens.waitForToast under time limits. Private helpers at the end fill the password form,
 * fake a camera photo, and make up an OTP or a mobile number that the backend does not already
 * hold.
 */
package com.briteria.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.briteria.android.R;
import com.briteria.android.SplashActivity;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.user.ui.ChangePasswordActivity;
import com.briteria.android.user.ui.EditProfileActivity;
import com.briteria.android.user.ui.ShowQRCodeActivity;
import com.briteria.backend.BackendServer;
import com.briteria.backend.Store;
import com.briteria.host.AppHost;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * My profile, editing it, and changing or resetting the password, from the Settings tab of the
 * home against the backend replacement. The tests
 * use the backend's users 108 (profile) and 109 (password), whose data they change.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Set in setUp before each test; tests read user records through it and check them again after
     * each action, relying on the returned JsonObject reflecting what the server has since
     * written.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test works with the backend handle it returns.
        backend = AppHost.startBackend();
        AppHost.prepare();
    }

    /** Signs in and opens the Settings tab, whose first section is my profile; waits for it. */
    private UserActivity openProfile(String userId) throws Exception {
        UserActivity home = UserScreens.signIn(backend, userId);
        // Tab index 2 is the Settings tab.
        UserScreens.openTab(home, 2);
        // The name comes from the backend record, so the wait also matches a name that an earlier
        // step changed. AppHost.describe supplies the failure message if the name does not appear
        // within 5000 ms.
        String name = Store.string(UserScreens.user(backend, userId), "name");
        assertTrue(AppHost.describe(home), AppHost.waitFor(() -> AppHost.visibleTexts(home).contains(name), 5000));
        return home;
    }

    /** Taps the submit button of the confirmation sheet that is open. */
    private static void confirm() {
        // The latest dialog is the sheet opened by the click just before, so confirm must be
        // called right after that click; the isShowing check fails if the sheet was already
        // dismissed.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.textSubmit).performClick();
    }

    @Test
    public void profileShowsMyQrCodeSharesTheOfficeRefreshesAccessAndLogsOut() throws Exception {
        UserActivity home = openProfile("108");
        JsonObject user = UserScreens.user(backend, "108");
        String mobile = Store.string(user, "mobile_number");
        assertTrue(AppHost.visibleTexts(home).contains(mobile));

        // The QR code screen is started with the user's mobile number as its code.
        home.findViewById(R.id.textMyOrCode).performClick();
        Intent qr = AppHost.nextStarted(1000);
        assertEquals(ShowQRCodeActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals(mobile, qr.getStringExtra("qrCode"));

        home.findViewById(R.id.textShareLocation).performClick();
        Intent chooser = AppHost.nextStarted(1000);
        // The share goes through a chooser, so the text is read from the intent wrapped in
        // EXTRA_INTENT, not from the chooser itself.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("Example Road Business Park,\n3rd Floor, Briteria Plaza") && shared.contains("https://maps.example.com/?q=briteria-plaza"));

        // The office has door hardware, so the troubleshoot row shows.
        home.findViewById(R.id.textTroubleshot).performClick();
        // Confirming the refresh must show the toast, keep the mobile number as the local QR code
        // and leave a hardware_access record for user 108 on the server.
        confirm();
        UserScreens.waitForToast("Your access to the doors and gates has been refreshed");
        assertEquals(mobile, LocalData.getQrCode(home));
        assertNotNull(backend.store().find("hardware_access", "user_id", "108"));

        // The token is read before logging out so it can be compared with the record afterwards.
        String token = Store.string(user, "auth_token");
        home.findViewById(R.id.textLogout).performClick();
        confirm();
        Intent start = AppHost.nextStarted(5000);
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
        // A null local user id shows that the device session was cleared before returning to the
        // splash screen.
        assertNull(LocalData.getUserId(home));
        assertNotEquals("the session ends on the server too", token, Store.string(user, "auth_token"));
    }

    @Test
    public void editProfileChangesTheDetailsAndPhotoThenTheMobileNumberWithAnOtp() throws Exception {
        UserActivity home = openProfile("108");
        JsonObject user = UserScreens.user(backend, "108");

        EditProfileActivity edit = openEdit(home);
        // The screen shows the gender capitalised; after saving "Male" the store holds "male".
        assertEquals("Female", edit.editGender.getText().toString());
        edit.editName.setText("Pooja Prakash");
        edit.editEmail.setText("pooja.prakash@example.com");
        edit.editGender.setText("Male");
        // The photo is attached before the update is pressed, so the saved record ends up with a
        // non-empty photo.
        takePhoto(edit);
        edit.buttonUpdate.performClick();
        assertTrue(AppHost.waitFor(edit::isFinishing, 5000));
        // Without handing back the result, the profile would not learn that the edit finished and
        // the new name would never show.
        returnToProfile(home, edit);
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(home).contains("Pooja Prakash"), 5000));
        assertEquals("pooja.prakash@example.com", Store.string(user, "email"));
        assertEquals("male", Store.string(user, "gender"));
        assertFalse(Store.string(user, "photo").isEmpty());

        // A number no user has, so the change is not refused as taken.
        String newMobile = unusedMobile();
        edit = openEdit(home);
        edit.editMobile.setText(newMobile);
        edit.buttonUpdate.performClick();
        // edit is reassigned later, so the lambda needs this effectively final copy.
        EditProfileActivity otpStep = edit;
        // Changing the mobile number does not save on the first press; it shows the OTP card and
        // the backend issues a code for the new number.
        assertTrue(AppHost.waitFor(() -> otpStep.otpCard.getVisibility() == View.VISIBLE, 5000));
        // The code is read from the backend's last OTP for the new number, then the second press
        // submits it.
        edit.editOTP.setText(backend.store().lastOtp(newMobile));
        edit.buttonUpdate.performClick();
        assertTrue(AppHost.waitFor(edit::isFinishing, 5000));
        assertEquals(newMobile, Store.string(user, "mobile_number"));
        assertEquals(newMobile, LocalData.getMobileNumber(home));
        // The QR code follows the mobile number, locally as well as on the server.
        assertEquals(newMobile, LocalData.getQrCode(home));
    }

    @Test
    public void changeThePasswordFromTheProfileOrResetItWithAnOtp() throws Exception {
        UserActivity home = openProfile("109");
        JsonObject user = UserScreens.user(backend, "109");
        String mobile = Store.string(user, "mobile_number");

        home.findViewById(R.id.textChangePassword).performClick();
        ChangePasswordActivity change = (ChangePasswordActivity) AppHost.open(AppHost.nextStarted(1000));
        // nanoTime % 10000 gives a suffix from 0 to 9999, for example "changed-4821", so the new
        // password differs from the one stored.
        String changed = "changed-" + System.nanoTime() % 10000;
        fillPasswords(change, Store.string(user, "password"), changed);
        change.buttonChangePassword.performClick();
        assertTrue(AppHost.waitFor(change::isFinishing, 5000));
        assertEquals("Your password has been changed", AppHost.latestToast());
        assertEquals(changed, Store.string(user, "password"));

        // Forgot it after all: the same screen resets it with an OTP sent to my number.
        home.findViewById(R.id.textChangePassword).performClick();
        ChangePasswordActivity reset = (ChangePasswordActivity) AppHost.open(AppHost.nextStarted(1000));
        reset.textForgotPassword.performClick();
        // Both the stored OTP and the toast are awaited, since either could arrive first.
        assertTrue(AppHost.waitFor(() -> backend.store().lastOtp(mobile) != null
                && ("OTP has been sent to " + mobile).equals(AppHost.latestToast()), 5000));
        // After an OTP is sent, the forgot-password link turns into the resend text.
        assertEquals(reset.getString(R.string.resend_otp_text), reset.textForgotPassword.getText().toString());
        // When resetting, the OTP goes into the current-password field in place of the old
        // password.
        fillPasswords(reset, backend.store().lastOtp(mobile), "secret1");
        reset.buttonChangePassword.performClick();
        assertTrue(AppHost.waitFor(reset::isFinishing, 5000));
        assertEquals("secret1", Store.string(user, "password"));
    }

    @Test
    public void aWrongCurrentPasswordIsRefusedAndNewPasswordsThatDoNotMatchAreNotSent() throws Exception {
        UserActivity home = openProfile("109");
        JsonObject user = UserScreens.user(backend, "109");
        String password = Store.string(user, "password");
        home.findViewById(R.id.textChangePassword).performClick();
        ChangePasswordActivity change = (ChangePasswordActivity) AppHost.open(AppHost.nextStarted(1000));

        // Prefixing "not-" guarantees a value different from the real password.
        fillPasswords(change, "not-" + password, "another1");
        change.buttonChangePassword.performClick();
        UserScreens.waitForToast("Current password is incorrect");
        assertFalse(change.isFinishing());

        fillPasswords(change, password, "another1");
        // Overrides the confirmation set by fillPasswords so the two new passwords differ.
        change.editConfirmNewPassword.setText("another2");
        change.buttonChangePassword.performClick();
        assertEquals("New password is not matching", AppHost.latestToast());
        // No progress dialog means the mismatch was caught on the device before any request.
        assertNull("nothing is sent", change.helperMethod.progressDialog);
        assertEquals(password, Store.string(user, "password"));
    }

    @Test
    public void aWrongOtpIsRefusedWhenResettingThePasswordAndWhenChangingTheMobileNumber() throws Exception {
        UserActivity passwordHome = openProfile("109");
        JsonObject passwordUser = UserScreens.user(backend, "109");
        String mobile = Store.string(passwordUser, "mobile_number");
        String password = Store.string(passwordUser, "password");
        passwordHome.findViewById(R.id.textChangePassword).performClick();
        ChangePasswordActivity reset = (ChangePasswordActivity) AppHost.open(AppHost.nextStarted(1000));
        reset.textForgotPassword.performClick();
        // Lets the OTP request started by the click finish before the code is read from the
        // backend.
        UserScreens.settle(reset.helperMethod);
        fillPasswords(reset, wrong(backend.store().lastOtp(mobile)), "another1");
        reset.buttonChangePassword.performClick();
        UserScreens.waitForToast("Invalid OTP");
        assertFalse(reset.isFinishing());
        assertEquals(password, Store.string(passwordUser, "password"));

        // The second half uses user 108, whose mobile number is the one being changed.
        UserActivity home = openProfile("108");
        JsonObject user = UserScreens.user(backend, "108");
        String oldMobile = Store.string(user, "mobile_number");
        String newMobile = unusedMobile();
        EditProfileActivity edit = openEdit(home);
        edit.editMobile.setText(newMobile);
        edit.buttonUpdate.performClick();
        assertTrue(AppHost.waitFor(() -> edit.otpCard.getVisibility() == View.VISIBLE, 5000));
        edit.editOTP.setText(wrong(backend.store().lastOtp(newMobile)));
        edit.buttonUpdate.performClick();
        UserScreens.waitForToast("Invalid OTP");
        assertFalse(edit.isFinishing());
        assertEquals(oldMobile, Store.string(user, "mobile_number"));
    }

    @Test
    public void aStaleSessionLogsOut() throws Exception {
        UserActivity home = openProfile("108");
        String name = Store.string(UserScreens.user(backend, "108"), "name");

        // Signed out elsewhere: the server no longer knows this device's session.
        UserScreens.user(backend, "108").addProperty("auth_token", "token-elsewhere-" + System.nanoTime());
        EditProfileActivity edit = openEdit(home);
        edit.editName.setText(name + " Again");
        edit.buttonUpdate.performClick();
        // The server rejects the update for the unknown token, and the app answers by going back
        // to the splash screen.
        Intent start = AppHost.nextStarted(5000);
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
        assertNull(LocalData.getUserId(home));
        // The rejected update leaves the name on the server unchanged.
        assertEquals(name, Store.string(UserScreens.user(backend, "108"), "name"));
    }

    private EditProfileActivity openEdit(UserActivity home) throws Exception {
        // The edit button starts EditProfileActivity, which is caught and opened here.
        home.findViewById(R.id.fabEdit).performClick();
        Intent intent = AppHost.nextStarted(1000);
        assertEquals(EditProfileActivity.class.getName(), intent.getComponent().getClassName());
        return (EditProfileActivity) AppHost.open(intent);
    }

    /** Hands the edit screen's result back to the profile, as the system does when it closes. */
    private static void returnToProfile(UserActivity home, EditProfileActivity edit) {
        ShadowActivity shadowEdit = shadowOf(edit);
        // Robolectric does not deliver results between activities by itself, so the edit screen's
        // result code and data are passed to the profile by hand.
        shadowOf(home).receiveResult(edit.getIntent(), shadowEdit.getResultCode(), shadowEdit.getResultIntent());
    }

    /** Picks "Camera" in the photo dialog and answers the camera's request with a photo. */
    private static void takePhoto(EditProfileActivity edit) throws Exception {
        // Permissions are granted first so that choosing Camera starts the camera intent without a
        // permission prompt.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.buttonPickImage.performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the choice list is Camera.
        shadowOf(choice.getListView()).performItemClick(0);
        ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The app names the file it expects through EXTRA_OUTPUT; a 40 by 40 JPEG at quality 90 is
        // written to that path so there is a real image to read.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the app has to take the photo from the output file
        // it named.
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    private static void fillPasswords(ChangePasswordActivity screen, String current, String newPassword) {
        screen.editCurrentPassword.setText(current);
        screen.editNewPassword.setText(newPassword);
        screen.editConfirmNewPassword.setText(newPassword);
    }

    /** A 6-digit code other than the given OTP. */
    private static String wrong(String otp) {
        // For example "000000" gives "111111", and any other code gives "000000", so the result
        // never equals the given OTP.
        return otp.equals("000000") ? "111111" : "000000";
    }

    /** A 10-digit number that no user of the backend has. */
    private String unusedMobile() {
        String mobile;
        do {
            // Math.random() * 100000 gives 0 to 99999, padded to five digits, so 42 becomes
            // "9876500042"; the loop draws again while a user already has that number.
            mobile = "98765" + String.format("%05d", (int) (Math.random() * 100000));
        } while (backend.store().find("users", "mobile_number", mobile) != null);
        return mobile;
    }
}
