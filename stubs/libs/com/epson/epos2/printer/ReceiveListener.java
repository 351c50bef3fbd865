/*
 * Stand-in for the Epson ePOS2 SDK (com.epson.epos2), which no package registry serves: only the
 * members this app calls.
 */
package com.epson.epos2.printer;

/**
 * Told the outcome of each sendData, on a thread of the printer's own. Code 0 is success.
 */
public interface ReceiveListener {

    void onPtrReceive(Printer printer, int code, PrinterStatusInfo status, String printJobId);
}
