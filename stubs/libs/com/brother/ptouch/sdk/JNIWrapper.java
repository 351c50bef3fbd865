/*
 * Stand-in for the Brother Print SDK (com.brother.ptouch.sdk), which no package registry serves:
 * only the members this app calls.
 */
package com.brother.ptouch.sdk;

/**
 * The SDK's bridge to its native raster library.
 */
public class JNIWrapper {

    /**
     * Hands the raster parameters to the native library. The stand-in has no native library:
     * the parameters stay in the Printer's mJniRasterParam, and nothing else is set up.
     */
    public static void initJNI(RasterParam param) {
    }

    /**
     * The parameters the native library rasterises with; paperId is the SDK id of the paper or
     * label in use, 255 when unknown.
     */
    public static class RasterParam {
        public int paperId;
    }
}
