/*
 * Starts InviteActivity for a result from ActivityFragment with the INVITE_VISITOR request code.
 * InviteVisitorClickListener does exactly the same, so both buttons return under one code.
 */
package com.briteria.android.user.ui;

import android.content.Intent;
import android.view.View;

public final class AddVisitorClickListener implements View.OnClickListener {

    public final ActivityFragment fragment;

    public AddVisitorClickListener(ActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), InviteActivity.class),
                fragment.INVITE_VISITOR);
    }
}
