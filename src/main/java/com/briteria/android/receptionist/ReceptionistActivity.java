package com.briteria.android.receptionist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.briteria.android.R;
import com.briteria.android.receptionist.ui.CheckOutActivity;
import com.briteria.android.receptionist.ui.SelectVisitPurposeActivity;
import com.briteria.android.receptionist.ui.ShowInOutSuccessActivity;

/**
 * Home screen of a receptionist or guard. It starts a visitor check-in or check-out, and flashes
 * the "message" extra it is started with (the result of a finished check-in) through
 * ShowInOutSuccessActivity. A check-out's message comes back as its result and is shown the same
 * way.
 */
public class ReceptionistActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code that ties the check-out screen to onActivityResult.
     */
    public int CHECK_OUT = 1003;
    public Button buttonCheckIn, buttonCheckOut;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receptionist);
        buttonCheckIn = findViewById(R.id.buttonCheckIn);
        buttonCheckOut = findViewById(R.id.buttonCheckOut);
        buttonCheckIn.setOnClickListener(this);
        buttonCheckOut.setOnClickListener(this);

        // Only a restored instance skips this, so the same message is not shown twice.
        if (savedInstanceState == null) {
            showMessage(getIntent().getStringExtra("message"));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonCheckIn:
                startActivity(new Intent(getBaseContext(), SelectVisitPurposeActivity.class));
                break;
            case R.id.buttonCheckOut:
                startActivityForResult(new Intent(getBaseContext(), CheckOutActivity.class), CHECK_OUT);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A check-out that opened the feedback page sets no result, so nothing is shown for it.
        if (requestCode == CHECK_OUT && resultCode == RESULT_OK && data != null) {
            showMessage(data.getStringExtra("message"));
        }
    }

    /**
     * Flashes a non-empty message on ShowInOutSuccessActivity, which closes itself.
     */
    public final void showMessage(String message) {
        if (message != null && !message.isEmpty()) {
            startActivity(new Intent(getBaseContext(), ShowInOutSuccessActivity.class)
                    .putExtra("message", message));
        }
    }
}
