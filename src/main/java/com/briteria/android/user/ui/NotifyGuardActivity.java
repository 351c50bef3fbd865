/*
 * Lets the user either raise an alert to the guard, with one of four alert categories and an
 * optional camera photo, or send a plain text message, and posts the result as a form request.
 * onCreate calls initView, which finds the views and attaches every listener. The listeners share
 * three fields: securityType (the mode), selection (the chosen category) and imageString (the
 * encoded photo). Submit checks them and calls handleSecurityAlertRequests, which queues a Volley
 * POST whose parameters are built from the same fields. Timeouts and lost connections go to
 * handleErrors, whose RETRY action sends the request again.
 */
package com.briteria.android.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mindorks.paracamera.Camera;
import com.briteria.android.R;
import com.briteria.android.healpers.CheckPermission;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.VolleySingleton;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The two modes and the four category tiles all feed one request. At the moment the request body
 * is built, the mode, the category and the photo are read from fields, not passed as arguments.
 */
public class NotifyGuardActivity extends AppCompatActivity {

    /*
     * Views of the activity.
     * */
    public CoordinatorLayout actionView;
    /**
     * rootView holds the form and noInternetView holds the offline notice. handleErrors and
     * handleSecurityAlertRequests swap which of the two is visible.
     */
    public RelativeLayout rootView;
    public RelativeLayout noInternetView;
    public TextView textSecurity;
    public TextView textNormal;
    public EditText editTextMessage;
    /**
     * Holds the four category tiles. It is shown only in security mode and hidden by the
     * message-mode tab.
     */
    public LinearLayout securityAlertView;
    public RelativeLayout fireView;
    public RelativeLayout liftView;
    public RelativeLayout animalView;
    public RelativeLayout visitorView;
    public ImageView imageFire;
    public TextView textFire;
    public ImageView imageLift;
    public TextView textLift;
    public ImageView imageAnimal;
    public TextView textAnimal;
    public ImageView imageVisitor;
    public TextView textVisitor;
    public ImageView imageSecurity;
    /**
     * textCancel leaves the screen. textSubmit validates the form and sends it, and its label
     * changes with the mode.
     */
    public TextView textCancel;
    public TextView textSubmit;

    /*
     * Declaring the class objects.
     * */
    public Camera camera;
    /**
     * Set up in initView. They are used by the camera tap, the request callbacks and the progress
     * dialog.
     */
    public CheckPermission checkPermission;
    public HelperMethod helperMethod;
    public FirebaseAnalytics analytics;

