/*
 * Stand-in for the Epson ePOS2 SDK (com.epson.epos2), which no package registry serves: only the
 * members this app calls.
 */
package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.epson.epos2.Epos2Exception;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An Epson receipt printer. Commands are buffered by the add calls and sent as one job by
 * sendData. The printer is a device, so this stand-in opens no connection: connect only keeps the
 * target (such as "TCP:" and an address), sendData appends the job to PRINTED_JOBS, where a run
 * can read it back, and then reports success (code 0) to the ReceiveListener on a thread of its
 * own, as the SDK does once the printer has answered. The printer is always online, with paper
 * and battery.
 */
public class Printer {
    /** Every job sent by any printer, oldest first. */
    public static final List<Job> PRINTED_JOBS = new CopyOnWriteArrayList<>();

    // Any level above 1 (nearly empty) is enough to print without a warning.
    private static final int BATTERY_LEVEL_OK = 2;

    private final List<String> commands = new ArrayList<>();
    private final List<Bitmap> images = new ArrayList<>();
    private ReceiveListener receiveListener;
    private String target;

    /** The stand-in prints the same way for every series and language. */
    public Printer(int series, int lang, Context context) {
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        this.receiveListener = listener;
    }

    /** Buffers the part of data starting at (x, y) of the given size. */
    public synchronized void addImage(Bitmap data, int x, int y, int width, int height, int color,
                                      int mode, int halftone, double brightness, int compress)
            throws Epos2Exception {
        if (data == null) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        images.add(Bitmap.createBitmap(data, x, y, width, height));
        commands.add("image " + width + "x" + height);
    }

    public synchronized void addFeedLine(int line) throws Epos2Exception {
        commands.add("feed " + line);
    }

    public synchronized void addCut(int type) throws Epos2Exception {
        commands.add("cut " + type);
    }

    /** Removes every buffered command. */
    public synchronized void clearCommandBuffer() {
        commands.clear();
        images.clear();
    }

    public synchronized void connect(String target, int timeout) throws Epos2Exception {
        if (target == null || target.isEmpty()) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        this.target = target;
    }

    public synchronized void disconnect() throws Epos2Exception {
        target = null;
    }

    public synchronized void beginTransaction() throws Epos2Exception {
        requireConnected();
    }

    public synchronized void endTransaction() throws Epos2Exception {
        requireConnected();
    }

    /** Null while not connected. */
    public synchronized PrinterStatusInfo getStatus() {
        if (target == null) {
            return null;
        }
        return new PrinterStatusInfo(1, 1, 0, 0, 0, 0, 0, 0, BATTERY_LEVEL_OK);
    }

    /**
     * Prints the buffered commands as one job. The buffer is kept until clearCommandBuffer. The
     * listener is told the outcome later, on another thread, with the job's number in
     * PRINTED_JOBS as its id.
     */
    public synchronized void sendData(int timeout) throws Epos2Exception {
        requireConnected();
        final Job job = new Job(target, commands, images);
        PRINTED_JOBS.add(job);
        final String printJobId = String.valueOf(PRINTED_JOBS.indexOf(job));
        final PrinterStatusInfo status = getStatus();
        final ReceiveListener listener = receiveListener;
        if (listener != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    listener.onPtrReceive(Printer.this, 0, status, printJobId);
                }
            }).start();
        }
    }

    private void requireConnected() throws Epos2Exception {
        if (target == null) {
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        }
    }

    /**
     * One job sent to a printer: the target it went to, its commands in order (such as
     * "image 550x800", "feed 1", "cut 1") and the bitmaps of its image commands.
     */
    public static final class Job {
        public final String target;
        public final List<String> commands;
        public final List<Bitmap> images;

        Job(String target, List<String> commands, List<Bitmap> images) {
            this.target = target;
            this.commands = Collections.unmodifiableList(new ArrayList<>(commands));
            this.images = Collections.unmodifiableList(new ArrayList<>(images));
        }
    }
}
