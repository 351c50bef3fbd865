/*
 * Checks the service-provider form when save is tapped and calls callCreateUpdateService only if
 * no check fails. Checks stop at the first failure. Gender, reporting person, service type, both
 * document checks and end time report with a toast and scroll to their view. Name, mobile, email
 * and manager number instead get setError and focus.
 */
package com.briteria.android.user.ui;

import android.view.View;

import com.android.tools.r8.GeneratedOutlineSupport;
import com.briteria.android.healpers.HelperMethod;

public final class SaveServiceClickListener implements View.OnClickListener {
    public final AddServiceProviderActivity activity;

    public SaveServiceClickListener(AddServiceProviderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Validates the form in order and only submits when every check passes.
        boolean valid = false;
        // This is read once before the checks. nocLayout is hidden while the
        // NocCheckedChangeListener box is checked, which turns off the two document checks below.
        boolean nocVisible = activity.nocLayout.getVisibility() == View.VISIBLE;
        if (activity.editGender.getText().toString().isEmpty()) {
            HelperMethod.showToast(activity.getBaseContext(), "Please select gender", true);
            HelperMethod.scrollToView(activity.scrollView, activity.editGender);
        } else if (GeneratedOutlineSupport.outline29(activity.editTextName)) {
            activity.editTextName.setError("Please enter full name");
            activity.editTextName.requestFocus();
        } else if (!HelperMethod.isValidMobileNumber(activity.editTextNumber.getText().toString())) {
            activity.editTextNumber.setError("Please enter valid mobile number");
            activity.editTextNumber.requestFocus();
        } else if (!GeneratedOutlineSupport.outline29(activity.editEmail)
                && !HelperMethod.isValidEmail(activity.editEmail.getText().toString())) {
            activity.editEmail.setError("Please enter valid email id");
            activity.editEmail.requestFocus();
        } else if (activity.editReportingPerson.getText().toString().isEmpty()) {
            HelperMethod.showToast(activity.getBaseContext(), "Please select reporting person", true);
            HelperMethod.scrollToView(activity.scrollView, activity.editReportingPerson);
        } else if (GeneratedOutlineSupport.outline29(activity.editServiceType)) {
            HelperMethod.showToast(activity.getBaseContext(), "Please select service type", true);
            HelperMethod.scrollToView(activity.scrollView, activity.editServiceType);
        } else if (nocVisible && activity.editDocType.getText().toString().isEmpty()) {
            HelperMethod.showToast(activity.getBaseContext(), "Please select auth document type", true);
            HelperMethod.scrollToView(activity.scrollView, activity.editDocType);
        } else if (nocVisible && activity.imageStringDoc.isEmpty()) {
            HelperMethod.showToast(activity.getBaseContext(), "Please upload document image", true);
            HelperMethod.scrollToView(activity.scrollView, activity.imageViewDoc);
        } else if (GeneratedOutlineSupport.outline29(activity.editEndTime)) {
            HelperMethod.showToast(activity.getBaseContext(), "Please select valid for time", true);
            HelperMethod.scrollToView(activity.scrollView, activity.editEndTime);
        } else if (!GeneratedOutlineSupport.outline29(activity.editManagerNumber)
                && !HelperMethod.isValidMobileNumber(activity.editManagerNumber.getText().toString())) {
            activity.editManagerNumber.setError("Please valid 10-digit mobile number");
            activity.editManagerNumber.requestFocus();
        } else {
            valid = true;
        }
        // valid stays false in every failing branch, so nothing is sent until the reported field
        // is fixed and save is tapped again.
        if (valid) {
            activity.callCreateUpdateService();
        }
    }
}
