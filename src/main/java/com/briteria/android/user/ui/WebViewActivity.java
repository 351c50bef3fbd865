/*
 * Loads a page in an in-app WebView, with the title and URL taken from intent extras and an up
 * arrow in the action bar. initView configures the WebView, shows a progress dialog and installs a
 * client. That client hides the dialog and retitles the bar when a page finishes, shows an error
 * dialog on load errors, and keeps link navigation inside the view. The back key moves through the
 * WebView history unless the "disableBack" extra is true.
 */
package com.briteria.android.user.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;

public class WebViewActivity extends AppCompatActivity {
    public HelperMethod helperMethod;
    public ActionBar actionBar;
    public String title = "WebView", webUrl = "https://www.sample-site.example/";
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Any exception thrown during setup, including inside initView, is printed and swallowed,
        // so the activity stays open with whatever was configured before the failure.
        try {
            actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            initView();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void initView() {
        helperMethod = new HelperMethod();

        CoordinatorLayout actionView = findViewById(R.id.actionView);
        RelativeLayout noInternetView = findViewById(R.id.noInternetView);

        webView = findViewById(R.id.webView);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Any extras at all replace both defaults, and a key that is absent yields null.
        if(getIntent().getExtras() != null) {
            title = getIntent().getStringExtra("title");
            webUrl = getIntent().getStringExtra("webUrl");
        }

        actionBar.setTitle(title);

        String webUrl = this.webUrl;

        // The progress dialog stays up until onPageFinished hides it.
        helperMethod.showProgressDialog(this, "Loading...", false);

        // One dialog is created up front and reused, so repeated errors update and reshow the same
        // dialog rather than stacking new ones.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                helperMethod.hideProgressDialog();
                // Replaces the title from the extra with the loaded page's own title.
                actionBar.setTitle(view.getTitle());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                dialog.setTitle("Error");
                dialog.setMessage(description);
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        (dialogInterface, i) -> dialogInterface.dismiss());
                dialog.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView
                // instead of handing the link to another app.
                view.loadUrl(url);
                return true;
            }
        });

        webView.loadUrl(webUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press in both branches. With "disableBack" set, back
        // always closes the activity, even when the WebView has history.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack() && !getIntent().getBooleanExtra("disableBack", false))
                webView.goBack();
            else
                finish();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            // The toolbar up arrow behaves like the system back action.
            onBackPressed();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
