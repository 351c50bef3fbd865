/*
 * Runs a camera screen that captures either the visitor's photo or an ID proof, chosen by the
 * "visitorPhoto" extra. It embeds CameraFragment once camera and storage permissions are in place,
 * faces it front or back from the stored default, and passes the matching mandatory rule from the
 * visitor's rules into the fragment. If an "image" URL is passed in, that image is shown first,
 * and Retake switches back to the live camera. Skip and Next both finish through onResult, which
 * reports capturedImagePath if the camera set one, or otherwise tells the caller to keep the old
 * image.
 */
package com.briteria.android.receptionist.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.frontcamera.CameraFragment;
import com.briteria.android.user.model.VisitorPersonModel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class CaptureImageActivity extends AppCompatActivity {

    public ActionBar actionBar;
    public VisitorPersonModel visitorDetails;
    public FrameLayout container;
    public ImageView buttonRetake,buttonNext,imageView;
    public RelativeLayout cameraBottomLayout;
    public TextView textSkip;
    public CameraFragment mCameraFragment;
    public HelperMethod helperMethod;
    /**
     * The file of the photo taken on this screen and its rotation in degrees, set when the camera
     * delivers a capture (the camera sets both on this activity). Empty until then.
     */
    public String capturedImagePath = "";
    public int capturedImageOrientation = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_image);
        // Any exception thrown while setting up the views is only printed, so a failure here
        // leaves the screen partly initialised instead of closing it.
        try {
            actionBar = getSupportActionBar();
            if(actionBar != null)
                actionBar.setDisplayHomeAsUpEnabled(true);
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final void initView() {
        helperMethod = new HelperMethod();

        container = findViewById(R.id.container);
        cameraBottomLayout = findViewById(R.id.cameraBottomLayout);
        imageView = findViewById(R.id.imageView);
        textSkip = findViewById(R.id.textSkip);
        buttonRetake = findViewById(R.id.buttonRetake);
        buttonNext = findViewById(R.id.buttonNext);

        // The caller must supply this extra, because each path that creates the camera
        // dereferences its visitor rules.
        visitorDetails = (VisitorPersonModel) getIntent().getSerializableExtra("visitorDetails");

        boolean visitorPhoto = getIntent().getBooleanExtra("visitorPhoto", false);

        // This title also serves as the mode switch: the skipImage choices below compare against
        // these exact strings, so changing either text here means changing those checks too.
        actionBar.setTitle(visitorPhoto ? "Click your Photo" : "Id Proof");

        // Before Android 6.0 permissions are granted at install time, so the else branch opens the
        // camera straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            boolean permissionsMissing = false;
            boolean cameraPermissionStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED;
            boolean storagePermissionStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

            if (!cameraPermissionStatus || !storagePermissionStatus) {
                permissionsMissing = true;
                // Request code 103 is matched in onRequestPermissionsResult, which creates the
                // camera once the user answers.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103);
            }
            // The camera is created here only when both permissions were already held. Otherwise
            // it waits for the permission callback, so mCameraFragment stays null until then.
            if (!permissionsMissing) {
                mCameraFragment = new CameraFragment();
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, mCameraFragment)
                        .commit();
                // The front camera is used only when the fragment reports facing support and the
                // stored default is 1. For example, with support and a stored 1 it picks
                // CAMERA_FACING_FRONT; a stored 0, or no support, picks CAMERA_FACING_BACK.
                mCameraFragment.setFacing(mCameraFragment.mFacingSupported && LocalData.getDefaultCamera(getBaseContext()) == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
                // On the photo screen skipImage takes isImageMandatory; on the ID screen it takes
                // isIdProofMandatory. Only one of these titles can be set, so exactly one branch
                // applies.
                if (actionBar.getTitle().equals("Click your Photo")) {
                    if (visitorDetails.getVisitorRules().isImageMandatory()) {
                        mCameraFragment.skipImage = true;
                    } else
                        mCameraFragment.skipImage = false;
                }
                if (actionBar.getTitle().equals("Id Proof")) {
                    if (visitorDetails.getVisitorRules().isIdProofMandatory()) {
                        mCameraFragment.skipImage = true;
                    } else
                        mCameraFragment.skipImage = false;
                }
            }
        } else {
            mCameraFragment = new CameraFragment();
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, mCameraFragment)
                    .commit();

            mCameraFragment.setFacing(mCameraFragment.mFacingSupported && LocalData.getDefaultCamera(getBaseContext()) == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
            if (actionBar.getTitle().equals("Click your Photo")) {
                if (visitorDetails.getVisitorRules().isImageMandatory()) {
                    mCameraFragment.skipImage = true;
                } else
                    mCameraFragment.skipImage = false;
            }
            if (actionBar.getTitle().equals("Id Proof")) {
                if (visitorDetails.getVisitorRules().isIdProofMandatory()) {
                    mCameraFragment.skipImage = true;
                } else
                    mCameraFragment.skipImage = false;
            }
        }

        // An existing image URL switches the screen to preview mode: the camera is hidden and the
        // image is loaded with Picasso.
        if (getIntent().getStringExtra("image") != null) {
            String imagePath = getIntent().getStringExtra("image");
            if (imagePath != null && imagePath.length() != 0) {
                container.setVisibility(View.GONE);
                Log.d("TAG", "fetchingImage");
                // Each of the two callbacks hides this dialog.
                helperMethod.showProgressDialog(CaptureImageActivity.this, "Loading...", false);
                RequestCreator requestCreator = Picasso.get().load(imagePath);
                // On a failed load Picasso shows the placeholder, but onError still runs and
                // brings the camera back.
                requestCreator.error(R.drawable.placeholder);
                requestCreator.into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        helperMethod.hideProgressDialog();
                        Log.d("TAG", "onSuccess");
                        // Showing the bottom layout exposes Retake and Next for the loaded image.
                        cameraBottomLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.d("TAG", "onError");
                        helperMethod.hideProgressDialog();
                        container.setVisibility(View.VISIBLE);
                        cameraBottomLayout.setVisibility(View.GONE);
                    }
                });
            }
        }

        // Retake only swaps the views back to the camera; capturedImagePath keeps its value until
        // the camera delivers a new capture.
        buttonRetake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.setVisibility(View.VISIBLE);
                cameraBottomLayout.setVisibility(View.GONE);
            }
        });

        // Skip and Next give the same result; what the caller receives depends only on whether
        // capturedImagePath has been set.
        textSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResult();
            }
        });

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResult();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow behaves like back, which finishes without calling setResult, so the caller
        // gets RESULT_CANCELED and no extras.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 103) {
            // Only grantResults[0], the camera entry given the request order, decides whether the
            // camera opens. skipImage then takes the mandatory flag for the current screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mCameraFragment = new CameraFragment();
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, mCameraFragment)
                        .commit();

                mCameraFragment.setFacing(mCameraFragment.mFacingSupported && LocalData.getDefaultCamera(getBaseContext()) == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
                if (actionBar.getTitle().equals("Click your Photo"))
                    mCameraFragment.skipImage = visitorDetails.getVisitorRules().isImageMandatory();
                if (actionBar.getTitle().equals("Id Proof"))
                    mCameraFragment.skipImage = visitorDetails.getVisitorRules().isIdProofMandatory();

            } else {
                // On denial no camera is created and the screen stays open with an empty
                // container.
                Toast.makeText(getBaseContext(), "Please enable camera permission from settings", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the photo just taken: its file in "ImagePath", its rotation in "ImageOrientation" and
     * "old_image" false. With no new photo (skipped, or the existing image kept) "ImagePath" is
     * empty and "old_image" is true.
     */
    public void onResult() {
        Log.e("Set result ", "captured");
        Intent intent = new Intent();
        // A null or empty path counts as no capture. For example, with "" the result is ImagePath
        // "", old_image true, and ImageOrientation equal to its initial 0 unless it was changed.
        boolean captured = capturedImagePath != null && !capturedImagePath.isEmpty();
        setResult(Activity.RESULT_OK, intent.putExtra("ImagePath", captured ? capturedImagePath : "").putExtra("ImageOrientation", capturedImageOrientation).putExtra("old_image", !captured));
        this.finish();
    }
}
