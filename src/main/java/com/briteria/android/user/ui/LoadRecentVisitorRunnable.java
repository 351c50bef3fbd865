/*
 * Starts a recent-visitor fetch only when none is marked as loading.
 */
package com.briteria.android.user.ui;

public final class LoadRecentVisitorRunnable implements Runnable {
    public final ActivityFragment fragment;

    public LoadRecentVisitorRunnable(ActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (!fragment.loading) {
            // This is set before the call, so another run arriving meanwhile finds true and skips.
            fragment.loading = true;
            fragment.callGetRecentVisitor();
        }
    }
}