    /**
     * Takes only the values "security" or "message". It decides whether the submit check needs
     * typed text or a chosen tile, and whether alert_type comes from selection or is fixed to
     * "message".
     */
    public String securityType = "security";
    /**
     * The captured photo in the string form that HelperMethod.getStringImage returns, sent as
     * image_base64. An empty string means no photo, and both mode tabs reset it to empty.
     */
    public String imageString = "";
    /**
     * Indexes follow the order fire, stuck_lift, animal_threat, visitor_threat, the same order as
     * the itemAlerts arrays. Each tile listener clears every other index, so at most one entry is
     * true.
     */
    public boolean[] selection = {false, false, false, false};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifiy_guard);

        analytics = FirebaseAnalytics.getInstance(this);
        // Any exception thrown while setting up the views or listeners is only printed, and the
        // screen stays open with whatever was attached before the failure.
        try {
            analytics = FirebaseAnalytics.getInstance(this);

            initView();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Camera.REQUEST_TAKE_PHOTO) {
                // The camera field is set only by openCamera. If no capture was started from this
                // instance, the bitmap is treated as missing.
                Bitmap bitmap = camera != null ? camera.getCameraBitmap() : null;
                if (bitmap != null) {

                    // The encoded photo is stored for getParams and also shown in place of the
                    // camera icon, so the user can see what will be sent.
                    imageString = HelperMethod.getStringImage(bitmap);
                    imageSecurity.setImageBitmap(bitmap);

                } else {
                    HelperMethod.showToast(getBaseContext(), "Picture not taken!", true);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (camera != null) {
            camera.deleteImage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 103 is handled. If the first result is granted, the camera opens
        // straight away, so the user does not have to tap the photo area a second time.
        if (requestCode == 103) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            }
        }
    }

    /**
     * Initializing the views of the activity. Registering the click listener
     * on the views of the activity.
     */
    public final void initView() {
        // The helpers are created before any listener is attached, because the submit, camera and
        // request paths all use them.
        helperMethod = new HelperMethod();
        checkPermission = new CheckPermission(this);

        actionView = findViewById(R.id.actionView);
        rootView = findViewById(R.id.rootView);
        noInternetView = findViewById(R.id.noInternetView);
        TextView textTitle = findViewById(R.id.textTitle);
        TextView textBody = findViewById(R.id.textBody);
        textSecurity = findViewById(R.id.textSecurity);
        textNormal = findViewById(R.id.textNormal);
        editTextMessage = findViewById(R.id.editTextMessage);
        securityAlertView = findViewById(R.id.securityAlertView);
        fireView = findViewById(R.id.fireView);
        imageFire = findViewById(R.id.imageFire);
        textFire = findViewById(R.id.textFire);
        liftView = findViewById(R.id.liftView);
        imageLift = findViewById(R.id.imageLift);
        textLift = findViewById(R.id.textLift);
        animalView = findViewById(R.id.animalView);
        imageAnimal = findViewById(R.id.imageAnimal);
        textAnimal = findViewById(R.id.textAnimal);
        visitorView = findViewById(R.id.visitorView);
        imageVisitor = findViewById(R.id.imageVisitor);
        textVisitor = findViewById(R.id.textVisitor);
        imageSecurity = findViewById(R.id.imageSecurity);
        textCancel = findViewById(R.id.textCancel);
        textSubmit = findViewById(R.id.textSubmit);

        // Security tab: highlights this tab, clears the other one and empties the message. It also
        // clears every category and the photo, then shows the tiles, so nothing chosen earlier
        // carries into the next alert.
        textSecurity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                securityType = "security";
                textSecurity.setBackground(getResources().getDrawable(R.drawable.item_border_white_fill_sky));
                textSecurity.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.done_white_icon, 0);
                textNormal.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                textNormal.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                editTextMessage.setHint(getResources().getString(R.string.other_issue));
                editTextMessage.setText("");

                textSubmit.setText(getResources().getString(R.string.raise_alarm));

                // Without this reset, a tile chosen before switching to message mode and back
                // would silently set alert_type on the next submit.
                for (int i = 0; i < selection.length; i++) {
                    selection[i] = false;
                }

                imageString = "";

                // Reset the alert items
                imageFire.setBackgroundResource(R.drawable.item_border_circle_gray);
                textFire.setTextColor(getResources().getColor(R.color.colorText));

                imageLift.setBackgroundResource(R.drawable.item_border_circle_gray);
                textLift.setTextColor(getResources().getColor(R.color.colorText));

                imageAnimal.setBackgroundResource(R.drawable.item_border_circle_gray);
                textAnimal.setTextColor(getResources().getColor(R.color.colorText));

                imageVisitor.setBackgroundResource(R.drawable.item_border_circle_gray);
                textVisitor.setTextColor(getResources().getColor(R.color.colorText));

                imageString = "";

                imageSecurity.setImageResource(R.drawable.camera_icon);

                securityAlertView.setVisibility(View.VISIBLE);
            }
        });
        // Message tab: highlights this tab, clears the message and the photo, and hides the tiles.
        // selection is left as it is, because getParams ignores it while securityType is "message"
        // and the security tab clears it when the user returns.
        textNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                securityType = "message";
                textNormal.setBackground(getResources().getDrawable(R.drawable.item_border_white_fill_sky));
                textNormal.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.done_white_icon, 0);
                textSecurity.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                textSecurity.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                editTextMessage.setHint(getResources().getString(R.string.message_text));
                editTextMessage.setText("");

                imageString = "";

                imageSecurity.setImageResource(R.drawable.camera_icon);

                textSubmit.setText(getResources().getString(R.string.send_message));

                securityAlertView.setVisibility(View.GONE);
            }
        });
        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel acts like the back key, so the activity closes without sending anything.
                onBackPressed();
            }
        });
        textSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String[] itemAlerts = {"fire", "stuck_lift", "animal_threat", "visitor_threat"};

                // Works out alert_type the same way getParams does. For example, message mode
                // gives "message". Security mode with selection {false, true, false, false} gives
                // "stuck_lift". Security mode with no tile chosen gives "other".
                String selected = "message";
                if (securityType.equalsIgnoreCase("security")) {
                    selected = "other";
                    for (int i = 0; i < selection.length; i++) {
                        if (selection[i]) {
                            selected = itemAlerts[i];
                            break;
                        }
                    }
                }
                Log.e("selected", selected);

                // Message mode needs non-empty text. Security mode needs a chosen tile, and its
                // text is optional. Security mode with no tile shows the same "Please enter
                // message" toast and sends nothing.
                if ((securityType.equals("message") && TextUtils.isEmpty(editTextMessage.getText().toString()))
                        || (selected.equals("other"))) {
                    HelperMethod.showToast(getBaseContext(), "Please enter message", true);
                } else {
                    // The analytics event is logged before the request is queued, so it records
                    // send attempts whether or not the request later succeeds.
                    HelperMethod.setAnalyticsLog(analytics, "guard_security_alert", "alert_sent",
                            editTextMessage.getText().toString());
                    handleSecurityAlertRequests();
                }


            }
        });
        imageSecurity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The runtime permission check is made only when checkDeviceOS returns true;
                // otherwise the camera opens directly. When checkCameraPermission returns false,
                // nothing opens from this tap, and only a granted result with code 103 in
                // onRequestPermissionsResult starts the capture.
                if (checkPermission.checkDeviceOS()) {
                    if (checkPermission.checkCameraPermission()) {
                        openCamera();
                    }
                } else {
                    openCamera();
                }
            }
        });
        fireView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a tile switches it on or off and clears the other three, which makes the
                // tiles work as a single choice that can also be undone. For example, {false,
                // true, false, false} followed by a tap on fire gives {true, false, false, false}.
                // A second tap on fire gives all false, and submit would then reject the alert.
                selection[0] = !selection[0];
                for (int i = 0; i < selection.length; i++) {
                    if (i != 0) {
                        selection[i] = false;
                    }
                }

                // The hint follows the tile state: it asks for comments while a category is chosen
                // and returns to the other-issue hint once the tile is switched off.
                if (selection[0]) {
                    editTextMessage.setHint(getResources().getString(R.string.comments_hint_text));
                } else {
                    editTextMessage.setHint(getResources().getString(R.string.other_issue));
                }

                // The order must match the itemAlerts arrays in the submit listener and in
                // getParams, because the same index chooses both the highlighted tile and the
                // alert_type that is sent.
                String[] itemAlerts = {"fire", "stuck_lift", "animal_threat", "visitor_threat"};

                // All four tiles are repainted from selection, sky for the chosen tile and gray
                // for the rest, so the previously highlighted tile returns to gray without being
                // tracked separately.
                for (int i = 0; i < selection.length; i++) {
                    if (selection[i]) {
                        switch (itemAlerts[i]) {
                            case "fire":
                                imageFire.setBackgroundResource(R.drawable.item_border_circle_sky);
                                textFire.setTextColor(getResources().getColor(R.color.colorPrimary));
                                break;
                            case "stuck_lift":
                                imageLift.setBackgroundResource(R.drawable.item_border_circle_sky);
                                textLift.setTextColor(getResources().getColor(R.color.colorPrimary));
                                break;
                            case "animal_threat":
                                imageAnimal.setBackgroundResource(R.drawable.item_border_circle_sky);
                                textAnimal.setTextColor(getResources().getColor(R.color.colorPrimary));
                                break;
                            case "visitor_threat":
                                imageVisitor.setBackgroundResource(R.drawable.item_border_circle_sky);
                                textVisitor.setTextColor(getResources().getColor(R.color.colorPrimary));
                                break;

                            default:
                                break;
                        }
                    } else {
                        switch (itemAlerts[i]) {
                            case "fire":
                                imageFire.setBackgroundResource(R.drawable.item_border_circle_gray);
                                textFire.setTextColor(getResources().getColor(R.color.colorText));
                                break;
                            case "stuck_lift":
                                imageLift.setBackgroundResource(R.drawable.item_border_circle_gray);
                                textLift.setTextColor(getResources().getColor(R.color.colorText));
                                break;
                            case "animal_threat":
                                imageAnimal.setBackgroundResource(R.drawable.item_border_circle_gray);
                                textAnimal.setTextColor(getResources().getColor(R.color.colorText));
                                break;
                            case "visitor_threat":
                                imageVisitor.setBackgroundResource(R.drawable.item_border_circle_gray);
                                textVisitor.setTextColor(getResources().getColor(R.color.colorText));
                                break;

                            default:
                                break;
                        }
                    }
                }
            }
        });
        liftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle for index 1 (stuck_lift). With fire chosen, {true, false, false,
                // false} becomes {false, true, false, false}, so fire is repainted gray and lift
                // sky.
                selection[1] = !selection[1];
                for (int i = 0; i < selection.length; i++) {
                    if (i != 1) {
                        selection[i] = false;
                    }
                }

                if (selection[1]) {
                    editTextMessage.setHint(getResources().getString(R.string.comments_hint_text));
                } else {
                    editTextMessage.setHint(getResources().getString(R.string.other_issue));
                }

                String[] itemAlerts = {"fire", "stuck_lift", "animal_threat", "visitor_threat"};

                // Repaints every tile from selection. This loop is the same in all four tile
                // listeners, so a change to the colours must be made in each of them.
                for (int i = 0; i < selection.length; i++) {
                    if (selection[i]) {
                        switch (itemAlerts[i]) {
                            case "fire":
                                imageFire.setBackgroundResource(R.drawable.item_border_circle_sky);
                                textFire.setTextColor(getResources().getColor(R.color.colorPrimary));
                                break;
                            case "stuck_lift":
                                imageLift.setBackgroundResource(R.drawable.item_border_circle_sky);
                                textLift.setTextColor(getResources().getColor(R.color.colorPrimary));
                                break;
                            case "animal_threat":
                                imageAnimal.setBackgroundResource(R.drawable.item_border_circle_sky);
                                textAnimal.setTextColor(getResources().getColor(R.color.colorPrimary));
                                break;
                            case "visitor_threat":
                                imageVisitor.setBackgroundResource(R.drawable.item_border_circle_sky);
                                textVisitor.setTextColor(getResources().getColor(R.color.colorPrimary));
                                break;

                            default:
                                break;
                        }
                    } else {
                        switch (itemAlerts[i]) {
                            case "fire":
                                imageFire.setBackgroundResource(R.drawable.item_border_circle_gray);
                                textFire.setTextColor(getResources().getColor(R.color.colorText));
                                break;
                            case "stuck_lift":
                                imageLift.setBackgroundResource(R.drawable.item_border_circle_gray);
                                textLift.setTextColor(getResources().getColor(R.color.colorText));
                                break;
                            case "animal_threat":
                                imageAnimal.setBackgroundResource(R.drawable.item_border_circle_gray);
                                textAnimal.setTextColor(getResources().getColor(R.color.colorText));
                                break;
                            case "visitor_threat":
                                imageVisitor.setBackgroundResource(R.drawable.item_border_circle_gray);
                                textVisitor.setTextColor(getResources().getColor(R.color.colorText));
                                break;

                            default:
                                break;
                        }
                    }
                }
            }
        });
        animalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle for index 2 (animal_threat). A tap while it is already on leaves all
                // four entries false and restores the other-issue hint.
                selection[2] = !selection[2];
                for (int i = 0; i < selection.length; i++) {
                    if (i != 2) {
                        selection[i] = false;
                    }
                }

                if (selection[2]) {
                    editTextMessage.setHint(getResources().getString(R.string.comments_hint_text));
                } else {
                    editTextMessage.setHint(getResources().getString(R.string.other_issue));
                }

                String[] itemAlerts = {"fire", "stuck_lift", "animal_threat", "visitor_threat"};

                // Repaints all four tiles. Only index 2 can be true at this point, so at most the
                // animal tile ends up sky.
                for (int i = 0; i < selection.length; i++) {
                    if (selection[i]) {
                        switch (itemAlerts[i]) {
                            case "fire":
                                imageFire.setBackgroundResource(R.drawable.item_border_circle_sky);
                                textFire.setTextColor(getResources().getColor(R.color.colorPrimary));
                                break;
                            case "stuck_lift":
                                imageLift.setBackgroundResource(R.drawable.item_border_circle_sky);
                                textLift.setTextColor(getResources().getColor(R.color.colorPrimary));
                                break;
                            case "animal_threat":
                                imageAnimal.setBackgroundResource(R.drawable.item_border_circle_sky);
                                textAnimal.setTextColor(getResources().getColor(R.color.colorPrimary));
                                break;
                            case "visitor_threat":
                                imageVisitor.setBackgroundResource(R.drawable.item_border_circle_sky);
                                textVisitor.setTextColor(getResources().getColor(R.color.colorPrimary));
                                break;

                            default:
                                break;
                        }
                    } else {
                        switch (itemAlerts[i]) {
                            case "fire":
                                imageFire.setBackgroundResource(R.drawable.item_border_circle_gray);
                                textFire.setTextColor(getResources().getColor(R.color.colorText));
                                break;
                            case "stuck_lift":
                                imageLift.setBackgroundResource(R.drawable.item_border_circle_gray);
                                textLift.setTextColor(getResources().getColor(R.color.colorText));
                                break;
                            case "animal_threat":
                                imageAnimal.setBackgroundResource(R.drawable.item_border_circle_gray);
                                textAnimal.setTextColor(getResources().getColor(R.color.colorText));
                                break;
                            case "visitor_threat":
                                imageVisitor.setBackgroundResource(R.drawable.item_border_circle_gray);
                                textVisitor.setTextColor(getResources().getColor(R.color.colorText));
                                break;

                            default:
                                break;
                        }
                    }
                }
            }
        });
        visitorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle for index 3 (visitor_threat). The loop below clears indexes 0 to 2,
                // so any earlier category is dropped.
                selection[3] = !selection[3];
                for (int i = 0; i < selection.length; i++) {
                    if (i != 3) {
                        selection[i] = false;
                    }
                }

                if (selection[3]) {
                    editTextMessage.setHint(getResources().getString(R.string.comments_hint_text));
                } else {
                    editTextMessage.setHint(getResources().getString(R.string.other_issue));
                }

                String[] itemAlerts = {"fire", "stuck_lift", "animal_threat", "visitor_threat"};

                // Repaints all four tiles from selection, using the same mapping from index to
                // view as the other tile listeners.
                for (int i = 0; i < selection.length; i++) {
                    if (selection[i]) {
                        switch (itemAlerts[i]) {
                            case "fire":
                                imageFire.setBackgroundResource(R.drawable.item_border_circle_sky);
                                textFire.setTextColor(getResources().getColor(R.color.colorPrimary));
                                break;
                            case "stuck_lift":
                                imageLift.setBackgroundResource(R.drawable.item_border_circle_sky);
                                textLift.setTextColor(getResources().getColor(R.color.colorPrimary));
                                break;
                            case "animal_threat":
                                imageAnimal.setBackgroundResource(R.drawable.item_border_circle_sky);
                                textAnimal.setTextColor(getResources().getColor(R.color.colorPrimary));
                                break;
                            case "visitor_threat":
                                imageVisitor.setBackgroundResource(R.drawable.item_border_circle_sky);
                                textVisitor.setTextColor(getResources().getColor(R.color.colorPrimary));
                                break;

                            default:
                                break;
                        }
                    } else {
                        switch (itemAlerts[i]) {
                            case "fire":
                                imageFire.setBackgroundResource(R.drawable.item_border_circle_gray);
                                textFire.setTextColor(getResources().getColor(R.color.colorText));
                                break;
                            case "stuck_lift":
                                imageLift.setBackgroundResource(R.drawable.item_border_circle_gray);
                                textLift.setTextColor(getResources().getColor(R.color.colorText));
                                break;
                            case "animal_threat":
                                imageAnimal.setBackgroundResource(R.drawable.item_border_circle_gray);
                                textAnimal.setTextColor(getResources().getColor(R.color.colorText));
                                break;
                            case "visitor_threat":
                                imageVisitor.setBackgroundResource(R.drawable.item_border_circle_gray);
                                textVisitor.setTextColor(getResources().getColor(R.color.colorText));
                                break;

                            default:
                                break;
                        }
                    }
                }
            }
        });
    }

    /*
     * Opening the camera for capturing the image.
     * */
    public final void openCamera() {
        // Builds a new Camera on every call and replaces the field, so onActivityResult and
        // onDestroy always use the most recent capture. The millisecond timestamp in the name
        // gives each capture its own file name. The image is saved as JPEG, with compression set
        // to 75 and height set to 250.
        camera = new Camera.Builder()
                .resetToCorrectOrientation(true)
                .setTakePhotoRequestCode(Camera.REQUEST_TAKE_PHOTO)
                .setDirectory("PUN-VM")
                .setName("PUN_" + System.currentTimeMillis())
                .setImageFormat("jpeg")
                .setCompression(75)
                .setImageHeight(250)
                .build(this);
        // A failure to start the capture is only printed, and then no activity result arrives.
        try {
            camera.takePicture();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleSecurityAlertRequests() {
        // Shows the form again and hides the offline notice. This undoes handleErrors when this
        // method is reached through RETRY.
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);

        String[] itemAlerts = {"fire", "stuck_lift", "animal_threat", "visitor_threat"};
        // When there is no connection, no request is built. The user gets the offline notice with
        // a RETRY action instead.
        if (HelperMethod.isConnected(getBaseContext())) {
            StringRequest postRequest = new StringRequest(Request.Method.POST,
                    "https://api.workplace.example/v1/service/notify/guard",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The dialog is hidden first, so it closes on every path through this
                            // callback, including a body that fails to parse.
                            helperMethod.hideProgressDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                boolean status = jsonObject.getBoolean("status");
                                // status true: the server's message is shown and the screen
                                // closes. status false: a message equal to the
                                // invalid_user_request string (ignoring case) logs the user out;
                                // any other message is shown as an error toast.
                                if (status) {
                                    HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), false);
                                    onBackPressed();
                                } else {

                                    if (jsonObject.getString("message").equalsIgnoreCase(
                                            getResources().getString(R.string.invalid_user_request))) {
                                        HelperMethod.logOutUser(NotifyGuardActivity.this);
                                    } else
                                        HelperMethod.showToast(getBaseContext(), jsonObject.getString("message"), true);
                                }
                            } catch (Exception e) {
                                // A body that is not JSON or has no status or message key is only
                                // printed. The user sees no message, and the form stays open.
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Timeouts and lost connections switch to the offline notice with
                            // RETRY. Any other Volley error only shows a toast, and the form stays
                            // open for another submit.
                            helperMethod.hideProgressDialog();
                            if (error instanceof TimeoutError) {
                                handleErrors("Connection timeout", "SecurityAlert");
                            } else if (error instanceof NoConnectionError) {
                                handleErrors("No internet connection", "SecurityAlert");
                            } else {
                                HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", LocalData.getAuthToken(getBaseContext()));
                    headers.put("Accept", "application/json");
                    headers.put("companyuid", LocalData.getCompanyId(getBaseContext()));
                    headers.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                    headers.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                    headers.put("device_type", "android");
                    return headers;
                }

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("message", editTextMessage.getText().toString());
                    params.put("name", LocalData.getUserName(getBaseContext()));
                    params.put("number", LocalData.getMobileNumber(getBaseContext()));
                    // flat_id carries the same stored value that is sent in the companyuid header.
                    params.put("flat_id", LocalData.getCompanyId(getBaseContext()));

                    // Same mapping as in the submit listener. "message" is used in message mode,
                    // the first chosen tile in security mode, and "other" when no tile is chosen.
                    String selected = "message";
                    if (securityType.equalsIgnoreCase("security")) {
                        selected = "other";
                        for (int i = 0; i < selection.length; i++) {
                            if (selection[i]) {
                                selected = itemAlerts[i];
                                break;
                            }
                        }
                    }

                    params.put("alert_type", selected);
                    // An empty string is sent when no photo was taken, or when a mode switch
                    // cleared it.
                    params.put("image_base64", imageString);
                    return params;
                }
            };
            // Any dialog left from an earlier attempt is hidden before the waiting dialog is
            // shown. The response and error callbacks hide it again.
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(NotifyGuardActivity.this, "Please wait...", false);
            // With caching off, every alert goes to the server and is never answered from Volley's
            // cache.
            postRequest.setShouldCache(false);//caching turned off
            // Pending requests tagged guard_alert are cancelled before this request is queued
            // under the same tag. This way a retry or a repeated tap replaces an unsent alert
            // instead of adding a second one.
            VolleySingleton.getInstance(this.getApplicationContext()).cancelPendingRequests("guard_alert");
            int socketTimeout = 30000; // 30 seconds
            // One retry, with Volley's default backoff multiplier of 1. The first attempt waits
            // 30000 ms and the retry waits 30000 + 30000 × 1 = 60000 ms, so a TimeoutError can
            // arrive after about 90 seconds.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

            postRequest.setRetryPolicy(policy);
            VolleySingleton.getInstance(this.getApplicationContext()).addToRequestQueue(postRequest, "guard_alert");
        } else {
            handleErrors("No internet connection", "SecurityAlert");
        }
    }

    /**
     * Replaces the form with the offline notice and shows a Snackbar that stays until it is acted
     * on. Its RETRY re-sends only when apiType is "SecurityAlert" (ignoring case); for any other
     * value the tap just dismisses the bar.
     */
    public final void handleErrors(String erroMsg, final String apiType) {
        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);
        Snackbar mSnackBar = Snackbar.make(actionView, erroMsg, Snackbar.LENGTH_INDEFINITE);
        mSnackBar.setAction("RETRY", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (apiType.equalsIgnoreCase("SecurityAlert")) {
                    // handleSecurityAlertRequests restores the form first and checks the
                    // connection again. If the device is still offline, it comes straight back
                    // here with a new Snackbar.
                    handleSecurityAlertRequests();
                }
            }
        });
        mSnackBar.setActionTextColor(Color.YELLOW);
        View snackbarView = mSnackBar.getView();
        snackbarView.setBackgroundColor(Color.BLACK);
        // snackbar_text is the Material Snackbar's own message view. It is coloured white so the
        // text stays readable on the black background set above.
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        mSnackBar.show();
    }
}
