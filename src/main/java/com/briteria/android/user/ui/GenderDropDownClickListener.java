/*
 * A click on the gender control opens editGender's drop-down. The gender check in
 * SaveServiceClickListener later reads that field's text.
 */
package com.briteria.android.user.ui;

import android.view.View;

public final class GenderDropDownClickListener implements View.OnClickListener {
    public final AddServiceProviderActivity activity;

    public GenderDropDownClickListener(AddServiceProviderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.editGender.showDropDown();
    }
}
