/*
 * Closes whichever dialog the pressed button belongs to. It keeps no state, so the single INSTANCE
 * can be shared.
 */
package com.briteria.android.user.ui;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    public static final DismissClickListener INSTANCE = new DismissClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
