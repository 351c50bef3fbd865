/*
 * Sorts VisitorPersonModel items, shared through INSTANCE because it keeps no state.
 */
package com.briteria.android.user.ui;

import com.briteria.android.user.model.VisitorPersonModel;

import java.util.Comparator;

public final class VisitorShortDatetimeComparator implements Comparator {

    public static final VisitorShortDatetimeComparator INSTANCE = new VisitorShortDatetimeComparator();

    // Orders visitors by shortDatetime, descending.
    @Override
    public final int compare(Object first, Object second) {
        VisitorPersonModel model = (VisitorPersonModel) first;
        // The operands are swapped: if first's shortDatetime compares lower than second's, the
        // result is positive and first sorts after second. Objects that are not VisitorPersonModel
        // fail the cast.
        return ((VisitorPersonModel) second).shortDatetime.compareTo(model.shortDatetime);
    }
}
