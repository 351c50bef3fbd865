/*
 * Receives push data messages and routes them by their "type" value. "push" shows a notification
 * and may tell an open user screen to refresh, "skip_otp" forwards a mobile number to an open
 * check-in screen, and "force_logout" signs the user out. Notifications for intercom calls, marked
 * by a "uid", carry Approve and Deny actions that hand the answer to NotificationActionService.
 * The role stored in LocalData decides both which screen a notification opens and which broadcasts
 * go out, and a new messaging token is saved under the key LocalData.getDeviceToken reads.
 */
package com.briteria.android.healpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.briteria.android.R;
import com.briteria.android.receptionist.ReceptionistActivity;
import com.briteria.android.receptionist.ui.CheckInActivity;
import com.briteria.android.user.UserActivity;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Log.e("Notification Data ", remoteMessage.getData().toString());

            // A message without "type" makes this switch throw, since it switches on a null
            // String; the catch below then drops the message.
            switch (remoteMessage.getData().get("type")) {
                case "push":
                    sendNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"), remoteMessage.getData().get("icon"), remoteMessage.getData());

                    // The null check comes first so the equals calls cannot throw; only roles
                    // other than receptionist and guard, with UserActivity open, get the refresh
                    // broadcast.
                    if (LocalData.getUserRole(getBaseContext()) != null && UserActivity.isActive && !LocalData.getUserRole(getBaseContext()).equals("receptionist")
                            && !LocalData.getUserRole(getBaseContext()).equals("guard")) {
                        sendBroadcast(new Intent("REFRESH.ACTION"));
                    }
                    break;
                case "skip_otp":
                    // && binds tighter than ||, so this reads (active and receptionist) or (active
                    // and guard). When the screen is not active neither equals runs; an active
                    // screen with a null role throws, and the outer catch ends the handling.
                    if (CheckInActivity.isActive && LocalData.getUserRole(getBaseContext()).equals("receptionist")
                            || (CheckInActivity.isActive && LocalData.getUserRole(getBaseContext()).equals("guard"))) {
                        sendBroadcast(new Intent("SKIP.OTP.ACTION").putExtra("mobile_number", remoteMessage.getData().get("mobile_number")));
                    }
                    break;
                case "force_logout":
                    HelperMethod.logOutUser(getApplicationContext()); // To Logout
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Saves the token straight to the default preferences under "device_token"; LocalData.clear()
     * does not remove it, so it stays after a logout.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("device_token", token).apply();
    }

    /**
     * The target activity depends on role. A null role throws before anything is built, and no
     * notification is shown. An intercom call (data with a "uid") also gets Approve and Deny
     * actions, which answer it through NotificationActionService.
     */
    public final void sendNotification(String title, String messageBody, String image, Map<String, String> data) {
        try {
            Intent intent;
            // Guards and receptionists open ReceptionistActivity; every other role opens
            // UserActivity.
            if (LocalData.getUserRole(getBaseContext()).equals("guard") || LocalData.getUserRole(getBaseContext()).equals("receptionist")) {
                intent = new Intent(this, ReceptionistActivity.class);
            } else {
                intent = new Intent(this, UserActivity.class);
            }
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

            // Intent
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Every notification uses request code 0 and shares one reusable PendingIntent.
            // Android 12 and later require the mutability flag.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_IMMUTABLE);

            // Oreo notification
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Runs for every notification; creating a channel whose id already exists keeps
                // that channel's importance and user settings, and only its name and description
                // update.
                NotificationChannel channel = new NotificationChannel(getString(R.string.default_notification_channel_id), getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("Complete gate management solutions");
                channel.enableLights(true);
                channel.setLightColor(Color.BLUE);
                channel.enableVibration(true);

                notificationManager.createNotificationChannel(channel);
            }

            // Sound
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Picasso's get() loads the image synchronously. A failed load leaves the notification
            // without a large icon.
            Bitmap largeIcon = null;
            try {
                // onMessageReceived runs off the main thread, which Picasso's blocking get()
                // requires.
                largeIcon = Picasso.get().load(image).get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
                    .setSmallIcon(R.drawable.notification)
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                    .setAutoCancel(true)
                    .setLargeIcon(largeIcon)
                    .setColor(getResources().getColor(R.color.colorAccent))
                    .setSound(notificationSound)
                    .setContentIntent(pendingIntent);

            // Digit "1" approves and "2" denies; NotificationActionService sends the same digit as
            // the request's "response" value.
            if (data.get("uid") != null) {
                notificationBuilder.addAction(0, "Approve", getActionIntent(data, "1"))
                        .addAction(0, "Deny", getActionIntent(data, "2"));
            }

            // Math.random() is below 1, so the id falls between 0 and 100; for example 0.4237
            // gives ceil(42.37) = 43. A notification that draws an id still on screen replaces it.
            notificationManager.notify((int) Math.ceil(Math.random() * 100), notificationBuilder.build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts NotificationActionService with the call's details and the answer's digit, as the
     * intercom's keypad would send it. The request code derives from the call's data and the
     * digit, so each call's two actions keep their own extras.
     */
    private PendingIntent getActionIntent(Map<String, String> data, String digit) {
        Intent intent = new Intent(this, NotificationActionService.class)
                .putExtra("digit", digit)
                .putExtra("guard_id", data.get("guard_id"))
                .putExtra("visitor_id", data.get("visitor_id"))
                .putExtra("visitor_type", data.get("visitor_type"))
                .putExtra("device_unique_id", data.get("device_unique_id"))
                .putExtra("checkin_id", data.get("checkin_id"))
                .putExtra("uid", data.get("uid"))
                .putExtra("flat_id", data.get("flat_id"));
        // For a data hash h, Approve and Deny get 31h+1 and 31h+2 (int overflow only wraps), so
        // they never share a PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras when the same
        // call data arrives again.
        return PendingIntent.getService(this, 31 * data.hashCode() + Integer.parseInt(digit), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
