/*
 * Stand-in for the Brother Print SDK (com.brother.ptouch.sdk), which no package registry serves:
 * only the members this app calls.
 */
package com.brother.ptouch.sdk;

/**
 * The accessors R8 gathered here when it turned the SDK's enums into ints (enum unboxing); the
 * app calls them by these generated names. An unboxed constant is its ordinal plus one, and 0
 * stands for null, which the accessors refuse with a NullPointerException as the boxed enum
 * would. The stand-in has no vendor id tables, so a constant's id is its ordinal. The label sets
 * hold as many labels as the app allows for each series.
 */
public final class JNIStatus$BatteryTernary$r8$EnumUnboxingUtility {

    public static int getmId$$com$brother$ptouch$sdk$PrinterInfo$Port(int value) {
        return idOf(value);
    }

    public static int getmId$$com$brother$ptouch$sdk$PrinterInfo$Orientation(int value) {
        return idOf(value);
    }

    public static int getmId$$com$brother$ptouch$sdk$PrinterInfo$Halftone(int value) {
        return idOf(value);
    }

    public static int getmId$$com$brother$ptouch$sdk$PrinterInfo$PrintMode(int value) {
        return idOf(value);
    }

    public static int getmId$$com$brother$ptouch$sdk$PrinterInfo$Align(int value) {
        return idOf(value);
    }

    public static int getmId$$com$brother$ptouch$sdk$PrinterInfo$VAlign(int value) {
        return idOf(value);
    }

    public static int getmId$$com$brother$ptouch$sdk$PrinterInfo$PjFeedMode(int value) {
        return idOf(value);
    }

    public static int getmId$$com$brother$ptouch$sdk$PrinterInfo$PjRollCase(int value) {
        return idOf(value);
    }

    public static int getmId$$com$brother$ptouch$sdk$PrinterInfo$CheckPrintEnd(int value) {
        return idOf(value);
    }

    public static int getmId$$com$brother$ptouch$sdk$PrinterInfo$PrintQuality(int value) {
        return idOf(value);
    }

    public static int getmId$$com$brother$ptouch$sdk$PrinterInfo$PjPaperKind(int value) {
        return idOf(value);
    }

    public static int getmPaperId$$com$brother$ptouch$sdk$PrinterInfo$PaperSize(int value) {
        return idOf(value);
    }

    public static int[] com$brother$ptouch$sdk$LabelInfo$PT3$s$values() {
        return values(5);
    }

    public static int getmId$$com$brother$ptouch$sdk$LabelInfo$PT3(int value) {
        return idOf(value);
    }

    public static int[] com$brother$ptouch$sdk$LabelInfo$PT$s$values() {
        return values(21);
    }

    public static int getmId$$com$brother$ptouch$sdk$LabelInfo$PT(int value) {
        return idOf(value);
    }

    public static int[] com$brother$ptouch$sdk$LabelInfo$QL700$s$values() {
        return values(20);
    }

    public static int getmId$$com$brother$ptouch$sdk$LabelInfo$QL700(int value) {
        return idOf(value);
    }

    public static int[] com$brother$ptouch$sdk$LabelInfo$QL1100$s$values() {
        return values(23);
    }

    public static int getmId$$com$brother$ptouch$sdk$LabelInfo$QL1100(int value) {
        return idOf(value);
    }

    public static int[] com$brother$ptouch$sdk$LabelInfo$QL1115$s$values() {
        return values(27);
    }

    public static int getmId$$com$brother$ptouch$sdk$LabelInfo$QL1115(int value) {
        return idOf(value);
    }

    // The unboxed constants of an enum with count constants: 1 to count.
    private static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    private static int idOf(int value) {
        if (value == 0) {
            throw new NullPointerException();
        }
        return value - 1;
    }
}
