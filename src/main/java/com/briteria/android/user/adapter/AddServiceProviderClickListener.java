/*
 * Opens the add/edit service provider screen for the tapped row of the daily-help list. It passes
 * that row's provider model as the "spModel" extra and launches for a result under the fragment's
 * ADD_EDIT_SP request code, so the fragment receives what the screen returns.
 */
package com.briteria.android.user.adapter;

import android.content.Intent;
import android.view.View;

import com.briteria.android.user.UserActivity;
import com.briteria.android.user.ui.AddServiceProviderActivity;
import com.briteria.android.user.ui.MyDailyHelpFragment;

public final class AddServiceProviderClickListener implements View.OnClickListener {
    private final MyDailyHelpAdapter adapter;
    private final int position;

    public AddServiceProviderClickListener(MyDailyHelpAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.context instanceof UserActivity) {
            MyDailyHelpFragment fragment = adapter.fragment;
            // posSelected is written before the launch so the fragment can relate the returned
            // result to this row; the extra below also reads the model through it.
            fragment.posSelected = position;
            fragment.startActivityForResult(new Intent(fragment.getActivity(), AddServiceProviderActivity.class)
                    .putExtra("spModel", fragment.servicesList.get(fragment.posSelected)), fragment.ADD_EDIT_SP);
        }
    }
}
