/*
 * Opens the details screen for a visitor in the activity log. It passes the visitor's id and type,
 * the fragment's current date and a "from" marker of "log". The screen is launched for a result
 * under the fragment's INVITE_VISITOR request code.
 */
package com.briteria.android.user.adapter;

import android.content.Intent;
import android.view.View;

import com.briteria.android.user.UserActivity;
import com.briteria.android.user.model.VisitorPersonModel;
import com.briteria.android.user.ui.ActivityFragment;
import com.briteria.android.user.ui.VisitorDetailsActivity;

public final class VisitorLogClickListener implements View.OnClickListener {
    /**
     * Holds the model itself rather than a row index, so the click uses the record bound when the
     * listener was created.
     */
    private final VisitorLogAdapter adapter;
    private final VisitorPersonModel model;

    public VisitorLogClickListener(VisitorLogAdapter adapter, VisitorPersonModel model) {
        this.adapter = adapter;
        this.model = model;
    }

    @Override
    public void onClick(View v) {
        if (adapter.context instanceof UserActivity) {
            ActivityFragment fragment = adapter.fragment;
            fragment.startActivityForResult(new Intent(fragment.getActivity(), VisitorDetailsActivity.class)
                    .putExtra("visitorId", model.getVisitorId()).putExtra("visitorType", model.getVisitorType())
                    .putExtra("date", fragment.date).putExtra("from", "log"), fragment.INVITE_VISITOR);
        }
    }
}
