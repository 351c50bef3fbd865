/*
 * Holds the QRTestActivity it was created with and defines no other behavior.
 */
package com.briteria.android.receptionist.ui;

public final class QRTestActivityCallback {
    public final QRTestActivity activity;

    public QRTestActivityCallback(QRTestActivity qRTestActivity) {
        this.activity = qRTestActivity;
    }
}
