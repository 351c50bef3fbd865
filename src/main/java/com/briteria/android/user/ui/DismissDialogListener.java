package com.briteria.android.user.ui;

import android.app.Dialog;
import android.view.View;

/**
 * Click handler that only dismisses its dialog; the owner is not kept.
 */
class DismissDialogListener implements View.OnClickListener
{
    private final Dialog dialog;

    DismissDialogListener(final ActivityFragment owner, final Dialog dialog)
    {
        this.dialog = dialog;
    }

    public void onClick(View view)
    {
        dialog.dismiss();
    }

}
