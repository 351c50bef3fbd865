package com.briteria.android.healpers;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * This is base activity for all activities.
 */
public class BaseActivity extends AppCompatActivity{

    /**
     * Adds nothing to AppCompatActivity, so shared setup for every activity can go in onCreate
     * here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
