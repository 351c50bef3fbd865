/*
 * Stand-in for the Epson ePOS2 SDK (com.epson.epos2), which no package registry serves: only the
 * members this app calls.
 */
package com.epson.epos2.printer;

/**
 * A snapshot of the printer's state. Flags are 1 for true and 0 for false. Paper is 0 when
 * there is enough, 1 near its end and 2 at its end. Error status 0 means no error. Battery level
 * 0 is empty and 1 nearly empty.
 */
public class PrinterStatusInfo {
    private final int connection;
    private final int online;
    private final int coverOpen;
    private final int paper;
    private final int paperFeed;
    private final int panelSwitch;
    private final int errorStatus;
    private final int autoRecoverError;
    private final int batteryLevel;

    public PrinterStatusInfo(int connection, int online, int coverOpen, int paper,
                             int paperFeed, int panelSwitch, int errorStatus,
                             int autoRecoverError, int batteryLevel) {
        this.connection = connection;
        this.online = online;
        this.coverOpen = coverOpen;
        this.paper = paper;
        this.paperFeed = paperFeed;
        this.panelSwitch = panelSwitch;
        this.errorStatus = errorStatus;
        this.autoRecoverError = autoRecoverError;
        this.batteryLevel = batteryLevel;
    }

    public int getConnection() {
        return connection;
    }

    public int getOnline() {
        return online;
    }

    public int getCoverOpen() {
        return coverOpen;
    }

    public int getPaper() {
        return paper;
    }

    public int getPaperFeed() {
        return paperFeed;
    }

    public int getPanelSwitch() {
        return panelSwitch;
    }

    public int getErrorStatus() {
        return errorStatus;
    }

    public int getAutoRecoverError() {
        return autoRecoverError;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }
}
