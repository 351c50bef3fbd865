/*
 * On pull-to-refresh, reloads the daily visitor list. The spinner stops as soon as
 * callGetDailyVisitor returns.
 */
package com.briteria.android.user.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class MyDailyHelpRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final MyDailyHelpFragment fragment;

    public MyDailyHelpRefreshListener(MyDailyHelpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        fragment.callGetDailyVisitor();
        fragment.swipeView.setRefreshing(false);
    }
}
