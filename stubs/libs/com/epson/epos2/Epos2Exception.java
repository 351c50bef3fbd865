/*
 * Stand-in for the Epson ePOS2 SDK (com.epson.epos2), which no package registry serves: only the
 * members this app calls.
 */
package com.epson.epos2;

/**
 * Thrown by a printer call that fails. The error status is one of the ERR_ codes below.
 */
public class Epos2Exception extends Exception {
    public static final int ERR_PARAM = 1;
    public static final int ERR_ILLEGAL = 5;

    private final int errorStatus;

    public Epos2Exception(int errorStatus) {
        super("Epos2 error " + errorStatus);
        this.errorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return errorStatus;
    }
}
