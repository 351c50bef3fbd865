/*
 * Shows the QR scanner screen with an up arrow, a close button and a camera button whose
 * visibility follows HelperMethod.checkCameraFront; only the close button is acted on, by going
 * back.
 */
package com.briteria.android.receptionist.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;

public class QRScannerActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView buttonCamera;
    public ImageView buttonClose;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_qr_scanner);
        // Any exception from the action bar setup or initView is printed and swallowed, so the
        // layout is shown but may lack its listeners.
        try {
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
            }
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initView() {
        CoordinatorLayout coordinatorLayout = findViewById(R.id.actionView);
        RelativeLayout relativeLayout = findViewById(R.id.rootView);
        RelativeLayout relativeLayout2 = findViewById(R.id.noInternetView);
        this.buttonClose = findViewById(R.id.buttonClose);
        this.buttonCamera = findViewById(R.id.buttonCamera);
        this.buttonCamera.setVisibility(HelperMethod.checkCameraFront(getBaseContext()) ? 0 : 8);
        // Both buttons share this activity as listener; onClick tells them apart by view id.
        this.buttonClose.setOnClickListener(this);
        this.buttonCamera.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.buttonClose) {
            onBackPressed();
        }
    }
}
