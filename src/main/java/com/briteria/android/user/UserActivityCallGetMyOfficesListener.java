/*
 * Click listener that, on any tap, asks the UserActivity it was built with to run
 * callGetMyOffices; the clicked view is ignored.
 */
package com.briteria.android.user;

import android.view.View;

public final class UserActivityCallGetMyOfficesListener implements View.OnClickListener {
   public final UserActivity userActivity;

   public UserActivityCallGetMyOfficesListener(UserActivity activity) {
      this.userActivity = activity;
   }

   @Override
   public final void onClick(View view) {
      this.userActivity.callGetMyOffices();
   }
}
