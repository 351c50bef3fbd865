/*
 * On pull-to-refresh, empties the search box before setInitialData, so that reload runs with no
 * search text. It then stops the spinner once the call returns.
 */
package com.briteria.android.user.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final ActivityFragment fragment;

    public RefreshListener(ActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        fragment.searchView.setText("");
        fragment.setInitialData();
        fragment.swipeView.setRefreshing(false);
    }
}
