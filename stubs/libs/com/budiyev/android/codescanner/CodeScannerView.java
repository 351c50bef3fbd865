/*
 * Stand-in for the CodeScanner library (com.budiyev.android.codescanner), which no package
 * registry serves: only the members this app calls.
 */
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The area of the screen where the camera preview is shown. It is a plain FrameLayout, so layouts
 * can declare it by its class name; the stand-in draws no preview in it.
 */
public class CodeScannerView extends FrameLayout {

    public CodeScannerView(Context context) {
        super(context);
    }

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
