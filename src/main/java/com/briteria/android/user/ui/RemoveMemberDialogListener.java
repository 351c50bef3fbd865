/*
 * Dialog button handler that closes the dialog and then deletes the fragment's posSelected member;
 * it does not check which button was pressed.
 */
package com.briteria.android.user.ui;

import android.content.DialogInterface;

public class RemoveMemberDialogListener implements DialogInterface.OnClickListener {
    private final OfficeMembersFragment fragment;

    public RemoveMemberDialogListener(OfficeMembersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.removeResident();
    }
}
