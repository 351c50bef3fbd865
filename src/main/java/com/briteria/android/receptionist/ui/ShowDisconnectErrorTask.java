/*
 * Runnable that disconnectPrinter posts to the UI thread when disconnect throws; run passes the
 * saved exception to showException with method name "disconnect" and the application context.
 */
package com.briteria.android.receptionist.ui;

class ShowDisconnectErrorTask implements Runnable {
    private final PrintInviteActivity activity;
    private final Exception exception;

    public ShowDisconnectErrorTask(PrintInviteActivity printInviteActivity, Exception exc) {
        this.activity = printInviteActivity;
        this.exception = exc;
    }

    @Override
    public synchronized void run() {
        this.activity.showException(this.exception, "disconnect", this.activity.getApplication());
    }
}
