/*
 * Loads the document-type list on first use and shows the choice once it is stored. A null docList
 * triggers callGetDocList; anything else opens selectDocDialog.
 */
package com.briteria.android.user.ui;

import android.view.View;

public final class DocListClickListener implements View.OnClickListener {
    public final AddServiceProviderActivity activity;

    public DocListClickListener(AddServiceProviderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.docList == null) {
            activity.callGetDocList();
        } else {
            activity.selectDocDialog();
        }
    }
}
