/*
 * Holds one static array of nine attribute resource identifiers for BaseCircleIndicator, and the
 * private constructor blocks instances.
 */
package com.briteria.android;

public final class R$styleable {
    public static final int[] BaseCircleIndicator = {2130903220, 2130903221, 2130903222, 2130903223, 2130903224,
            2130903225, 2130903226, 2130903227, 2130903228};

    private R$styleable() {
    }
}
