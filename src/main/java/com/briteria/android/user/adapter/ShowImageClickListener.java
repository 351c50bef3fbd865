/*
 * Passes the bitmap currently shown in a daily-help row's image view, together with the adapter's
 * context, to HelperMethod.showImage.
 */
package com.briteria.android.user.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.briteria.android.healpers.HelperMethod;

public final class ShowImageClickListener implements View.OnClickListener {
    private final MyDailyHelpAdapter adapter;
    private final MyDailyHelpAdapter.ViewHolder holder;

    public ShowImageClickListener(MyDailyHelpAdapter adapter, MyDailyHelpAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The cast requires the view to hold a BitmapDrawable at tap time. Keeping the holder
        // rather than a position means the image is read when clicked, not when bound.
        HelperMethod.showImage(adapter.context, ((BitmapDrawable) holder.imageViewDV.getDrawable()).getBitmap());
    }
}
