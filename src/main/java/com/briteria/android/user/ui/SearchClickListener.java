/*
 * Runs a search from the button. When outline29 on searchView returns false, the keyboard is
 * hidden and setInitialData reloads. When it returns true, the click does nothing, and the
 * keyboard stays open.
 */
package com.briteria.android.user.ui;

import android.view.View;

import com.android.tools.r8.GeneratedOutlineSupport;
import com.briteria.android.healpers.HelperMethod;

public final class SearchClickListener implements View.OnClickListener {
    public final ActivityFragment fragment;

    public SearchClickListener(ActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (!GeneratedOutlineSupport.outline29(fragment.searchView)) {
            HelperMethod.hideKeyboard(fragment.getActivity());
            fragment.setInitialData();
        }
    }
}
