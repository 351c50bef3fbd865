package com.briteria.android.receptionist.ui;

import com.budiyev.android.codescanner.DecodeCallback;
import com.google.zxing.Result;

/**
 * Hands each decoded code to QRTestActivityResultRunnable on the UI thread, which returns the
 * text to the caller as the "Number" extra.
 */
public final class QRTestDecodeCallback implements DecodeCallback {
    public final QRTestActivity activity;

    @Override
    public final void onDecoded(Result result) {
        activity.runOnUiThread(new QRTestActivityResultRunnable(activity, result));
    }

    public QRTestDecodeCallback(QRTestActivity qRTestActivity) {
        this.activity = qRTestActivity;
    }
}
