/*
 * Takes a scanned code result and returns its text to the calling screen under the "Number" extra
 * with RESULT_OK. It then leaves the scan screen and releases the scanner.
 */
package com.briteria.android.receptionist.ui;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.Result;

public final class QRTestActivityResultRunnable implements Runnable {
    public final QRTestActivity activity;
    public final Result result;

    @Override
    public final void run() {
        // The text is also stored in searchedNumber on the activity before it is put into the
        // intent.
        activity.searchedNumber = result.getText();
        // setResult must run before onBackPressed, because a result set after finishing is not
        // delivered.
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("Number", activity.searchedNumber));
        activity.onBackPressed();
        // The scanner's resources are released last, after the result is set and leaving has
        // begun.
        activity.codeScanner.releaseResources();
    }

    public QRTestActivityResultRunnable(QRTestActivity qRTestActivity, Result result) {
        this.activity = qRTestActivity;
        this.result = result;
    }
}
