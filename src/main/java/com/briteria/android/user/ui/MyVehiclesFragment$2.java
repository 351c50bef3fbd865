package com.briteria.android.user.ui;

import android.content.Intent;
import android.view.View;

public class MyVehiclesFragment$2 implements View.OnClickListener {
    public final MyVehiclesFragment this$0;

    public MyVehiclesFragment$2(final MyVehiclesFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View view) {
        // Passes ADD_VEHICLE so onActivityResult reloads the list when the add screen returns
        // RESULT_OK.
        this.this$0.startActivityForResult(new Intent(this.this$0.getActivity(), AddUpdateVehicleActivity.class), this.this$0.ADD_VEHICLE);
    }
}
