/*
 * Robolectric tests that drive the splash, login, password-reset and registration screens through
 * AppHost against a BackendServer, whose Store the tests read for OTPs and device tokens and edit
 * to change server answers mid-test. setUp runs before every test to start the backend and prepare
 * the host. Requests answer asynchronously, so the helpers poll UI state with AppHost.waitFor and
 * a timeout before asserting. Screens opened by the code under test are caught as started intents
 * and opened with AppHost.open.
 */
package com.briteria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.briteria.android.receptionist.ReceptionistActivity;
import com.briteria.android.user.UserActivity;
import com.briteria.android.user.UserScreens;
import com.briteria.android.user.ui.ChangePasswordActivity;
import com.briteria.android.user.ui.MyOfficesActivity;
import com.briteria.android.user.ui.ShowQRCodeActivity;
import com.briteria.backend.BackendServer;
import com.briteria.backend.Store;
import com.briteria.host.AppHost;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start and the sign-in, from SplashActivity and LoginActivity against the backend
 * replacement: launch, log in, set the password with an OTP, pick the company, register and
 * on-board the device.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Set by setUp before each test; the tests reach the server's records through backend.store().
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.startBackend();
        AppHost.prepare();
    }

    /** Waits until the screen's request has its answer (its progress dialog is closed). */
    private static void settle(LoginActivity login) {
        // A null progressDialog counts as the answer having arrived; the test fails if that does
        // not happen within 5000 ms.
        assertTrue(AppHost.waitFor(() -> login.helperMethod.progressDialog == null, 5000));
    }

    private static void clickRetry(Activity activity) {
        // Taps the action button of the snackbar shown in this activity's window, found by its
        // Material id.
        activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
    }

    private static LoginActivity openLogin() {
        return AppHost.launch(LoginActivity.class, new Intent(AppHost.app(), LoginActivity.class));
    }

    /** Types the number and taps Validate, waiting for the button to turn to Login. */
    private static void validate(LoginActivity login, String mobile) {
        // The first tap on buttonLogin validates the number; the button's text changing to the
        // login string shows that step passed. On a timeout, AppHost.describe(login) becomes the
        // failure message.
        login.textUsername.setText(mobile);
        login.buttonLogin.performClick();
        assertTrue(AppHost.describe(login), AppHost.waitFor(
                () -> login.buttonLogin.getText().toString().equals(login.getString(R.string.login)), 5000));
    }

    private static String waitForToast(String expected) {
        // The result of waitFor is ignored, so on a timeout the latest toast is still returned,
        // and the caller's assertEquals then reports the text that actually appeared.
        AppHost.waitFor(() -> expected.equals(AppHost.latestToast()), 5000);
        return AppHost.latestToast();
    }

    private static String nextScreen() {
        // Waits up to 5000 ms for a started intent; null means no screen was opened.
        Intent next = AppHost.nextStarted(5000);
        assertNotNull("no screen was opened", next);
        return next.getComponent().getClassName();
    }

    @Test
    public void signInOpensTheHomeOfTheRole() throws Exception {
        // The number picks the role: this one opens the receptionist home, while the next number
        // opens the user home with the employee role stored.
        Activity reception = AppHost.signIn("9876543210", "secret1");
        assertTrue(reception instanceof ReceptionistActivity);
        assertEquals("BT-1001", UserScreens.prefs().getString("company_id", null));
        assertEquals("token-receptionist-101", UserScreens.prefs().getString("auth_token", null));

        Activity home = AppHost.signIn("9876543211", "secret1");
        assertTrue(home instanceof UserActivity);
        assertEquals("employee", UserScreens.prefs().getString("user_role", null));

        // A company that sends no front camera position still signs its user in.
        JsonObject company = backend.store().find("companies", "company_uid", "BT-1001");
        // An empty camera position must still sign in and is stored as 0; the finally block puts
        // "0" back even if an assertion fails.
        company.addProperty("front_camera_pos", "");
        try {
            assertTrue(AppHost.signIn("9876543211", "secret1") instanceof UserActivity);
            assertEquals(0, UserScreens.prefs().getInt("front_camera_pos", -1));
        } finally {
            company.addProperty("front_camera_pos", "0");
        }
    }

    @Test
    public void launchOfASignedInUserOpensTheCompanyPickerAndTheHome() throws Exception {
        AppHost.signIn("9876543211", "secret1");
        // For a user already signed in, the launch goes to LoginActivity showing the company list,
        // and tapping the first row stores the company and opens the home.
        AppHost.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));

        Intent next = AppHost.nextStarted(5000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = (LoginActivity) AppHost.open(next);
        // Gives the company list time to fill before its texts are read.
        AppHost.idle(200);
        assertTrue(AppHost.visibleTexts(login).contains("Briteria Towers Office"));
        AppHost.tapRow(login.recycleView, 0);

        assertEquals(UserActivity.class.getName(), nextScreen());
        assertEquals("BT-1001", UserScreens.prefs().getString("company_id", null));
    }

    @Test
    public void userWithoutCompanyGoesToMyOffices() throws Exception {
        // A user with no company reaches MyOfficesActivity both at sign-in and at the next launch.
        Activity home = AppHost.signIn("9876543213", "secret1");
        assertTrue(home instanceof MyOfficesActivity);

        AppHost.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(MyOfficesActivity.class.getName(), nextScreen());

        // Any other answer, here the one for a user who has left the company still stored, is
        // shown and closes the app.
        UserScreens.prefs().edit().putString("company_id", "BT-1001").apply();
        SplashActivity splash = AppHost.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals("No flat assigned to this resident!", waitForToast("No flat assigned to this resident!"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launchOfflineShowsRetryAndTheQrCode() throws Exception {
        AppHost.signIn("9876543211", "secret1");
        // Offline, the splash shows the no-internet snackbar and offers the QR code, whose extra
        // is the signed-in mobile number.
        AppHost.setOnline(false);
        SplashActivity splash = AppHost.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals("No internet connection", AppHost.snackbarText(splash));
        assertEquals(View.VISIBLE, splash.buttonQrCode.getVisibility());

        splash.buttonQrCode.performClick();
        Intent qr = AppHost.nextStarted(1000);
        assertEquals(ShowQRCodeActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("9876543211", qr.getStringExtra("qrCode"));

        // Once back online, the retry goes on to LoginActivity as a normal launch would.
        AppHost.setOnline(true);
        clickRetry(splash);
        assertEquals(LoginActivity.class.getName(), nextScreen());
    }

    @Test
    public void validateAndLoginShowTheServersRefusals() {
        LoginActivity login = openLogin();
        // A five-digit number is refused before any request is made, so the toast is read at once,
        // without waiting.
        login.textUsername.setText("98765");
        login.buttonLogin.performClick();
        assertEquals("Please enter valid 10-digit mobile number", AppHost.latestToast());

        // An unregistered number is refused by the server, and its message is shown as a toast.
        login.textUsername.setText("9000000000");
        login.buttonLogin.performClick();
        assertEquals("This mobile number is not registered. Please register first.",
                waitForToast("This mobile number is not registered. Please register first."));

        validate(login, "9876543212");
        login.editPassword.setText("wrong-password");
        login.buttonLogin.performClick();
        assertEquals("Invalid mobile number or password", waitForToast("Invalid mobile number or password"));
        // After a wrong password no screen is opened within 200 ms.
        assertNull(AppHost.nextStarted(200));
    }

    @Test
    public void typingTheNumberAndResendRequestOtpsAndTheOtpSetsThePassword() {
        Store store = backend.store();
        LoginActivity login = openLogin();
        login.textUsername.setText("9876543217");
        // Typing the number alone already makes the server issue an OTP, before Validate is
        // tapped.
        assertTrue(AppHost.waitFor(() -> store.lastOtp("9876543217") != null, 5000));
        validate(login, "9876543217");
        assertEquals(View.VISIBLE, login.otpLayout.getVisibility());
        settle(login);
        // Clearing the toasts keeps an earlier OTP toast from satisfying the wait for the resend
        // toast.
        ShadowToast.reset();
        login.textResendOTP.performClick();
        assertEquals("OTP has been sent to 9876543217", waitForToast("OTP has been sent to 9876543217"));
        settle(login);
        // Read after the resend, so it is the newest OTP for the number.
        String otp = store.lastOtp("9876543217");

        // Picks any code other than the real one: if the real OTP is "000000" the wrong one is
        // "111111", otherwise "000000".
        login.editOtp.setText(otp.equals("000000") ? "111111" : "000000");
        login.editPassword.setText("newpass7");
        login.editConfirmPassword.setText("newpass7");
        login.buttonLogin.performClick();
        assertEquals("Invalid OTP", waitForToast("Invalid OTP"));

        login.editOtp.setText(otp);
        login.buttonLogin.performClick();
        assertEquals(UserActivity.class.getName(), nextScreen());
        // The new password is checked on the server's record for this number's user.
        assertEquals("newpass7", Store.string(store.find("users", "user_id", "112"), "password"));
    }

    @Test
    public void forgotPasswordOpensTheResetByOtp() throws Exception {
        Store store = backend.store();
        LoginActivity login = openLogin();
        validate(login, "9876543216");
        login.textForgotPassword.performClick();
        Intent next = AppHost.nextStarted(1000);
        // The mobile number is handed to the reset screen as the "mobileNumber" extra.
        assertEquals("9876543216", next.getStringExtra("mobileNumber"));
        ChangePasswordActivity reset = (ChangePasswordActivity) AppHost.open(next);

        reset.textForgotPassword.performClick();
        // The test waits both for the OTP to exist and for the request dialog to close, because
        // the OTP is then typed into the current-password field.
        assertTrue(AppHost.waitFor(() -> store.lastOtp("9876543216") != null
                && reset.helperMethod.progressDialog == null, 5000));
        reset.editCurrentPassword.setText(store.lastOtp("9876543216"));
        reset.editNewPassword.setText("newpass8");
        reset.editConfirmNewPassword.setText("newpass8");
        reset.buttonChangePassword.performClick();
        assertTrue(AppHost.waitFor(reset::isFinishing, 5000));
        assertEquals("newpass8", Store.string(store.find("users", "user_id", "107"), "password"));
    }

    @Test
    public void pickingACompanyStoresItAndOpensTheHomeOfItsRole() throws Exception {
        // This number signs straight into the second company, and the company's print setting is
        // stored with it.
        Activity home = AppHost.signIn("9876543214", "secret1");

        assertTrue(home instanceof UserActivity);
        assertEquals("BT-2001", UserScreens.prefs().getString("company_id", null));
        assertEquals("Briteria Annex Office", UserScreens.prefs().getString("company_name", null));
        assertEquals("employee", UserScreens.prefs().getString("user_role", null));
        assertTrue(UserScreens.prefs().getBoolean("print_required", false));
    }

    @Test
    public void registeringLetsTheNewUserSetAPasswordAndSignIn() throws Exception {
        LoginActivity login = openLogin();
        login.textRegister.performClick();
        ActOfVisitorRegistration register = (ActOfVisitorRegistration) AppHost.open(AppHost.nextStarted(1000));
        register.editName.setText("Tara Newvisitor");
        register.editMobileNumber.setText("9123456780");
        register.editEmail.setText("tara@example.com");
        register.buttonRegister.performClick();
        // The registration screen closes on success, and the server then holds a user with the new
        // number.
        assertTrue(AppHost.waitFor(register::isFinishing, 5000));
        assertNotNull(backend.store().find("users", "mobile_number", "9123456780"));

        validate(login, "9123456780");
        // The new user has no password yet, so validating shows the OTP fields for setting one.
        assertEquals(View.VISIBLE, login.otpLayout.getVisibility());
        AppHost.waitFor(() -> backend.store().lastOtp("9123456780") != null, 5000);
        login.editOtp.setText(backend.store().lastOtp("9123456780"));
        login.editPassword.setText("tara123");
        login.editConfirmPassword.setText("tara123");
        login.buttonLogin.performClick();
        // A freshly registered user belongs to no company, so sign-in opens MyOfficesActivity.
        assertEquals(MyOfficesActivity.class.getName(), nextScreen());
    }

    @Test
    public void registrationRefusesAMissingNameAndAKnownNumber() throws Exception {
        ActOfVisitorRegistration register = AppHost.launch(ActOfVisitorRegistration.class,
                new Intent(AppHost.app(), ActOfVisitorRegistration.class));
        register.editMobileNumber.setText("9876543210");
        register.editEmail.setText("riya@example.com");
        // The missing name is refused on the screen itself, so the toast is read without waiting.
        register.buttonRegister.performClick();
        assertEquals("Please enter your name", AppHost.latestToast());

        register.editName.setText("Riya Again");
        register.buttonRegister.performClick();
        // A number already on the server is refused by the server, and the registration screen
        // stays open.
        assertEquals("This mobile number is already registered. Please login.",
                waitForToast("This mobile number is already registered. Please login."));
        assertFalse(register.isFinishing());
    }

    @Test
    public void aDeviceThatIsNotOnBoardedGetsATokenAndSignsInOnceApproved() {
        LoginActivity login = openLogin();
        validate(login, "9876543215");
        login.editPassword.setText("secret1");
        login.buttonLogin.performClick();
        // An unknown device gets a dialog instead of a sign-in, and its body quotes the token
        // stored on the server's device record.
        assertTrue(AppHost.waitFor(() -> login.bottomAlertDialog.isShowing(), 5000));

        JsonObject device = backend.store().find("devices", "device_unique_id",
                UserScreens.prefs().getString("device_unique_id", null));
        assertEquals("Use " + Store.string(device, "token") + " to on-board device", login.textBody.getText().toString());
        assertEquals("On-board Device", login.textTitle.getText().toString());

        device.addProperty("status", "onboarded"); // the company admin approves the token
        // After approval, dismissing the dialog and logging in again opens the receptionist home.
        login.textSubmit.performClick();
        login.buttonLogin.performClick();
        assertEquals(ReceptionistActivity.class.getName(), nextScreen());
    }

    @Test
    public void offlineLoginShowsRetryThatValidatesOnceOnline() {
        LoginActivity login = openLogin();
        // Going offline after the screen opens makes the Validate tap show the error view and the
        // snackbar instead of a request.
        AppHost.setOnline(false);
        login.textUsername.setText("9876543210");
        login.buttonLogin.performClick();
        AppHost.waitFor(() -> AppHost.snackbarText(login) != null, 1000);
        assertEquals("No internet connection", AppHost.snackbarText(login));
        assertEquals(View.VISIBLE, login.noInternetView.getVisibility());

        AppHost.setOnline(true);
        // The retry validates the number once online, and the content view comes back.
        clickRetry(login);
        assertTrue(AppHost.waitFor(() -> login.buttonLogin.getText().toString().equals(login.getString(R.string.login)), 5000));
        assertEquals(View.VISIBLE, login.rootView.getVisibility());
    }
}
