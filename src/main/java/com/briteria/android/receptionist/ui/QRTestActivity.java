/*
 * Runs a barcode scanner for any supported format over the layout's scanner view and hands each
 * decoded result to a QRTestDecodeCallback built with this activity. At start it picks the front
 * camera only when a front camera is reported and the saved default is 1; otherwise it uses the
 * back one. The camera button flips between front and back, and the close button goes back. The
 * preview restarts in onResume and camera resources are released in onPause.
 */
package com.briteria.android.receptionist.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;

public class QRTestActivity extends AppCompatActivity implements View.OnClickListener {

    public CodeScanner codeScanner;
    public ImageView buttonClose, buttonCamera;
    public CodeScannerView scannerView;
    public String searchedNumber;

    public final void initView() {
        CoordinatorLayout actionView = findViewById(R.id.actionView);
        RelativeLayout rootView = findViewById(R.id.rootView);
        RelativeLayout noInternetView = findViewById(R.id.noInternetView);
        buttonClose = findViewById(R.id.buttonClose);
        buttonCamera = findViewById(R.id.buttonCamera);
        scannerView = findViewById(R.id.scannerView);
        // The camera toggle appears only when HelperMethod.checkCameraFront is true, the same test
        // that gates choosing camera 1 below.
        buttonCamera.setVisibility(HelperMethod.checkCameraFront(getBaseContext()) ? View.VISIBLE : View.GONE);

        buttonClose.setOnClickListener(this);
        buttonCamera.setOnClickListener(this);

        codeScanner = new CodeScanner(this, scannerView);
        codeScanner.setFormats(CodeScanner.ALL_FORMATS);

        // Camera id 1 is the front camera, 0 the back camera
        codeScanner.setCamera(HelperMethod.checkCameraFront(getBaseContext()) &&
                LocalData.getDefaultCamera(getBaseContext()) == 1 ? 1 : 0);

        codeScanner.startPreview();

        // The callback is attached after startPreview, so decoding feeds through
        // QRTestDecodeCallback from this point on.
        codeScanner.setDecodeCallback(new QRTestDecodeCallback(this));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonClose:
                onBackPressed();
                break;
            case R.id.buttonCamera:
                // Both 0 and CAMERA_BACK count as the back camera, because initView sets the raw
                // id 0 or 1 while this toggle sets the library constants; any other value, such as
                // 1 or CAMERA_FRONT, switches to the back camera.
                if (codeScanner.getCamera() == 0 || codeScanner.getCamera() == CodeScanner.CAMERA_BACK) {
                    codeScanner.setCamera(CodeScanner.CAMERA_FRONT);
                } else {
                    codeScanner.setCamera(CodeScanner.CAMERA_BACK);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_test);
        // Any exception from setup is printed and swallowed, so the screen stays open and
        // codeScanner can still be null, which is why onResume and onPause check for null.
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (codeScanner != null) {
            codeScanner.startPreview();
        }
    }

    @Override
    protected void onPause() {
        if (codeScanner != null) {
            // Resources are released before super.onPause so the camera is freed while the
            // activity leaves the foreground.
            codeScanner.releaseResources();
        }
        super.onPause();
    }

}
