/*
 * Click listener that records a security alert event through HelperMethod.setAnalyticsLog, using
 * the activity's analytics handle. It then starts NotifyGuardActivity from the UserActivity it was
 * built with.
 */
package com.briteria.android.user;

import android.content.Intent;
import android.view.View;

import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.user.ui.NotifyGuardActivity;

public final class UserActivitySecurityAlertListener implements View.OnClickListener {
   public final UserActivity userActivity;

   public UserActivitySecurityAlertListener(UserActivity activity) {
      this.userActivity = activity;
   }

   @Override
   public final void onClick(View view) {
      // The event is logged before the new screen starts, so each tap is recorded even if the
      // start fails.
      HelperMethod.setAnalyticsLog(userActivity.analytics, "guard_security_alert", "show_dialog", "show_security_alert_dialog");
      userActivity.startActivity(new Intent(userActivity.getBaseContext(), NotifyGuardActivity.class));
   }
}
