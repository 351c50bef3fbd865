/*
 * Confirms a removal by closing the dialog first and then calling callRemoveServiceProvider.
 * ActionClickListener makes the same call for the "Remove" tag.
 */
package com.briteria.android.user.ui;

import android.content.DialogInterface;

public final class RemoveConfirmClickListener implements DialogInterface.OnClickListener {

    public final MyDailyHelpFragment fragment;

    public RemoveConfirmClickListener(MyDailyHelpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.callRemoveServiceProvider();
    }
}
