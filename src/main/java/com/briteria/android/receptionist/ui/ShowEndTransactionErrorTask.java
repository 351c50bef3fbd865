/*
 * Runnable that disconnectPrinter posts to the UI thread when endTransaction throws; run passes
 * the saved exception to showException with method name "endTransaction" and the activity's base
 * context.
 */
package com.briteria.android.receptionist.ui;

class ShowEndTransactionErrorTask implements Runnable {
    private final PrintInviteActivity activity;
    private final Exception exception;

    public ShowEndTransactionErrorTask(PrintInviteActivity printInviteActivity, Exception exc) {
        this.activity = printInviteActivity;
        this.exception = exc;
    }

    @Override
    public synchronized void run() {
        this.activity.showException(this.exception, "endTransaction", this.activity.getBaseContext());
    }
}
