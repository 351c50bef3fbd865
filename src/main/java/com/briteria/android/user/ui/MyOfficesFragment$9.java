package com.briteria.android.user.ui;

import com.android.volley.Response;
import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.user.adapter.MyOfficesAdapter;

import org.json.JSONObject;

/**
 * Success listener for a delete request. It keeps the list in step with the server once the server
 * confirms the removal.
 */
public class MyOfficesFragment$9 implements Response.Listener<String> {
    public final MyOfficesFragment this$0;

    public MyOfficesFragment$9(final MyOfficesFragment this$0) {
        super();
        this.this$0 = this$0;
    }

    @Override
    public void onResponse(final String s) {
        this.this$0.helperMethod.hideProgressDialog();
        try {
            final JSONObject jsonObject = new JSONObject(s);
            if (jsonObject.getBoolean("status")) {
                HelperMethod.showToast(this.this$0.getActivity(), jsonObject.getString("message"), false);
                // The lookup runs only for approved entries, because the isPending check
                // short-circuits first. A match with the stored company id clears the stored
                // office data and starts an asynchronous reload.
                if (!this.this$0.isPending && this.this$0.flatsList.get(this.this$0.posSelected).getCompanyId().equals(LocalData.getCompanyId(this.this$0.getActivity()))) {
                    this.this$0.callGetFlatList();
                    LocalData.clearFlatData(this.this$0.getActivity());
                }
                // Removed by position while the reload is still in flight. An out-of-range
                // posSelected throws and is swallowed below.
                this.this$0.flatsList.remove(this.this$0.posSelected);
                MyOfficesAdapter adapter = this.this$0.adapter;
                adapter.flatList = this.this$0.flatsList;
                adapter.notifyDataSetChanged();
            }
            else if (jsonObject.getString("message").equalsIgnoreCase(this.this$0.getResources().getString(R.string.invalid_user_request))) {
                HelperMethod.logOutUser(this.this$0.getActivity());
            }
            else {
                HelperMethod.showToast(this.this$0.getActivity(), jsonObject.getString("message"), true);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            this.this$0.callGetFlatList();
        }
    }
}
