package com.briteria.android.user.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.briteria.android.healpers.HelperMethod;

/**
 * Click handler for the visitor image. It shows whatever bitmap imageVisitor currently holds,
 * which is the placeholder until the photo has loaded.
 */
public class VisitorDetailsActivity$1 implements View.OnClickListener {
    public final VisitorDetailsActivity visitorActivity;

    public VisitorDetailsActivity$1(final VisitorDetailsActivity visitorActivity) {
        this.visitorActivity = visitorActivity;
    }

    @Override
    public void onClick(View view) {
        Bitmap bitmap = ((BitmapDrawable) this.visitorActivity.imageVisitor.getDrawable()).getBitmap();
        VisitorDetailsActivity visitorDetailsActivity = this.visitorActivity;
        HelperMethod.showImage(visitorDetailsActivity, bitmap);
    }
}
