package com.briteria.android.user.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.user.UserActivity;

/**
 * Settings tab that shows a web page in a WebView, using the title and URL from the "title" and
 * "webUrl" arguments. UserActivity's back handling steps back through webView's history first.
 */
public class WebViewFragment extends Fragment {
    public HelperMethod helperMethod;
    public String title = "WebView", webUrl = "https://www.sample-site.example/";
    public WebView webView;

    public WebViewFragment() {
        // Required empty public constructor
    }

    public static WebViewFragment newInstance() {
        return new WebViewFragment();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        helperMethod = new HelperMethod();
        TextView textTitle = view.findViewById(R.id.textTitle);
        webView = view.findViewById(R.id.webView);
        ((UserActivity) getActivity()).setAddButtonVisibility();

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // As in WebViewActivity, arguments replace both fields; the defaults apply only when there
        // are none.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            webUrl = getArguments().getString("webUrl");
        }
        textTitle.setText(title);

        helperMethod.showProgressDialog(getActivity(), "Loading...", false);

        // One dialog is reused for every load error, so repeated errors re-show it.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                helperMethod.hideProgressDialog();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                dialog.setTitle("Error");
                dialog.setMessage(description);
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        (dialogInterface, i) -> dialogInterface.dismiss());
                dialog.show();
            }

            // Links open inside this WebView instead of another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webView.loadUrl(webUrl);
        return view;
    }
}
