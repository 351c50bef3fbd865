/*
 * Opens the add-member screen for a result, with the fragment's ADD_MEMBER request code, so that a
 * successful add reloads the fragment's list.
 */
package com.briteria.android.user.ui;

import android.content.Intent;
import android.view.View;

class AddMemberClickListener implements View.OnClickListener {
    private final OfficeMembersFragment fragment;

    AddMemberClickListener(OfficeMembersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), AddMemberActivity.class), fragment.ADD_MEMBER);
    }
}
