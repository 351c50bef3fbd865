/*
 * Click listener that starts ShowQRCodeActivity from the UserActivity it was built with. It
 * passes, as the "qrCode" extra, the value LocalData.getQrCode returns for that activity's base
 * context.
 */
package com.briteria.android.user;

import android.content.Intent;
import android.view.View;

import com.briteria.android.healpers.LocalData;
import com.briteria.android.user.ui.ShowQRCodeActivity;

import java.util.Objects;

public final class UserActivityQrCodeListener implements View.OnClickListener {
   public final UserActivity userActivity;

   public UserActivityQrCodeListener(UserActivity activity) {
      this.userActivity = activity;
   }

   @Override
   public final void onClick(View view) {
      // Throws NullPointerException at once if the listener was built with no activity.
      Objects.requireNonNull(userActivity);
      userActivity.startActivity((new Intent(userActivity.getBaseContext(), ShowQRCodeActivity.class)).putExtra("qrCode", LocalData.getQrCode(userActivity.getBaseContext())));
   }
}
