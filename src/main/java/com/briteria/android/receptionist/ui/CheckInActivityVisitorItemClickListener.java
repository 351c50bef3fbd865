/*
 * Handles a tap on a row of the visitor list dialog. It takes the visitor at that position from
 * activity.visitorList, runs handleVisitor and then closes the dialog.
 */
package com.briteria.android.receptionist.ui;

import android.app.Dialog;
import android.view.View;

import com.briteria.android.healpers.RecyclerItemClickListener;

public final class CheckInActivityVisitorItemClickListener implements RecyclerItemClickListener.OnItemClickListener {
    public final CheckInActivity activity;
    public final Dialog dialog;

    @Override
    public final void onItemClick(View view, int position) {
        // The position must be within visitorList, the same list whose size caused the dialog to
        // open.
        activity.visitorDetails = activity.visitorList.get(position);
        activity.handleVisitor();
        dialog.dismiss();
    }

    public CheckInActivityVisitorItemClickListener(CheckInActivity checkInActivity, Dialog dialog) {
        this.activity = checkInActivity;
        this.dialog = dialog;
    }
}
