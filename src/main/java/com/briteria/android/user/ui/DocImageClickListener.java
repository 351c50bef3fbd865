/*
 * Clears isServiceImage to mark the next picked picture as the document image, then opens the
 * picture dialog that ServiceImageClickListener also uses.
 */
package com.briteria.android.user.ui;

import android.view.View;

public final class DocImageClickListener implements View.OnClickListener {
    public final AddServiceProviderActivity activity;

    public DocImageClickListener(AddServiceProviderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.isServiceImage = false;
        activity.showPictureDialog();
    }
}
