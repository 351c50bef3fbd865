package com.briteria.android.receptionist.ui;

import android.view.View;

/**
 * Retries a failed check-out request when the retry view is clicked, running callCheckout for
 * "Checkout" and callCheckVisitorDetails for "CheckVisitor". Any other non-null tag does nothing.
 */
public final class CheckOutActivityRetryClickListener implements View.OnClickListener {
    public final CheckOutActivity activity;
    public final String action;

    @Override
    public final void onClick(View view) {
        switch (action) {
            case "Checkout":
                activity.callCheckout();
                return;
            case "CheckVisitor":
                activity.callCheckVisitorDetails();
                return;
            default:
                return;
        }
    }

    public CheckOutActivityRetryClickListener(CheckOutActivity checkOutActivity, String str) {
        this.activity = checkOutActivity;
        this.action = str;
    }
}
