/*
 * Acts as the OK button callback for the print screen's alert dialogs and does nothing. A single
 * stateless INSTANCE is shared.
 */
package com.briteria.android.receptionist.ui;

import android.content.DialogInterface;

public final class PrintInviteActivityDialogOkListener implements DialogInterface.OnClickListener {
    public static final PrintInviteActivityDialogOkListener INSTANCE = new PrintInviteActivityDialogOkListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // No action needed
    }
}
