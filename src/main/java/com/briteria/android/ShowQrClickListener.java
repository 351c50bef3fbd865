/*
 * Click handler on the splash screen that opens the QR code screen. It passes the QR code saved
 * through LocalData under the "qrCode" extra.
 */
package com.briteria.android;

import android.content.Intent;
import android.view.View;

import com.briteria.android.healpers.LocalData;
import com.briteria.android.user.ui.ShowQRCodeActivity;

final class ShowQrClickListener implements View.OnClickListener {
    private final SplashActivity splashActivity;

    ShowQrClickListener(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public void onClick(View v) {
        // The stored code is read at click time, not when the listener is built.
        splashActivity.startActivity(new Intent(splashActivity.getBaseContext(), ShowQRCodeActivity.class)
                .putExtra("qrCode", LocalData.getQrCode(splashActivity.getBaseContext())));
    }
}
