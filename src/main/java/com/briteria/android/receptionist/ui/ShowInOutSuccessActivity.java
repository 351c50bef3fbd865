/*
 * Shows the text from the "message" extra with its dismiss button hidden, then closes itself after
 * 2000 ms.
 */
package com.briteria.android.receptionist.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.briteria.android.R;

public class ShowInOutSuccessActivity extends AppCompatActivity {

    public TextView textMessage;
    public Button buttonDismiss;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_in_out_success);
        // The instance is fetched only for its side effect, and the result is not kept.
        FirebaseAnalytics.getInstance(this);
        buttonDismiss =findViewById(R.id.buttonDismiss);
        textMessage = findViewById(R.id.textMessage);
        textMessage.setText(getIntent().getStringExtra("message"));
        buttonDismiss.setVisibility(View.GONE);
        buttonDismiss.setOnClickListener(new ShowInOutSuccessActivityBackClickListener(this));


        // A no-argument Handler posts to the looper of the creating thread, here the main thread,
        // so finish runs there 2 s later.
        final Handler handler = new Handler();
        handler.postDelayed(this::finish, 2000);
    }
}
