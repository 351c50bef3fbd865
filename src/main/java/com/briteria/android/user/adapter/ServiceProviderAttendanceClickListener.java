/*
 * Opens the attendance screen for the provider on the tapped row, passing that provider's id and
 * name as extras. It uses plain startActivity, so no result comes back to the fragment.
 */
package com.briteria.android.user.adapter;

import android.content.Intent;
import android.view.View;

import com.briteria.android.user.UserActivity;
import com.briteria.android.user.ui.AttendanceActivity;
import com.briteria.android.user.ui.MyDailyHelpFragment;

public final class ServiceProviderAttendanceClickListener implements View.OnClickListener {
    private final MyDailyHelpAdapter adapter;
    private final int position;

    public ServiceProviderAttendanceClickListener(MyDailyHelpAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.context instanceof UserActivity) {
            MyDailyHelpFragment fragment = adapter.fragment;
            // Updated so the fragment's shared selection matches this row; both extras then read
            // the same list entry through it.
            fragment.posSelected = position;
            fragment.startActivity(new Intent(fragment.getActivity(), AttendanceActivity.class)
                    .putExtra("providerId", fragment.servicesList.get(fragment.posSelected).getServiceProviderId())
                    .putExtra("providerName", fragment.servicesList.get(fragment.posSelected).getServiceProviderName()));
        }
    }
}
