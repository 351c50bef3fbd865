/*
 * Sets isServiceImage to mark the next picked picture as the service image, then opens the picture
 * dialog that DocImageClickListener also uses.
 */
package com.briteria.android.user.ui;

import android.view.View;

public final class ServiceImageClickListener implements View.OnClickListener {
    public final AddServiceProviderActivity activity;

    public ServiceImageClickListener(AddServiceProviderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.isServiceImage = true;
        activity.showPictureDialog();
    }
}
