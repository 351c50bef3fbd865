/*
 * Stand-in for the CodeScanner library (com.budiyev.android.codescanner), which no package
 * registry serves: only the members this app calls.
 */
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

/**
 * Receives each code the scanner decodes. CodeScanner calls it on the main thread.
 */
public interface DecodeCallback {

    void onDecoded(Result result);
}
