package com.briteria.android.user.ui;

import android.content.Intent;
import android.view.View;

import com.briteria.android.healpers.LocalData;

/**
 * Opens AddOfficeActivity for a result coded ADD_FLAT, so a successful add reloads the list.
 */
public class MyOfficesFragment$5 implements View.OnClickListener {
    public final MyOfficesFragment this$0;

    public MyOfficesFragment$5(final MyOfficesFragment this$0) {
        super();
        this.this$0 = this$0;
    }

    @Override
    public void onClick(final View view) {
        // newUser is "1" when no company id is stored yet, otherwise "0".
        this.this$0.startActivityForResult(new Intent(this.this$0.getActivity(), AddOfficeActivity.class).putExtra("newUser", (LocalData.getCompanyId(this.this$0.getActivity()).length() == 0) ? "1" : "0"), this.this$0.ADD_FLAT);
    }
}
