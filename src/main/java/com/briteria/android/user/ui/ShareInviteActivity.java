/*
 * Shows a visitor invitation built from a JSON string in the "visitorData" intent extra and lets
 * the user share it. onCreate parses the JSON into the invite text, the QR code image and the
 * visitor label. It then renders the inviteView layout into a bitmap for the preview image. The
 * share button renders inviteView again and sends that image, a message and a route link through
 * the system chooser. The fields inviteText, qrCode and visitorName carry the parsed values from
 * onCreate to the share handler.
 */
package com.briteria.android.user.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.briteria.android.healpers.HttpHeaderParser;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareInviteActivity extends AppCompatActivity {
    public RelativeLayout inviteView;
    public TextView textVisitor, textCancel, textInvite;
    public ImageView imageQRCode, inviteImage;
    public Button buttonShare;
    /**
     * The empty defaults remain when the extra is absent or parsing fails, so the shared message
     * then has a blank visitor name.
     */
    public String inviteText = "", qrCode = "", visitorName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_invite);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        RelativeLayout invitationView = findViewById(R.id.invitationView);
        textVisitor = findViewById(R.id.textVisitor);
        textCancel = findViewById(R.id.textCancel);
        buttonShare = findViewById(R.id.buttonShare);
        inviteImage = findViewById(R.id.inviteImage);
        inviteView = findViewById(R.id.inviteView);
        textInvite = findViewById(R.id.textInvite);
        imageQRCode = findViewById(R.id.imageQRCode);

        if (getIntent().getStringExtra("visitorData") != null){
            try {
                // getString throws JSONException for a missing key, which jumps straight to the
                // catch block. For example, if "name" is missing, inviteText and qrCode are
                // already assigned, but neither is shown because the setters below are skipped.
                JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("visitorData"));
                inviteText = LocalData.getUserName(getBaseContext()) + " has invited you to " + LocalData.getCompanyName(getBaseContext()) + " on " + HttpHeaderParser.getDateWithoutDayString(jsonObject.getString("approx_visit_datetime"));
                qrCode = jsonObject.getString("qrcode");
                visitorName = jsonObject.getString("name");

                imageQRCode.setImageBitmap(HelperMethod.getImageBitmap(qrCode));
                textInvite.setText(inviteText);

                String visitorString = "Entry created for\n" + visitorName;
                textVisitor.setText(visitorString);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Renders inviteView into a bitmap exactly as it stands at this point in onCreate.
        inviteImage.setImageBitmap(HelperMethod.createBitmapFromView(getBaseContext(), inviteView));

        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String navigationLink;

                // A stored navigation link is used when present. Otherwise a map place URL is
                // built from the stored coordinates as "latitude,longitude", for example ending in
                // 12.9,77.6.
                if (LocalData.getNavigationLink(getBaseContext()) != null) {
                    navigationLink = LocalData.getNavigationLink(getBaseContext());
                }else{
                    navigationLink = "http://www.google.com/maps/place/" + LocalData.getLatitude(getBaseContext()) + "," + LocalData.getLongitude(getBaseContext());
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, LocalData.getUserName(getBaseContext()) + " has sent you an Invite Code for " + LocalData.getCompanyName(getBaseContext()));

                shareIntent.putExtra(Intent.EXTRA_TEXT, "Dear " + visitorName + ", you have been invited to " + LocalData.getCompanyName(getBaseContext()) + " by " + LocalData.getUserName(getBaseContext()) + " using Demo Workplace. Kindly use this QR code for entry-exit access into the building.\n\nRoute to Destination: " + navigationLink);
                // The type is image because the main payload is the invite bitmap attached as
                // EXTRA_STREAM; the subject and text travel as extras alongside it.
                shareIntent.setType("image/*");

                // The view is rendered again when the button is tapped instead of reusing the
                // preview bitmap, and HelperMethod turns that bitmap into the Uri attached to the
                // intent.
                Uri uri = HelperMethod.getLocalBitmapUri(getBaseContext(), HelperMethod.createBitmapFromView(getBaseContext(), inviteView));
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
    }
}
