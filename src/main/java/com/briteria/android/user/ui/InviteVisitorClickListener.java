/*
 * Starts InviteActivity for a result with the INVITE_VISITOR request code, the same launch that
 * AddVisitorClickListener makes.
 */
package com.briteria.android.user.ui;

import android.content.Intent;
import android.view.View;

public final class InviteVisitorClickListener implements View.OnClickListener {
    public final ActivityFragment fragment;

    public InviteVisitorClickListener(ActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), InviteActivity.class),
                fragment.INVITE_VISITOR);
    }
}
