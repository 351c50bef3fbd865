package com.android.tools.r8;

import android.widget.EditText;

/**
 * Helpers that R8 outlined from several call sites into one static method each. Each keeps the
 * exact work of the code it replaced.
 */
public class GeneratedOutlineSupport {

    /**
     * Starts a StringBuilder with text, for the caller to keep appending to.
     */
    public static StringBuilder outline17(String text) {
        StringBuilder builder = new StringBuilder();
        builder.append(text);
        return builder;
    }

    /**
     * True when the field holds no text at all (spaces count as text).
     */
    public static boolean outline29(EditText editText) {
        return editText.getText().toString().isEmpty();
    }
}
