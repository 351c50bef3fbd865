/*
 * Toggles a provider's enabled state by recording the tapped row on the fragment and then
 * delegating to callEnableDisableSP.
 */
package com.briteria.android.user.adapter;

import android.view.View;

import com.briteria.android.user.UserActivity;
import com.briteria.android.user.ui.MyDailyHelpFragment;

public final class EnableDisableClickListener implements View.OnClickListener {
    private final MyDailyHelpAdapter adapter;
    private final int position;

    public EnableDisableClickListener(MyDailyHelpAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.context instanceof UserActivity) {
            MyDailyHelpFragment fragment = adapter.fragment;
            // Must come before the call, since the fragment method takes no parameter telling it
            // which row was tapped.
            fragment.posSelected = position;
            fragment.callEnableDisableSP();
        }
    }
}
