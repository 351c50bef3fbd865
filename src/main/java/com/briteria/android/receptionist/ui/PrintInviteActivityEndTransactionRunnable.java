package com.briteria.android.receptionist.ui;

import com.epson.epos2.printer.Printer;

/**
 * Closes an Epson print job by ending the printer's transaction, disconnecting it and then calling
 * finalizeObject. It does nothing when no printer is set.
 */
public final class PrintInviteActivityEndTransactionRunnable implements Runnable {
    public final PrintInviteActivity activity;

    @Override
    public final void run() {
        Printer mPrinter = activity.mPrinter;
        if (mPrinter != null) {
            try {
                // A failure here does not skip the disconnect below; each step is tried on its
                // own.
                mPrinter.endTransaction();
            } catch (Exception e) {
                // Errors are shown through runOnUiThread, so the messages reach the screen even
                // when this runs off the main thread.
                activity.runOnUiThread(new ShowEndTransactionErrorTask(activity, e));
            }
            try {
                activity.mPrinter.disconnect();
            } catch (Exception e2) {
                activity.runOnUiThread(new ShowDisconnectErrorTask(activity, e2));
            }
            // This runs after both attempts, whether or not they failed.
            activity.finalizeObject();
        }
    }

    public PrintInviteActivityEndTransactionRunnable(PrintInviteActivity printInviteActivity) {
        this.activity = printInviteActivity;
    }
}
