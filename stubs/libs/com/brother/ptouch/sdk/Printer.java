/*
 * Stand-in for the Brother Print SDK (com.brother.ptouch.sdk), which no package registry serves:
 * only the members this app calls.
 */
package com.brother.ptouch.sdk;

import android.graphics.Bitmap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A Brother label printer, set up through the static mPrinterInfo. The printer is a device, so
 * this stand-in opens no connection: printImage appends the job to PRINTED_JOBS, where a run can
 * read it back, and reports success.
 */
public class Printer {
    /** The settings shared by every Printer. */
    public static PrinterInfo mPrinterInfo;
    /** Every job printed by any printer, oldest first. */
    public static final List<Job> PRINTED_JOBS = new CopyOnWriteArrayList<>();

    public final JNIWrapper.RasterParam mJniRasterParam = new JNIWrapper.RasterParam();
    private int paperId;

    /**
     * Prepares the path of the native raster data. The stand-in rasterises nothing, so there is
     * nothing to prepare.
     */
    public void geBytePath() {
    }

    /** Sets the SDK id of the paper or label the next jobs print on. */
    public void setPaper(int paperId) {
        this.paperId = paperId;
    }

    /**
     * Reads the model's print area and resolution into the native library. The stand-in has no
     * native library, so there is nothing to read them into.
     */
    public void getPrinterSpec() {
    }

    /** Prints bitmap with the current mPrinterInfo and paper. */
    public PrinterStatus printImage(Bitmap bitmap) {
        PRINTED_JOBS.add(new Job(mPrinterInfo.ipAddress, mPrinterInfo.printerModel, paperId,
                mPrinterInfo.numberOfCopies, bitmap));
        return new PrinterStatus(PrinterInfo.ErrorCode.ERROR_NONE);
    }

    /**
     * One printed job: the address and model of the printer it went to, the paper id, the
     * number of copies and the image.
     */
    public static final class Job {
        public final String ipAddress;
        public final PrinterInfo.Model model;
        public final int paperId;
        public final int numberOfCopies;
        public final Bitmap image;

        Job(String ipAddress, PrinterInfo.Model model, int paperId, int numberOfCopies,
            Bitmap image) {
            this.ipAddress = ipAddress;
            this.model = model;
            this.paperId = paperId;
            this.numberOfCopies = numberOfCopies;
            this.image = image;
        }
    }
}
