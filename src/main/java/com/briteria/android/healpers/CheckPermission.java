package com.briteria.android.healpers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Checks runtime permissions and, when one is missing, asks for it. A false return means a request
 * has started, and the caller must wait for the result callback.
 */
public class CheckPermission {
    public Activity context;

    /**
     * Constructor with activity reference
     * @param activity _
     */
    public CheckPermission(Activity activity) {
        context = activity;
    }

    /**
     * When set, requests go through this fragment, so results reach the fragment's
     * onRequestPermissionsResult instead of the activity's. The activity is still needed for
     * checkSelfPermission.
     */
    public Fragment fragment;

    /**
     * Constructor with fragment reference
     * @param fragment _
     * @param activity _
     */
    public CheckPermission(Fragment fragment, Activity activity) {
        this.fragment=fragment;
        context = activity;
    }

    /*
    * check the running device os.
    *
    * */
    public boolean checkDeviceOS() {
        // Runtime permission prompts only exist from API 23 (M) onward.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    /**
     * Request codes that callers match in onRequestPermissionsResult. The call permission uses the
     * literal 107.
     */
    private static final int CAMERA_PERMISSION = 103;
    private static final int GALLERY_PERMISSION = 109;
    private static final int STORAGE_PERMISSION = 104;

    public boolean checkCallPermission() {
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);

        if (result == PackageManager.PERMISSION_GRANTED){
            return true;
        }
        else{
            // The fragment path takes priority whenever a fragment was given.
            if (fragment!=null)
                fragment.requestPermissions(new String[]{Manifest.permission.CALL_PHONE},107);
            else
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CALL_PHONE},107);
            return false;
        }
    }

    /*
    * check for the Camera & Storage permission.
    * @return boolean true, if the permission is granted.
    * @return boolean false, if the permission is not granted.
    *
    * */
    public boolean checkCameraPermission() {
        int camera = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        int storage = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Both permissions must be granted. If either is missing, both are requested together
        // under CAMERA_PERMISSION.
        if (camera == PackageManager.PERMISSION_GRANTED && storage == PackageManager.PERMISSION_GRANTED)
            return true;
        else {
            if (fragment!=null)
                fragment.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_PERMISSION);
            else
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_PERMISSION);
            return false;
        }
    }

    /*
     * check for the READ_EXTERNAL_STORAGE & WRITE_EXTERNAL_STORAGE permission.
     * @return boolean true, if the permission is granted.
     * @return boolean false, if the permission is not granted.
     *
     * */
    public boolean checkGalleryPermission() {
        int read = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int write = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Both permissions must be granted. If either is missing, both are requested together
        // under GALLERY_PERMISSION.
        if (read == PackageManager.PERMISSION_GRANTED && write == PackageManager.PERMISSION_GRANTED)
            return true;
        else{
            if (fragment!=null)
                fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, GALLERY_PERMISSION);
            else
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, GALLERY_PERMISSION);
            return false;
        }
    }

    /*
     * check for the WRITE_EXTERNAL_STORAGE permission.
     * @return boolean true, if the permission is granted.
     * @return boolean false, if the permission is not granted.
     *
     * */
    public boolean checkStoragePermission() {
        int write = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (write == PackageManager.PERMISSION_GRANTED)
            return true;
        else {
            if (fragment!=null)
                fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION);
            else
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION);
            return false;
        }
    }
}
