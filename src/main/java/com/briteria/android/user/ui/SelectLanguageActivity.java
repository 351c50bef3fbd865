/*
 * Lists four app languages (English, Hindi, Marathi, Gujarati) as tappable rows and returns the
 * chosen one to the caller. onCreate loads the stored language code from LocalData, and
 * setLanguage puts a check icon on the matching row. A tap sets the code, moves the check and
 * returns the code as the "lang" extra with RESULT_OK. This screen does not write the code to
 * LocalData itself. The cancel button returns RESULT_CANCELED.
 */
package com.briteria.android.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.briteria.android.R;
import com.briteria.android.healpers.LocalData;

public class SelectLanguageActivity extends AppCompatActivity implements View.OnClickListener {
    public TextView textEnglish, textMarathi, textGujarati, textHindi;
    public FloatingActionButton fabCancel;
    /**
     * Holds one of the codes "en", "hi", "mr" or "gu", starting from the stored value. setLanguage
     * reads it to pick the checked row.
     */
    public String language = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);
        FirebaseAnalytics.getInstance(this);

        // Read before the views are bound, but only applied by the setLanguage call at the end of
        // onCreate.
        language = LocalData.getLanguage(getBaseContext());

        textEnglish = findViewById(R.id.textEnglish);
        textHindi = findViewById(R.id.textHindi);
        textMarathi = findViewById(R.id.textMarathi);
        textGujarati = findViewById(R.id.textGujarati);
        fabCancel = findViewById(R.id.fabCancel);


        textEnglish.setOnClickListener(this);
        textHindi.setOnClickListener(this);
        textMarathi.setOnClickListener(this);
        textGujarati.setOnClickListener(this);
        // The result is set before onBackPressed closes the screen, so the caller receives
        // RESULT_CANCELED.
        fabCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                onBackPressed();
            }
        });
        // Must run after the four rows are bound, because it sets their drawables.
        setLanguage();
    }

    /**
     * Each case sets all four rows, so the previous check icon is cleared whenever a new one is
     * placed. Every row keeps its left language icon, and only the matching row gets done_icon on
     * the right. For example, "gu" checks only textGujarati. A code outside the four cases changes
     * no drawables.
     */
    public final void setLanguage() {
        switch (language) {
            case "en":
                textEnglish.setCompoundDrawablesWithIntrinsicBounds(R.drawable.language_icon, 0, R.drawable.done_icon, 0);
                textHindi.setCompoundDrawablesWithIntrinsicBounds(R.drawable.language_icon, 0, 0, 0);
                textGujarati.setCompoundDrawablesWithIntrinsicBounds(R.drawable.language_icon, 0, 0, 0);
                textMarathi.setCompoundDrawablesWithIntrinsicBounds(R.drawable.language_icon, 0, 0, 0);
                break;
            case "hi":
                textEnglish.setCompoundDrawablesWithIntrinsicBounds(R.drawable.language_icon, 0, 0, 0);
                textHindi.setCompoundDrawablesWithIntrinsicBounds(R.drawable.language_icon, 0, R.drawable.done_icon, 0);
                textGujarati.setCompoundDrawablesWithIntrinsicBounds(R.drawable.language_icon, 0, 0, 0);
                textMarathi.setCompoundDrawablesWithIntrinsicBounds(R.drawable.language_icon, 0, 0, 0);
                break;
            case "gu":
                textEnglish.setCompoundDrawablesWithIntrinsicBounds(R.drawable.language_icon, 0, 0, 0);
                textHindi.setCompoundDrawablesWithIntrinsicBounds(R.drawable.language_icon, 0, 0, 0);
                textGujarati.setCompoundDrawablesWithIntrinsicBounds(R.drawable.language_icon, 0, R.drawable.done_icon, 0);
                textMarathi.setCompoundDrawablesWithIntrinsicBounds(R.drawable.language_icon, 0, 0, 0);
                break;
            case "mr":
                textEnglish.setCompoundDrawablesWithIntrinsicBounds(R.drawable.language_icon, 0, 0, 0);
                textHindi.setCompoundDrawablesWithIntrinsicBounds(R.drawable.language_icon, 0, 0, 0);
                textGujarati.setCompoundDrawablesWithIntrinsicBounds(R.drawable.language_icon, 0, 0, 0);
                textMarathi.setCompoundDrawablesWithIntrinsicBounds(R.drawable.language_icon, 0, R.drawable.done_icon, 0);
                break;
        }
    }

    @Override
    public void onClick(View v) {

        // Maps the tapped row's view id to its language code.
        switch (v.getId()) {
            case R.id.textEnglish:
                language = "en";
                break;
            case R.id.textHindi:
                language = "hi";
                break;
            case R.id.textMarathi:
                language = "mr";
                break;
            case R.id.textGujarati:
                language = "gu";
                break;
            default:
                language = null;
                break;
        }
        // The check marks are refreshed before the screen closes. The chosen code is then returned
        // as "lang" with RESULT_OK.
        setLanguage();
        Intent intent = new Intent().putExtra("lang", language);
        setResult(RESULT_OK, intent);
        onBackPressed();
    }
}
