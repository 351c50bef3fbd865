/*
 * Runs push messages through the app's FCM messaging service and checks what the Robolectric
 * shadows recorded: posted notifications, broadcast intents, started activities and services,
 * local data, and records in the backend store. Each test gets its own backend from setUp before
 * it signs in. push builds the data map. deliver feeds it to a new service on a worker thread and
 * then drains the main looper. broadcast searches every broadcast sent so far. The intercom test
 * copies the push the server stored for this device into a RemoteMessage, so the app parses
 * exactly what the server sent.
 */
package com.briteria.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.briteria.android.R;
import com.briteria.android.SplashActivity;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.MyFirebaseMessagingService;
import com.briteria.android.healpers.NotificationActionService;
import com.briteria.android.receptionist.ReceptionistActivity;
import com.briteria.android.receptionist.ui.CheckInActivity;
import com.briteria.android.user.ui.ActivityFragment;
import com.briteria.android.user.ui.NotificationSettingsFragment;
import com.briteria.android.user.ui.TestNotificationIVRActivity;
import com.briteria.backend.BackendServer;
import com.briteria.backend.Store;
import com.briteria.host.AppHost;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Push messages as FCM delivers them to MyFirebaseMessagingService, and the answer to an intercom
 * call from its notification (NotificationActionService), against the backend replacement. User
 * 110 is an admin of BT-3001.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Reassigned before every test; passed to UserScreens to sign in, and read through store() to
     * see what the server recorded.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // The backend is started before the app host is prepared, and both steps run before each
        // test method.
        backend = AppHost.startBackend();
        AppHost.prepare();
    }

    /**
     * The shadow of this manager keeps every posted notification, so the tests read them back with
     * getAllNotifications instead of observing the status bar.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Hands the message to the app's messaging service on a worker thread, as FCM does. */
    private static void deliver(RemoteMessage message) throws InterruptedException {
        // A fresh service is created and taken through its lifecycle for each message delivered.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Thread fcm = new Thread(() -> service.onMessageReceived(message));
        // join makes the test wait until onMessageReceived returns, so all work it handed to the
        // main thread is already queued.
        fcm.start();
        fcm.join();
        // Runs the tasks queued on the main looper. Notifications, broadcasts or screen updates
        // posted from the worker thread would otherwise not have happened when the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * pairs alternate key and value after the type. For example, push("skip_otp", "mobile_number",
     * "9811122233") yields the data {type=skip_otp, mobile_number=9811122233}. An odd count of
     * pairs fails on pairs[i + 1] with an index exception.
     */
    private static RemoteMessage push(String type, String... pairs) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("to").addData("type", type);
        for (int i = 0; i < pairs.length; i += 2) {
            builder.addData(pairs[i], pairs[i + 1]);
        }
        return builder.build();
    }

    /**
     * The shadow application keeps broadcasts until clearBroadcastIntents is called, so a true
     * result may come from any earlier step in the same test.
     */
    private static boolean broadcast(String action) {
        for (Intent intent : shadowOf(AppHost.app()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aPushShowsANotificationOpeningTheRolesHomeAndRefreshesTheActivityTabOfOfficeStaffOnly() throws Exception {
        UserActivity home = UserScreens.signIn(backend, "110");
        ActivityFragment activityTab = (ActivityFragment) UserScreens.tabFragment(home, 0);
        // The list reference is kept so the refresh can be proved by identity: assertNotSame
        // passes only if the tab replaced the list with a new one, whatever its contents.
        ArrayList<?> shownBefore = activityTab.visitorList;
        deliver(push("push", "title", "Visitor checked in", "body", "Asha is at the reception"));
        // get(0) is the first notification posted in this test, the "Visitor checked in" push.
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Visitor checked in", shadowOf(notification).getContentTitle().toString());
        assertEquals("Asha is at the reception", shadowOf(notification).getContentText().toString());
        // A push with an empty icon is shown without one.
        deliver(push("push", "title", "Visitor left", "body", "Asha has checked out", "icon", ""));
        // Found by title, not by position, because the earlier notification is still in the list.
        assertTrue(shadowOf(notifications()).getAllNotifications().stream()
                .anyMatch(each -> "Visitor left".contentEquals(shadowOf(each).getContentTitle())));
        // getSavedIntent recovers the Intent wrapped inside the notification's PendingIntent,
        // which shows the screen that a tap would open.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UserActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(broadcast("REFRESH.ACTION"));
        assertNotSame("the Activity tab reloaded", shownBefore, activityTab.visitorList);

        // At the reception the same push opens the reception's home, and refreshes no Activity tab.
        shadowOf(AppHost.app()).clearBroadcastIntents();
        // Signing in by mobile number as the receptionist changes the role that the next push is
        // handled under.
        Activity reception = AppHost.signIn("9876543210", "secret1");
        assertTrue(reception instanceof ReceptionistActivity);
        deliver(push("push", "title", "Shift change", "body", "The evening guard is in"));
        List<Notification> all = shadowOf(notifications()).getAllNotifications();
        Notification receptionist = null;
        // The user's notifications are still posted, so the receptionist's notification is picked
        // by title. The last match wins.
        for (Notification each : all) {
            if ("Shift change".contentEquals(shadowOf(each).getContentTitle())) {
                receptionist = each;
            }
        }
        assertEquals(ReceptionistActivity.class.getName(),
                shadowOf(receptionist.contentIntent).getSavedIntent().getComponent().getClassName());
        // This can only be false if the shift-change push sent no refresh, because the earlier
        // broadcasts were cleared before the second sign-in.
        assertFalse(broadcast("REFRESH.ACTION"));
    }

    @Test
    public void skipOtpReachesTheCheckInScreenForceLogoutLogsOutAndANewTokenIsStored() throws Exception {
        AppHost.signIn("9876543210", "secret1");
        // The check-in screen is opened first, with visitorType "guest", so the skip_otp push has
        // a screen whose mobile number field it can fill.
        CheckInActivity checkIn = AppHost.launch(CheckInActivity.class,
                new Intent(AppHost.app(), CheckInActivity.class).putExtra("visitorType", "guest"));
        deliver(push("skip_otp", "mobile_number", "9811122233"));
        assertEquals("9811122233", checkIn.textMobileNumber.getText().toString());

        deliver(push("force_logout"));
        Intent start = AppHost.nextStarted(1000);
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
        // force_logout both routes to the splash screen and clears the stored user id.
        assertNull(LocalData.getUserId(AppHost.app()));

        // onNewToken is called directly on the test thread; unlike deliver, nothing runs on a
        // worker thread here.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fcm-token-renewed");
        assertEquals("fcm-token-renewed", LocalData.getDeviceToken(AppHost.app()));
        // Signing in again must send the stored token, and the server saves it as the user's
        // device_token.
        UserScreens.signIn(backend, "110");
        assertEquals("fcm-token-renewed", Store.string(UserScreens.user(backend, "110"), "device_token"));
    }

    @Test
    public void answeringAnIntercomCallFromItsNotificationReachesTheServerAndTheHome() throws Exception {
        UserActivity home = UserScreens.signIn(backend, "110");
        // Reaches the intercom screen through Settings, then Notifications, then Intercom Setup;
        // settle waits on each screen's helperMethod before the next tap.
        UserScreens.openTab(home, 2);
        UserScreens.tapSection(((com.briteria.android.user.ui.SettingsFragment) UserScreens.tabFragment(home, 2)).viewPager, "Notifications");
        NotificationSettingsFragment settings = (NotificationSettingsFragment) UserScreens.shown(home, R.id.fContainer);
        UserScreens.settle(settings.helperMethod);
        settings.textIntercomSetup.performClick();
        TestNotificationIVRActivity intercom = (TestNotificationIVRActivity) AppHost.open(AppHost.nextStarted(1000));
        UserScreens.settle(intercom.helperMethod);
        // Sending the sample notification makes the server store a push for the call.
        intercom.buttonSendNotification.performClick();
        UserScreens.settle(intercom.helperMethod);

        // FCM brings the server's push for the call to this device.
        JsonObject sent = null;
        // The last stored push addressed to this device's token is used, and its "data" object
        // becomes the message.
        for (JsonElement push : backend.store().list("pushes")) {
            if (AppHost.FCM_TOKEN.equals(Store.string(push.getAsJsonObject(), "to"))) {
                sent = push.getAsJsonObject().getAsJsonObject("data");
            }
        }
        RemoteMessage.Builder message = new RemoteMessage.Builder("to");
        // Every data value is copied as a string with getAsString, matching the string map that
        // FCM delivers.
        for (Map.Entry<String, JsonElement> entry : sent.entrySet()) {
            message.addData(entry.getKey(), entry.getValue().getAsString());
        }
        // Clears earlier notifications so that get(0) below is the call's notification.
        notifications().cancelAll();
        deliver(message.build());

        Notification call = shadowOf(notifications()).getAllNotifications().get(0);
        // Action order matters: index 0 is Approve and index 1 is Deny, and index 0 is the one
        // sent below.
        assertEquals("Approve", call.actions[0].title.toString());
        assertEquals("Deny", call.actions[1].title.toString());
        ActivityFragment activityTab = (ActivityFragment) UserScreens.tabFragment(home, 0);
        UserScreens.openTab(home, 0);
        ArrayList<?> shownBefore = activityTab.visitorList;

        // Sending the Approve action only records a service start under Robolectric. The service
        // is then built from that intent and onHandleIntent runs it on this thread.
        call.actions[0].actionIntent.send();
        Intent started = shadowOf(AppHost.app()).getNextStartedService();
        assertEquals(NotificationActionService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(NotificationActionService.class, started).create().get().onHandleIntent(started);

        // The call and its answer are looked up by the uid carried in the push data.
        JsonObject ringing = backend.store().find("intercom_calls", "uid", Store.string(sent, "uid"));
        // Waits up to 5000 for the GUARD.ACTION broadcast; status and answer are checked only
        // after it arrives.
        assertTrue(AppHost.waitFor(() -> broadcast("GUARD.ACTION"), 5000));
        assertEquals("approved", Store.string(ringing, "status"));
        JsonObject answer = backend.store().find("intercom_answers", "uid", Store.string(sent, "uid"));
        // An approval is stored as response "1", together with the society of the call.
        assertEquals("1", Store.string(answer, "response"));
        assertEquals("SOC-1", Store.string(answer, "society_id"));
        for (Intent intent : shadowOf(AppHost.app()).getBroadcastIntents()) {
            if ("GUARD.ACTION".equals(intent.getAction())) {
                // The default 0 equals RESULT_CANCELED, so a GUARD.ACTION broadcast with no
                // "Result" extra fails here.
                assertEquals(Activity.RESULT_OK, intent.getIntExtra("Result", 0));
            }
        }
        assertNotSame("the home reloaded its Activity tab", shownBefore, activityTab.visitorList);
    }
}
