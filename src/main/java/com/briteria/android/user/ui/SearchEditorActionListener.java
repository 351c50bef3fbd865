/*
 * Handles the keyboard's search action for ActivityFragment's search box. Only IME_ACTION_SEARCH
 * is consumed. The keyboard is hidden even when the search is skipped, and setInitialData runs
 * only when outline29 on searchView returns false.
 */
package com.briteria.android.user.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.tools.r8.GeneratedOutlineSupport;
import com.briteria.android.healpers.HelperMethod;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final ActivityFragment fragment;

    public SearchEditorActionListener(ActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean handled;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            HelperMethod.hideKeyboard(fragment.getActivity());
            if (!GeneratedOutlineSupport.outline29(fragment.searchView)) {
                fragment.setInitialData();
            }
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }
}
