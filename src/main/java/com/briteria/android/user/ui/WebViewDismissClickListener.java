/*
 * Shared stateless button listener with an empty onClick, so a tap does nothing beyond what the
 * dialog itself does on a button press.
 */
package com.briteria.android.user.ui;

import android.content.DialogInterface;

public final class WebViewDismissClickListener implements DialogInterface.OnClickListener {

    public static final WebViewDismissClickListener INSTANCE = new WebViewDismissClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
