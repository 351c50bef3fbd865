/*
 * Stand-in for the CodeScanner library (com.budiyev.android.codescanner), which no package
 * registry serves: only the members this app calls.
 */
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes barcodes in camera frames with ZXing and hands each result to the DecodeCallback on the
 * main thread. The camera is a device the stand-in does not drive: frames are fed to it through
 * decodeFrame, and they are decoded only between startPreview and releaseResources.
 */
public class CodeScanner {
    /** Every format ZXing can read. */
    public static final List<BarcodeFormat> ALL_FORMATS =
            Collections.unmodifiableList(Arrays.asList(BarcodeFormat.values()));
    /** The first back-facing camera, as opposed to a camera id such as 0 or 1. */
    public static final int CAMERA_BACK = -1;
    /** The first front-facing camera, as opposed to a camera id such as 0 or 1. */
    public static final int CAMERA_FRONT = -2;

    private final MultiFormatReader reader = new MultiFormatReader();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private int camera = CAMERA_BACK;
    private DecodeCallback decodeCallback;
    private boolean previewActive;

    /** The stand-in shows no preview, so scannerView is left as it is. */
    public CodeScanner(Context context, CodeScannerView scannerView) {
        setFormats(ALL_FORMATS);
    }

    public void setFormats(List<BarcodeFormat> formats) {
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        reader.setHints(hints);
    }

    /** Takes CAMERA_BACK, CAMERA_FRONT or a camera id. */
    public void setCamera(int camera) {
        this.camera = camera;
    }

    public int getCamera() {
        return camera;
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public void startPreview() {
        previewActive = true;
    }

    /** Stops the preview; frames fed afterwards are not decoded until startPreview is called. */
    public void releaseResources() {
        previewActive = false;
    }

    /**
     * Decodes one camera frame. When a code is found, the decode callback receives the result on
     * the main thread. Returns the result, or null when the preview is not running or the frame
     * holds no code of the set formats.
     */
    public Result decodeFrame(Bitmap frame) {
        if (!previewActive) {
            return null;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        final Result result;
        try {
            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
        final DecodeCallback callback = decodeCallback;
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onDecoded(result);
                }
            });
        }
        return result;
    }
}
