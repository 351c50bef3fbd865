/*
 * Stand-in for the Brother Print SDK (com.brother.ptouch.sdk), which no package registry serves:
 * only the members this app calls.
 */
package com.brother.ptouch.sdk;

/**
 * What a print call reports back.
 */
public class PrinterStatus {
    public final PrinterInfo.ErrorCode errorCode;

    public PrinterStatus(PrinterInfo.ErrorCode errorCode) {
        this.errorCode = errorCode;
    }
}
