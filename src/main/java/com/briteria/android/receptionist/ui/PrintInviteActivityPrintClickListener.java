/*
 * Prints the invite card shown in inviteView to the configured label printer. It draws the view
 * into a bitmap, then takes one of two paths depending on printerBrand. For "brother" it fills the
 * shared Printer.mPrinterInfo, works out the paper id, prepares the SDK and hands printer and
 * bitmap to HelperMethod.PrinterThread. For "epson" it builds image, feed and cut commands on
 * activity.mPrinter, then connects, begins a transaction, checks status and sends the data; each
 * failing step reports through showException and ends with finalizeObject. A null brand, a missing
 * printer address or any other brand shows "No printer found".
 */
package com.briteria.android.receptionist.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.briteria.android.healpers.HttpHeaderParser;
import com.brother.ptouch.sdk.JNIStatus$BatteryTernary$r8$EnumUnboxingUtility;
import com.brother.ptouch.sdk.JNIWrapper;
import com.brother.ptouch.sdk.Printer;
import com.brother.ptouch.sdk.PrinterInfo;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;

public final class PrintInviteActivityPrintClickListener implements View.OnClickListener {
    public final PrintInviteActivity activity;

    @Override
    public final void onClick(View view) {
        String printerBrand = activity.printerBrand;
        // Both checks must pass before any drawing; if either fails, control falls to the toast at
        // the end.
        if (printerBrand != null) {
            if (LocalData.getPrinterAddress(activity.getBaseContext()) != null) {
                // The invite is drawn into a bitmap once here, and each brand scales it to its own
                // size.
                Bitmap b = HelperMethod.createBitmapFromView(activity.getBaseContext(), activity.inviteView);
                if (activity.printerBrand.equalsIgnoreCase("brother")) {
                    // The Brother path uses a 696 by 1000 pixel bitmap, scaled without filtering.
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, 696, 1000, false);
                    Printer printer = new Printer();
                    // Printer.mPrinterInfo is static, so it is created only when missing and is
                    // otherwise reused and overwritten by the settings below.
                    if (Printer.mPrinterInfo == null) {
                        Printer.mPrinterInfo = new PrinterInfo();
                    }
                    PrinterInfo printerInfo = Printer.mPrinterInfo;
                    // All print settings are fixed here except ipAddress, which comes from the
                    // stored printer address.
                    printerInfo.printerModel = PrinterInfo.Model.QL_720NW;
                    printerInfo.port = 3;
                    printerInfo.paperSize = 1;
                    printerInfo.printMode = 1;
                    printerInfo.align = 2;
                    printerInfo.valign = 2;
                    printerInfo.orientation = 1;
                    printerInfo.numberOfCopies = 1;
                    printerInfo.ipAddress = LocalData.getPrinterAddress(activity);
                    printerInfo.labelNameIndex = 15;
                    printerInfo.isAutoCut = true;
                    printerInfo.isCutAtEnd = false;
                    // This assignment writes back the same object that was read into printerInfo
                    // above.
                    Printer.mPrinterInfo = printerInfo;
                    // Look up the SDK ids of the configured settings
                    JNIStatus$BatteryTernary$r8$EnumUnboxingUtility.getmId$$com$brother$ptouch$sdk$PrinterInfo$Port(Printer.mPrinterInfo.port);
                    JNIStatus$BatteryTernary$r8$EnumUnboxingUtility.getmId$$com$brother$ptouch$sdk$PrinterInfo$Orientation(Printer.mPrinterInfo.orientation);
                    JNIStatus$BatteryTernary$r8$EnumUnboxingUtility.getmId$$com$brother$ptouch$sdk$PrinterInfo$Halftone(Printer.mPrinterInfo.halftone);
                    JNIStatus$BatteryTernary$r8$EnumUnboxingUtility.getmId$$com$brother$ptouch$sdk$PrinterInfo$PrintMode(Printer.mPrinterInfo.printMode);
                    JNIStatus$BatteryTernary$r8$EnumUnboxingUtility.getmId$$com$brother$ptouch$sdk$PrinterInfo$Align(Printer.mPrinterInfo.align);
                    JNIStatus$BatteryTernary$r8$EnumUnboxingUtility.getmId$$com$brother$ptouch$sdk$PrinterInfo$VAlign(Printer.mPrinterInfo.valign);
                    JNIStatus$BatteryTernary$r8$EnumUnboxingUtility.getmId$$com$brother$ptouch$sdk$PrinterInfo$Align(Printer.mPrinterInfo.paperPosition);
                    JNIStatus$BatteryTernary$r8$EnumUnboxingUtility.getmId$$com$brother$ptouch$sdk$PrinterInfo$PjFeedMode(Printer.mPrinterInfo.pjFeedMode);
                    JNIStatus$BatteryTernary$r8$EnumUnboxingUtility.getmId$$com$brother$ptouch$sdk$PrinterInfo$PjRollCase(Printer.mPrinterInfo.rollPrinterCase);
                    JNIStatus$BatteryTernary$r8$EnumUnboxingUtility.getmId$$com$brother$ptouch$sdk$PrinterInfo$CheckPrintEnd(Printer.mPrinterInfo.checkPrintEnd);
                    JNIStatus$BatteryTernary$r8$EnumUnboxingUtility.getmId$$com$brother$ptouch$sdk$PrinterInfo$PrintQuality(Printer.mPrinterInfo.printQuality);
                    JNIStatus$BatteryTernary$r8$EnumUnboxingUtility.getmId$$com$brother$ptouch$sdk$PrinterInfo$PjPaperKind(Printer.mPrinterInfo.pjPaperKind);
                    // For a custom-paper model the paper size is forced to 1, which matches the
                    // value already set above.
                    if (Printer.mPrinterInfo.printerModel.customPaperPrinter()) {
                        Printer.mPrinterInfo.paperSize = 1;
                    }
                    PrinterInfo currentInfo = Printer.mPrinterInfo;
                    // This is the label index set above, 15.
                    int labelNameIndex = currentInfo.labelNameIndex;
                    if (currentInfo.printerModel.labelPrinter()) {
                        // Map the label index to the paper id of the printer series; 255 when unknown
                        int series = Printer.mPrinterInfo.printerModel.mSeries;
                        int paperId;
                        // For example, with labelNameIndex 15: series 4 accepts indices 0 to 19,
                        // so paperId is the id of the sixteenth QL700 label; series 3 accepts only
                        // 0 to 4, so it gives 255.
                        if (series == 3) {
                            int[] labels = JNIStatus$BatteryTernary$r8$EnumUnboxingUtility.com$brother$ptouch$sdk$LabelInfo$PT3$s$values();
                            if (labelNameIndex >= 0 && 5 > labelNameIndex) {
                                paperId = JNIStatus$BatteryTernary$r8$EnumUnboxingUtility.getmId$$com$brother$ptouch$sdk$LabelInfo$PT3(labels[labelNameIndex]);
                            } else {
                                paperId = 255;
                            }
                        } else if (series == 2) {
                            int[] labels = JNIStatus$BatteryTernary$r8$EnumUnboxingUtility.com$brother$ptouch$sdk$LabelInfo$PT$s$values();
                            if (labelNameIndex >= 0 && 21 > labelNameIndex) {
                                paperId = JNIStatus$BatteryTernary$r8$EnumUnboxingUtility.getmId$$com$brother$ptouch$sdk$LabelInfo$PT(labels[labelNameIndex]);
                            } else {
                                paperId = 255;
                            }
                        } else if (series == 4) {
                            int[] labels = JNIStatus$BatteryTernary$r8$EnumUnboxingUtility.com$brother$ptouch$sdk$LabelInfo$QL700$s$values();
                            if (labelNameIndex >= 0 && 20 > labelNameIndex) {
                                paperId = JNIStatus$BatteryTernary$r8$EnumUnboxingUtility.getmId$$com$brother$ptouch$sdk$LabelInfo$QL700(labels[labelNameIndex]);
                            } else {
                                paperId = 255;
                            }
                        } else if (series == 5) {
                            int[] labels = JNIStatus$BatteryTernary$r8$EnumUnboxingUtility.com$brother$ptouch$sdk$LabelInfo$QL1100$s$values();
                            if (labelNameIndex >= 0 && 23 > labelNameIndex) {
                                paperId = JNIStatus$BatteryTernary$r8$EnumUnboxingUtility.getmId$$com$brother$ptouch$sdk$LabelInfo$QL1100(labels[labelNameIndex]);
                            } else {
                                paperId = 255;
                            }
                        } else if (series == 6) {
                            int[] labels = JNIStatus$BatteryTernary$r8$EnumUnboxingUtility.com$brother$ptouch$sdk$LabelInfo$QL1115$s$values();
                            if (labelNameIndex >= 0 && 27 > labelNameIndex) {
                                paperId = JNIStatus$BatteryTernary$r8$EnumUnboxingUtility.getmId$$com$brother$ptouch$sdk$LabelInfo$QL1115(labels[labelNameIndex]);
                            } else {
                                paperId = 255;
                            }
                        } else {
                            paperId = 255;
                        }
                        // The chosen id goes into the raster parameters that initJNI receives
                        // below.
                        printer.mJniRasterParam.paperId = paperId;
                    } else {
                        // Models that are not label printers take their paper id from paperSize
                        // instead.
                        printer.mJniRasterParam.paperId = JNIStatus$BatteryTernary$r8$EnumUnboxingUtility.getmPaperId$$com$brother$ptouch$sdk$PrinterInfo$PaperSize(Printer.mPrinterInfo.paperSize);
                    }
                    printer.geBytePath();
                    // initJNI is given mJniRasterParam only after paperId has been set on one of
                    // the two branches above.
                    JNIWrapper.initJNI(printer.mJniRasterParam);
                    HttpHeaderParser.f_d("Brother Print SDK", "setPrinterInfo start");
                    // A model that is neither custom-paper nor a label printer uses the paperSize
                    // id; the other models reuse the paperId already stored in the raster
                    // parameters.
                    if (!Printer.mPrinterInfo.printerModel.customPaperPrinter()
                            && !Printer.mPrinterInfo.printerModel.labelPrinter()) {
                        printer.setPaper(JNIStatus$BatteryTernary$r8$EnumUnboxingUtility.getmPaperId$$com$brother$ptouch$sdk$PrinterInfo$PaperSize(Printer.mPrinterInfo.paperSize));
                    } else {
                        printer.setPaper(printer.mJniRasterParam.paperId);
                    }
                    printer.getPrinterSpec();
                    HelperMethod.setBluetooth(true);
                    // Printing runs in HelperMethod.PrinterThread with the configured printer and
                    // the scaled bitmap, and the click handler returns right after starting it.
                    new HelperMethod.PrinterThread(activity)
                            .execute(new HelperMethod.MyTaskParams[]{new HelperMethod.MyTaskParams(printer, scaledBitmap)});
                    return;
                } else if (activity.printerBrand.equalsIgnoreCase("epson")) {
                    // The Epson path uses a 550 by 800 pixel bitmap, scaled without filtering.
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, 550, 800, false);
                    HelperMethod.setBluetooth(true);
                    // step names the current step so showException can report where it failed:
                    // "Printer" for construction, then each add call.
                    String step = "Printer";
                    boolean createReceiptData;
                    try {
                        // If construction fails, the exception is reported with the step "Printer"
                        // and nothing below runs.
                        activity.mPrinter = new com.epson.epos2.printer.Printer(1, 0, activity.getBaseContext());
                        createReceiptData = true;
                    } catch (Exception e) {
                        activity.showException(e, step, activity.getBaseContext());
                        createReceiptData = false;
                    }
                    if (createReceiptData) {
                        // The activity receives the printer's receive events.
                        activity.mPrinter.setReceiveEventListener(activity);
                        // createReceiptData is reused and now becomes true only if all three add
                        // calls succeed.
                        createReceiptData = false;
                        com.epson.epos2.printer.Printer mPrinter2 = activity.mPrinter;
                        if (mPrinter2 != null) {
                            try {
                                step = "addImage";
                                mPrinter2.addImage(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), 1, 0, 0, -2.0d, 2);
                                step = "addFeedLine";
                                mPrinter2.addFeedLine(1);
                                step = "addCut";
                                mPrinter2.addCut(1);
                                createReceiptData = true;
                            } catch (Exception e2) {
                                activity.showException(e2, step, activity.getBaseContext());
                            }
                        }
                        // If any add call failed, the printer object is finalized and nothing is
                        // sent.
                        if (!createReceiptData) {
                            activity.finalizeObject();
                        } else {
                            boolean sendData;
                            com.epson.epos2.printer.Printer mPrinter3 = activity.mPrinter;
                            if (mPrinter3 != null) {
                                boolean connected;
                                try {
                                    // The address is read again here from the base context and
                                    // passed to connect.
                                    mPrinter3.connect(LocalData.getPrinterAddress(activity.getBaseContext()), -2);
                                    connected = true;
                                } catch (Exception e3) {
                                    activity.showException(e3, "connect", activity.getBaseContext());
                                    connected = false;
                                }
                                if (connected) {
                                    boolean transactionBegun;
                                    try {
                                        activity.mPrinter.beginTransaction();
                                        transactionBegun = true;
                                    } catch (Exception e32) {
                                        activity.showException(e32, "beginTransaction", activity.getBaseContext());
                                        transactionBegun = false;
                                    }
                                    // If beginTransaction fails, the printer is disconnected and
                                    // connected is set to false, so the status and send steps are
                                    // skipped.
                                    if (!transactionBegun) {
                                        try {
                                            activity.mPrinter.disconnect();
                                        } catch (Epos2Exception e4) {
                                            connected = false;
                                        }
                                        connected = false;
                                    }
                                }
                                if (connected) {
                                    boolean printerReady;
                                    // The status goes to dispPrinterWarnings before readiness is
                                    // judged.
                                    PrinterStatusInfo status = activity.mPrinter.getStatus();
                                    activity.dispPrinterWarnings(status);
                                    // The printer counts as ready only when the status exists and
                                    // both connection and online are non-zero. For example,
                                    // connection 1 with online 0 leads to makeErrorMessage and a
                                    // disconnect.
                                    if (status == null) {
                                        printerReady = false;
                                    } else if (status.getConnection() == 0) {
                                        printerReady = false;
                                    } else if (status.getOnline() == 0) {
                                        printerReady = false;
                                    } else {
                                        printerReady = true;
                                    }
                                    if (printerReady) {
                                        try {
                                            // On success sendData is true, and the method returns
                                            // with the printer still connected and not finalized.
                                            // PrintInviteActivityEndTransactionRunnable performs
                                            // those closing steps.
                                            activity.mPrinter.sendData(-2);
                                            sendData = true;
                                        } catch (Exception e5) {
                                            activity.showException(e5, "sendData", activity.getBaseContext());
                                            sendData = false;
                                            // A disconnect failure after a failed send is ignored
                                            // so that finalizeObject below still runs.
                                            try {
                                                activity.mPrinter.disconnect();
                                            } catch (Exception e) {
                                                // ignored
                                            }
                                        }
                                    } else {
                                        activity.show(activity.makeErrorMessage(status));
                                        try {
                                            activity.mPrinter.disconnect();
                                        } catch (Exception e6) {
                                            // ignored
                                        }
                                        sendData = false;
                                    }
                                } else {
                                    sendData = false;
                                }
                            } else {
                                sendData = false;
                            }
                            // Every path that built the data but did not send it finalizes the
                            // printer here, once.
                            if (!sendData) {
                                activity.finalizeObject();
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                } else {
                    // The brand is set but is neither "brother" nor "epson", compared without
                    // regard to case.
                    HelperMethod.showToast(activity.getBaseContext(), "No printer found", true);
                    return;
                }
            }
        }
        // This is reached when printerBrand is null or no printer address is stored.
        HelperMethod.showToast(activity.getBaseContext(), "No printer found", true);
    }

    public PrintInviteActivityPrintClickListener(PrintInviteActivity printInviteActivity) {
        this.activity = printInviteActivity;
    }
}
