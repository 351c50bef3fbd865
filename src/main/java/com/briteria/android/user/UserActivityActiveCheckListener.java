/*
 * Stateless click listener shared through INSTANCE; a tap only reads UserActivity's static
 * isActive flag into a local variable.
 */
package com.briteria.android.user;

import android.view.View;

public final class UserActivityActiveCheckListener implements View.OnClickListener {
   public static final UserActivityActiveCheckListener INSTANCE = new UserActivityActiveCheckListener();

   @Override
   public final void onClick(View view) {
      boolean isActive = UserActivity.isActive;
   }
}
