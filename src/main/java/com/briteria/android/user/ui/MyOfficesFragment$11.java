package com.briteria.android.user.ui;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.briteria.android.healpers.LocalData;

import java.util.HashMap;
import java.util.Map;

/**
 * Delete request carrying the session headers and a body that depends on whether the entry is
 * pending.
 */
public class MyOfficesFragment$11 extends StringRequest {
    public final MyOfficesFragment this$0;

    public MyOfficesFragment$11(final MyOfficesFragment this$0, final int method, final String url, final Response.Listener listener, final Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.this$0 = this$0;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("Authorization", (LocalData.getAuthToken(this.this$0.getActivity()) != null) ? LocalData.getAuthToken(this.this$0.getActivity()) : "");
        hashMap.put("Accept", "application/json");
        // getCompanyId must not return null, since length() is called on it; an empty id is sent
        // as an empty header.
        hashMap.put("companyuid", (LocalData.getCompanyId(this.this$0.getActivity()).length() != 0) ? LocalData.getCompanyId(this.this$0.getActivity()) : "");
        hashMap.put("logged_user_id", LocalData.getUserId(this.this$0.getActivity()));
        hashMap.put("device_unique_id", LocalData.getDeviceUniqueId(this.this$0.getActivity()));
        hashMap.put("device_type", "android");
        return hashMap;
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        // Pending entries are deleted by pending_id. Approved ones go by society_id and flat_id,
        // where flat_id carries the entry's company id. Volley calls this when it builds the body,
        // so the row is read at send time, not at tap time.
        if (this.this$0.isPending) {
            hashMap.put("logged_user_id", LocalData.getUserId(this.this$0.getActivity()));
            hashMap.put("pending_id", this.this$0.flatsList.get(this.this$0.posSelected).getPendingId());
        }
        else {
            hashMap.put("society_id", this.this$0.flatsList.get(this.this$0.posSelected).getSocietyId());
            hashMap.put("flat_id", this.this$0.flatsList.get(this.this$0.posSelected).getCompanyId());
        }
        return hashMap;
    }
}
