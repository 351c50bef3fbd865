package com.briteria.android.user.ui;

import android.content.DialogInterface;

public class MyVehiclesFragment$6 implements DialogInterface.OnClickListener {
    public MyVehiclesFragment$6(final MyVehiclesFragment this$0) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only closes the dialog. Nothing is deleted or changed.
        dialog.dismiss();
    }
}
