package com.briteria.android.user.ui;

import android.content.Intent;
import android.view.View;

import com.briteria.android.R;

/**
 * Click handler for the share/re-invite button. It dispatches on the button's current label, so it
 * depends on showShareInviteButton having set one of the two strings compared here.
 */
public class VisitorDetailsActivity$2 implements View.OnClickListener {
    public final VisitorDetailsActivity visitorActivity;

    public VisitorDetailsActivity$2(final VisitorDetailsActivity visitorActivity) {
        this.visitorActivity = visitorActivity;
    }

    @Override
    public void onClick(View view) {
        if (this.visitorActivity.buttonShareInvite.getText().equals(this.visitorActivity.getString(R.string.share_qr_code))) {
            if (this.visitorActivity.checkPermission.checkDeviceOS()) {
                // If the permission is missing, nothing is shared here; sharing waits for
                // onRequestPermissionsResult.
                if (this.visitorActivity.checkPermission.checkStoragePermission()) {
                    this.visitorActivity.shareQRCode();
                }
            } else {
                this.visitorActivity.shareQRCode();
            }
        } else if (this.visitorActivity.buttonShareInvite.getText().equals(this.visitorActivity.getString(R.string.re_invite_text))) {
            // FORWARD_RESULT hands this activity's result target to InviteActivity, and finish()
            // removes this screen so back returns to the caller.
            VisitorDetailsActivity visitorDetailsActivity = this.visitorActivity;
            visitorDetailsActivity.startActivity(new Intent(visitorDetailsActivity.getBaseContext(), InviteActivity.class).putExtra("visitorModel", this.visitorActivity.visitorData).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
            this.visitorActivity.finish();
        }
    }
}
