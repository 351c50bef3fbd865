package com.briteria.android.user.ui;

import android.content.DialogInterface;

/**
 * Closes the dialog without any other action; the fragment argument is not kept.
 */
class DismissDialogListener implements DialogInterface.OnClickListener {
    DismissDialogListener(OfficeMembersFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
