package com.briteria.android.user.ui;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.briteria.android.healpers.HelperMethod;

/**
 * Error listener for a delete request. Timeouts and lost connections offer a RETRY keyed to
 * "DeleteFlat"; any other failure only shows a toast, with no retry.
 */
public class MyOfficesFragment$10 implements Response.ErrorListener {
    public final MyOfficesFragment this$0;

    public MyOfficesFragment$10(final MyOfficesFragment this$0) {
        super();
        this.this$0 = this$0;
    }

    @Override
    public void onErrorResponse(final VolleyError volleyError) {
        this.this$0.helperMethod.hideProgressDialog();
        if (volleyError instanceof TimeoutError) {
            this.this$0.handleErrors("Connection timeout", "DeleteFlat");
        }
        else if (volleyError instanceof NoConnectionError) {
            this.this$0.handleErrors("No internet connection", "DeleteFlat");
        }
        else {
            HelperMethod.showToast(this.this$0.getActivity(), "Server unreachable", true);
        }
    }
}
