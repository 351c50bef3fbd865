package com.briteria.android.user.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Handler that only dismisses a dialog; the owner is not kept. As a view click handler it closes
 * the dialog given at construction (the ActivityFragment dialogs); as a dialog button handler it
 * closes the dialog whose button was pressed (the OfficeMembersFragment delete dialog).
 */
public class DismissDialogListener implements View.OnClickListener, DialogInterface.OnClickListener
{
    private final Dialog dialog;

    DismissDialogListener(final ActivityFragment owner, final Dialog dialog)
    {
        this.dialog = dialog;
    }

    public DismissDialogListener(OfficeMembersFragment fragment)
    {
        this.dialog = null;
    }

    public void onClick(View view)
    {
        dialog.dismiss();
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

}
