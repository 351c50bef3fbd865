/*
 * Uses the same lazy pattern as the document list. A null employeeList means nothing is stored
 * yet, so callGetEmployeeList runs; otherwise selectEmployeeDialog opens.
 */
package com.briteria.android.user.ui;

import android.view.View;

public final class EmployeesClickListener implements View.OnClickListener {
    public final AddServiceProviderActivity activity;

    public EmployeesClickListener(AddServiceProviderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.employeeList == null) {
            activity.callGetEmployeeList();
        } else {
            activity.selectEmployeeDialog();
        }
    }
}
