/*
 * Stand-in for the Brother Print SDK (com.brother.ptouch.sdk), which no package registry serves:
 * only the members this app calls.
 */
package com.brother.ptouch.sdk;

/**
 * The print settings. The settings that are enums in the SDK are held as R8's enum unboxing
 * leaves them: an int that is 1 for the first constant, 2 for the second and so on, 0 standing
 * for none. JNIStatus$BatteryTernary$r8$EnumUnboxingUtility reads their ids. A new PrinterInfo
 * has the first constant of each and one copy.
 */
public class PrinterInfo {
    public Model printerModel;
    public String ipAddress;
    public int numberOfCopies = 1;
    public int labelNameIndex;
    public boolean isAutoCut;
    public boolean isCutAtEnd;
    public int port = 1;
    public int orientation = 1;
    public int halftone = 1;
    public int printMode = 1;
    public int paperSize = 1;
    public int align = 1;
    public int valign = 1;
    public int paperPosition = 1;
    public int pjFeedMode = 1;
    public int rollPrinterCase = 1;
    public int checkPrintEnd = 1;
    public int printQuality = 1;
    public int pjPaperKind = 1;

    /**
     * A printer model. mSeries names the label set the model takes (4 is the QL-700 labels);
     * labelPrinter models print on labels, customPaperPrinter ones on paper sizes of their own.
     */
    public enum Model {
        QL_720NW(4, true, false);

        public final int mSeries;
        private final boolean labelPrinter;
        private final boolean customPaperPrinter;

        Model(int series, boolean labelPrinter, boolean customPaperPrinter) {
            this.mSeries = series;
            this.labelPrinter = labelPrinter;
            this.customPaperPrinter = customPaperPrinter;
        }

        public boolean labelPrinter() {
            return labelPrinter;
        }

        public boolean customPaperPrinter() {
            return customPaperPrinter;
        }
    }

    /** The outcome of a print. */
    public enum ErrorCode {
        ERROR_NONE
    }
}
