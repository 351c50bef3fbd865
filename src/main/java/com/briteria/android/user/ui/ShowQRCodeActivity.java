/*
 * Shows a QR code passed as a string in the "qrCode" extra, keeping the screen on and the window
 * at full brightness while it is open.
 */
package com.briteria.android.user.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;

public class ShowQRCodeActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_qrcode);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A screenBrightness of 1.0 is the top of the 0 to 1 range and overrides the system
        // brightness for this window only.
        WindowManager.LayoutParams layoutpars = getWindow().getAttributes();
        layoutpars.screenBrightness = 1.0f;
        getWindow().setAttributes(layoutpars);

        ImageView imageQRCode = findViewById(R.id.imageQRCode);

        // Without the extra, the image view keeps whatever the layout gives it.
        if (getIntent().getStringExtra("qrCode") != null){
            Bitmap bitmap = HelperMethod.getImageBitmap(getIntent().getStringExtra("qrCode"));
            imageQRCode.setImageBitmap(bitmap);
        }

    }
}
