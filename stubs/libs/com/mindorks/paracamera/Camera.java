/*
 * Stand-in for the ParaCamera library (com.mindorks.paracamera), which no package registry
 * serves: only the members this app calls.
 */
package com.mindorks.paracamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Takes a photo through the system camera app and reads it back as a bitmap. The picture is
 * written to directory/name.format under the app's files dir. The camera app is given that file
 * as a plain file Uri, so no FileProvider has to be declared. That suits host runs: on a device,
 * Android refuses a file Uri in an intent from an app that targets API 24 or later. Once the
 * result arrives, getCameraBitmap turns it upright (when asked), scales it to the set height and
 * saves it again at the set compression. The format is a Bitmap.CompressFormat name in any case,
 * such as "jpeg".
 */
public class Camera {
    /** The request code used when the builder is given none. */
    public static final int REQUEST_TAKE_PHOTO = 1;
    public static final String IMAGE_JPEG = "jpeg";

    private final Activity activity;
    private final boolean resetToCorrectOrientation;
    private final int requestCode;
    private final String directory;
    private final String name;
    private final String imageFormat;
    private final int compression;
    private final int imageHeight;
    private String cameraBitmapPath;

    private Camera(Activity activity, Builder builder) {
        this.activity = activity;
        this.resetToCorrectOrientation = builder.resetToCorrectOrientation;
        this.requestCode = builder.requestCode;
        this.directory = builder.directory;
        this.name = builder.name;
        this.imageFormat = builder.imageFormat;
        this.compression = builder.compression;
        this.imageHeight = builder.imageHeight;
    }

    /**
     * Starts the camera app for a result under the builder's request code. Without a camera app
     * startActivityForResult throws ActivityNotFoundException.
     */
    public void takePicture() throws IOException {
        File folder = new File(activity.getFilesDir(), directory);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        File image = new File(folder, name + "." + imageFormat);
        cameraBitmapPath = image.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Reads the photo back, scaled to the set height with its aspect ratio kept, and saves it
     * again in the set format and compression. Returns null when there is no photo to read.
     */
    public Bitmap getCameraBitmap() {
        if (cameraBitmapPath == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(cameraBitmapPath);
        if (bitmap == null) {
            return null;
        }
        if (resetToCorrectOrientation) {
            bitmap = rotateUpright(bitmap);
        }
        if (imageHeight > 0 && bitmap.getHeight() != imageHeight) {
            float scale = imageHeight / (float) bitmap.getHeight();
            int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
            bitmap = Bitmap.createScaledBitmap(bitmap, width, imageHeight, true);
        }
        try (FileOutputStream out = new FileOutputStream(cameraBitmapPath)) {
            Bitmap.CompressFormat format =
                    Bitmap.CompressFormat.valueOf(imageFormat.toUpperCase(Locale.ROOT));
            bitmap.compress(format, compression, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /** Deletes the photo file, if one was taken. */
    public void deleteImage() {
        if (cameraBitmapPath != null) {
            new File(cameraBitmapPath).delete();
        }
    }

    // Turns the bitmap by the angle its EXIF orientation tag gives.
    private Bitmap rotateUpright(Bitmap bitmap) {
        int degrees;
        try {
            switch (new ExifInterface(cameraBitmapPath).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
                    break;
            }
        } catch (IOException e) {
            degrees = 0;
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                true);
    }

    /**
     * Collects the capture settings. Unset, the request code is REQUEST_TAKE_PHOTO, the format
     * JPEG, the compression 100 and the height that of the photo.
     */
    public static class Builder {
        private boolean resetToCorrectOrientation;
        private int requestCode = REQUEST_TAKE_PHOTO;
        private String directory = "";
        private String name = "IMG_" + System.currentTimeMillis();
        private String imageFormat = IMAGE_JPEG;
        private int compression = 100;
        private int imageHeight;

        public Builder resetToCorrectOrientation(boolean reset) {
            this.resetToCorrectOrientation = reset;
            return this;
        }

        public Builder setTakePhotoRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setDirectory(String directory) {
            this.directory = directory;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setImageFormat(String imageFormat) {
            this.imageFormat = imageFormat;
            return this;
        }

        public Builder setCompression(int compression) {
            this.compression = compression;
            return this;
        }

        public Builder setImageHeight(int imageHeight) {
            this.imageHeight = imageHeight;
            return this;
        }

        public Camera build(Activity activity) {
            return new Camera(activity, this);
        }
    }
}
