/*
 * Places a call to the provider on the tapped row, asking the fragment's permission helper first
 * when the OS check says a runtime permission applies.
 */
package com.briteria.android.user.adapter;

import android.view.View;

import com.briteria.android.user.UserActivity;
import com.briteria.android.user.ui.MyDailyHelpFragment;

public final class DialClickListener implements View.OnClickListener {
    private final MyDailyHelpAdapter adapter;
    private final int position;

    public DialClickListener(MyDailyHelpAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.context instanceof UserActivity) {
            MyDailyHelpFragment fragment = adapter.fragment;
            // Set first because dialNumber takes no argument and so must find the row on the
            // fragment.
            fragment.posSelected = position;
            // runtime call permission is only needed on newer OS versions
            if (fragment.checkPermission.checkDeviceOS()) {
                // When this returns false, the listener does not dial by itself.
                if (fragment.checkPermission.checkCallPermission()) {
                    fragment.dialNumber();
                }
            } else {
                fragment.dialNumber();
            }
        }
    }
}
