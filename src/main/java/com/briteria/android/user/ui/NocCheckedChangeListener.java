/*
 * Hides nocLayout when the box is checked and shows it when unchecked. SaveServiceClickListener
 * asks for a document type and a document image only while nocLayout is visible, so checking the
 * box drops those two checks.
 */
package com.briteria.android.user.ui;

import android.view.View;
import android.widget.CompoundButton;

public final class NocCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final AddServiceProviderActivity activity;

    public NocCheckedChangeListener(AddServiceProviderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            activity.nocLayout.setVisibility(View.GONE);
        } else {
            activity.nocLayout.setVisibility(View.VISIBLE);
        }
    }
}
