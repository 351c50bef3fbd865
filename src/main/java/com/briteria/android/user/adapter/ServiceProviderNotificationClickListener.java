/*
 * Requests a notification action for the tapped provider by storing the row in posSelected and
 * calling callServiceProviderNotification. That method takes no argument, so the row reaches it
 * only through the fragment's field.
 */
package com.briteria.android.user.adapter;

import android.view.View;

import com.briteria.android.user.UserActivity;
import com.briteria.android.user.ui.MyDailyHelpFragment;

public final class ServiceProviderNotificationClickListener implements View.OnClickListener {
    private final MyDailyHelpAdapter adapter;
    private final int position;

    public ServiceProviderNotificationClickListener(MyDailyHelpAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.context instanceof UserActivity) {
            MyDailyHelpFragment fragment = adapter.fragment;
            fragment.posSelected = position;
            fragment.callServiceProviderNotification();
        }
    }
}
