/*
 * Opens AddServiceProviderActivity for a result from MyDailyHelpFragment. The launch uses the
 * fragment's ADD_EDIT_SP request code, so the returning result can be matched to it.
 */
package com.briteria.android.user.ui;

import android.content.Intent;
import android.view.View;

public final class AddServiceProviderClickListener implements View.OnClickListener {

    public final MyDailyHelpFragment fragment;

    public AddServiceProviderClickListener(MyDailyHelpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), AddServiceProviderActivity.class),
                fragment.ADD_EDIT_SP);
    }
}
