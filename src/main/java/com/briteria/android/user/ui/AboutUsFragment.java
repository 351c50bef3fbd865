/*
 * Shows an about screen with a fixed app version label and a promotional sentence that carries a
 * download link, and opens that link in an outside app when the sentence is tapped. The sentence
 * is built in onCreateView from the app name resource plus the link, then rendered as HTML so its
 * markup shows as styling. The hosting activity must be a UserActivity, because view creation
 * casts to it to call setAddButtonVisibility.
 */
package com.briteria.android.user.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.briteria.android.R;
import com.briteria.android.user.UserActivity;

public class AboutUsFragment extends Fragment {
    public TextView textVersion, textDownload;
    /**
     * The same link goes into the visible sentence and into the click intent, so changing it here
     * updates both.
     */
    public String downloadLink = "https://portal.example/mobile/web/download";
    public String referText;
    public AboutUsFragment() {
        //Required empty constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_about_us, container, false);

        // Resources are only reachable once the fragment is attached
        referText = "Download "+getString(R.string.app_name)+" app for total security within your gated premises. " +
                "Get it for free on: <b><u><font color='#2962FF'>" + downloadLink + "</font></u></b>";

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        CoordinatorLayout actionView = root.findViewById(R.id.actionView);
        RelativeLayout rootView = root.findViewById(R.id.rootView);
        RelativeLayout noInternetView = root.findViewById(R.id.noInternetView);
        TextView textTitle = root.findViewById(R.id.textTitle);
        textVersion = root.findViewById(R.id.textVersion);
        textDownload = root.findViewById(R.id.textDownload);
        ((UserActivity) getActivity()).setAddButtonVisibility();

        textVersion.setText(getString(R.string.app_version) + " 1.0.9");
        // fromHtml turns the bold, underline and font tags in referText into styled spans instead
        // of showing them as raw text.
        textDownload.setText(Html.fromHtml(referText));
        textDownload.setOnClickListener(v -> {
            // ACTION_VIEW with the parsed URI lets the system choose which installed app opens the
            // link.
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink)));
        });

        return root;
    }

}
