package com.briteria.android.healpers.frontcamera;

import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.briteria.android.R;
import com.briteria.android.receptionist.ui.CaptureImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Live camera preview with a capture button, hosted by CaptureImageActivity. The photo is saved
 * as a JPEG file in the app's cache directory; its path and the clockwise rotation in degrees
 * that makes it upright are set on the activity (capturedImagePath, capturedImageOrientation).
 * The photo is then shown in the activity's imageView with its Retake and Next bar, as an
 * existing image is: Next returns it through the activity's onResult, Retake shows the camera
 * again for another photo.
 * <p>
 * The camera opens on resume and is released on pause. When skipImage is true the host's Skip
 * view (R.id.textSkip) is hidden while this fragment is shown, so the image cannot be skipped.
 */
public class CameraFragment extends Fragment implements SurfaceHolder.Callback {

    /**
     * True when the device has both a front and a back camera, so setFacing can choose between
     * them. Known as soon as the fragment is created.
     */
    public boolean mFacingSupported;

    /**
     * Set by the host before the fragment is shown: true hides the host's Skip view.
     */
    public boolean skipImage;

    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private Camera mCamera;
    private final Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
    private SurfaceHolder mHolder;
    private boolean mTakingPicture;

    public CameraFragment() {
        mFacingSupported = findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT) >= 0
                && findCamera(Camera.CameraInfo.CAMERA_FACING_BACK) >= 0;
    }

    /**
     * Chooses the camera by facing (Camera.CameraInfo.CAMERA_FACING_BACK or
     * CAMERA_FACING_FRONT). An open camera is switched at once.
     */
    public void setFacing(int facing) {
        mFacing = facing;
        if (mCamera != null) {
            releaseCamera();
            openCamera();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        SurfaceView preview = new SurfaceView(inflater.getContext());
        layout.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageButton buttonCapture = new ImageButton(inflater.getContext());
        buttonCapture.setImageResource(android.R.drawable.ic_menu_camera);
        buttonCapture.setContentDescription("Capture");
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        buttonParams.bottomMargin = Math.round(24 * inflater.getContext().getResources().getDisplayMetrics().density);
        layout.addView(buttonCapture, buttonParams);
        buttonCapture.setOnClickListener(view -> takePicture());
        mHolder = preview.getHolder();
        mHolder.addCallback(this);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        View skip = getActivity().findViewById(R.id.textSkip);
        if (skip != null) {
            skip.setVisibility(skipImage ? View.GONE : View.VISIBLE);
        }
        openCamera();
    }

    @Override
    public void onPause() {
        releaseCamera();
        super.onPause();
    }

    /**
     * Takes one picture with the open camera and shows the saved file on the activity.
     */
    public void takePicture() {
        if (mCamera == null || mTakingPicture) {
            return;
        }
        final int imageOrientation = getImageOrientation();
        mTakingPicture = true;
        mCamera.takePicture(null, null, (data, camera) -> {
            mTakingPicture = false;
            File file = new File(getActivity().getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            } catch (IOException e) {
                Log.e("CameraFragment", "Could not save the picture", e);
                return;
            }
            CaptureImageActivity activity = (CaptureImageActivity) getActivity();
            activity.capturedImagePath = file.getAbsolutePath();
            activity.capturedImageOrientation = imageOrientation;
            activity.imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            activity.container.setVisibility(View.GONE);
            activity.cameraBottomLayout.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    /**
     * Returns the id of the first camera with this facing, or -1 when there is none.
     */
    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return -1;
    }

    private void openCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            int id = findCamera(mFacing);
            mCameraInfo.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            mCameraInfo.orientation = 0;
            // Without a camera of the chosen facing, the first camera is used, and with no camera
            // listed at all, the default one.
            if (id < 0 && Camera.getNumberOfCameras() > 0) {
                id = 0;
            }
            if (id >= 0) {
                mCamera = Camera.open(id);
                Camera.getCameraInfo(id, mCameraInfo);
            } else {
                mCamera = Camera.open();
            }
        } catch (RuntimeException e) {
            Log.e("CameraFragment", "Could not open the camera", e);
            return;
        }
        if (mCamera != null) {
            mCamera.setDisplayOrientation(getDisplayOrientation());
            startPreview();
        }
    }

    private void startPreview() {
        if (mCamera == null || mHolder == null || mHolder.getSurface() == null || !mHolder.getSurface().isValid()) {
            return;
        }
        try {
            mCamera.stopPreview();
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e("CameraFragment", "Could not start the preview", e);
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            mTakingPicture = false;
        }
    }

    /**
     * Screen rotation in degrees, counter-clockwise from the natural orientation.
     */
    private int getScreenRotation() {
        switch (getActivity().getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Clockwise rotation for the preview, mirrored for the front camera as Camera documents it.
     */
    private int getDisplayOrientation() {
        if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (mCameraInfo.orientation + getScreenRotation()) % 360) % 360;
        }
        return (mCameraInfo.orientation - getScreenRotation() + 360) % 360;
    }

    /**
     * Clockwise rotation that makes the saved JPEG upright for the current screen rotation.
     */
    private int getImageOrientation() {
        if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (mCameraInfo.orientation + getScreenRotation()) % 360;
        }
        return (mCameraInfo.orientation - getScreenRotation() + 360) % 360;
    }
}
