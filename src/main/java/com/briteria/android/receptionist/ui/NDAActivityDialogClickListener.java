/*
 * Acts as a dialog button callback that does nothing. It holds no state, so the single shared
 * INSTANCE can serve any dialog.
 */
package com.briteria.android.receptionist.ui;

import android.content.DialogInterface;

public final class NDAActivityDialogClickListener implements DialogInterface.OnClickListener {
    public static final NDAActivityDialogClickListener INSTANCE = new NDAActivityDialogClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // No action needed
    }
}
