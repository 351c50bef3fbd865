/*
 * Shows the details of one visitor or other person type fetched from the backend, and lets the
 * user share a QR invite or send a re-invite. onCreate calls initView, which reads visitorId,
 * visitorType and date from the launching Intent, attaches two RecyclerViews to empty lists and
 * calls callGetVisitorDetails. That POST response is parsed with Gson into visitorData, and
 * setView then fills the profile, time, vehicle, member and gate-pass cards. visitorType chooses
 * the branch of setView that runs. The share button's label, set by showShareInviteButton, is
 * later compared by ShareInviteClickListener to pick between shareQRCode and opening
 * InviteActivity.
 */
package com.briteria.android.user.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.briteria.android.healpers.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.briteria.android.R;
import com.briteria.android.healpers.CheckPermission;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.VolleySingleton;
import com.briteria.android.user.adapter.VisitorGatePassAdapter;
import com.briteria.android.user.adapter.VisitorMemberAdapter;
import com.briteria.android.user.model.GatePassModel;
import com.briteria.android.user.model.SPInOutModel;
import com.briteria.android.user.model.ServiceWorkFlatModel;
import com.briteria.android.user.model.VisitorMemberModel;
import com.briteria.android.user.model.VisitorPersonModel;
import com.briteria.android.user.response.VisitorDetailsResponse;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fields are public so the two static listener classes at the end can reach them through their
 * activity reference. visitorData stays null until a response with a true status arrives.
 */
public class VisitorDetailsActivity extends AppCompatActivity {
  public RelativeLayout rootView;
  public RelativeLayout noInternetView;
  public RelativeLayout inviteView;
  public CoordinatorLayout actionView;
  public CircleImageView imageVisitor;
  public ImageView imageQRCode;
  public TextView textName, textMobile, textVisiting, textPartners, textFlat;
  public LinearLayout timeCard;
  public TextView textInTime, textOutTime, textCancelled;
  public LinearLayout vehicleCard;
  public TextView textVehicleModel, textVehicleNumber;
  public LinearLayout passCard, membersCard;
  public RecyclerView recyclerMembers, recyclerPasses;
  public VisitorMemberAdapter memberAdapter;
  public VisitorGatePassAdapter passAdapter;
  public ArrayList<VisitorMemberModel> membersList;
  public ArrayList<GatePassModel> passList;
  public HelperMethod helperMethod;
  public Button buttonShareInvite;
  public TextView textInvite;
  /**
   * These empty defaults only last until initView. getStringExtra returns null for an extra the
   * launching Intent lacks, and that null replaces the default.
   */
  public String visitorId = "", visitorType = "", date = "";
  public VisitorPersonModel visitorData;
  public CheckPermission checkPermission;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_visitor_details);
    // Only obtains the analytics instance; nothing is logged with it in this class.
    FirebaseAnalytics.getInstance(this);
    // Any exception during view setup or the first request is printed and swallowed, so the
    // activity stays open with whatever was set up before the failure.
    try {
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null)
        actionBar.setDisplayHomeAsUpEnabled(true);
      initView();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Every view must be bound before callGetVisitorDetails runs, because both handleErrors and
   * setView write to these fields. The adapters start on empty lists that setView later swaps out.
   */
  public final void initView() {
    helperMethod = new HelperMethod();
    checkPermission = new CheckPermission(this);
    actionView = findViewById(R.id.actionView);
    rootView = findViewById(R.id.rootView);
    noInternetView = findViewById(R.id.noInternetView);
    imageVisitor = findViewById(R.id.imageVisitor);
    imageQRCode = findViewById(R.id.imageQrCode);
    LinearLayout profileCard = findViewById(R.id.profileCard);
    textName = findViewById(R.id.textName);
    textMobile = findViewById(R.id.textMobile);
    textVisiting = findViewById(R.id.textVisiting);
    textPartners = findViewById(R.id.textPartners);
    textFlat = findViewById(R.id.textFlat);
    membersCard = findViewById(R.id.membersCard);
    recyclerMembers = findViewById(R.id.recyclerMembers);
    timeCard = findViewById(R.id.timeCard);
    textInTime = findViewById(R.id.textInTime);
    textOutTime = findViewById(R.id.textOutTime);
    textCancelled = findViewById(R.id.textCancelled);
    vehicleCard = findViewById(R.id.vehicleCard);
    textVehicleModel = findViewById(R.id.textVehicleModel);
    textVehicleNumber = findViewById(R.id.textVehicleNumber);
    TextView textParkingSpot = findViewById(R.id.textParkingSpot);
    passCard = findViewById(R.id.passCard);
    recyclerPasses = findViewById(R.id.recyclerPasses);
    buttonShareInvite = findViewById(R.id.buttonShareInvite);
    inviteView = findViewById(R.id.inviteView);
    textInvite = findViewById(R.id.textInvite);
    imageQRCode = findViewById(R.id.imageQRCode);


    // Each extra is sent unchanged as a request parameter, and visitorType also drives the switch
    // in setView.
    if (getIntent() != null) {
      visitorId = getIntent().getStringExtra("visitorId");
      visitorType = getIntent().getStringExtra("visitorType");
      date = getIntent().getStringExtra("date");
    }

    recyclerMembers.setHasFixedSize(true);
    recyclerPasses.setHasFixedSize(true);
    recyclerMembers.setLayoutManager(new LinearLayoutManager(getBaseContext()));
    recyclerPasses.setLayoutManager(new LinearLayoutManager(getBaseContext()));
    membersList = new ArrayList<>();
    passList = new ArrayList<>();
    // These lists are only initial placeholders. setView assigns the response's lists straight to
    // the adapters' fields rather than adding items to these.
    memberAdapter = new VisitorMemberAdapter(this, membersList, true);
    passAdapter = new VisitorGatePassAdapter(this, passList);
    recyclerMembers.setAdapter(memberAdapter);
    recyclerPasses.setAdapter(passAdapter);
    recyclerMembers.setNestedScrollingEnabled(false);
    recyclerPasses.setNestedScrollingEnabled(false);
    // The click listeners are attached only after the request has been queued.
    callGetVisitorDetails();

    // The listener reads whatever drawable the ImageView holds at click time, either the loaded
    // photo or the layout's own image.
    imageVisitor.setOnClickListener(new VisitorImageClickListener(this));

    buttonShareInvite.setOnClickListener(new ShareInviteClickListener(this));
  }

  /**
   * Requires visitorData, so it only works after a successful details response. The QR bitmap and
   * invite text are set on inviteView before createBitmapFromView renders that view, so the shared
   * image shows this visitor's card and not stale content.
   */
  public final void shareQRCode() {
    String approxDateTime = HttpHeaderParser.getDateWithoutDayString(visitorData.getApproxVisitDatetime());
    String inviteString = LocalData.getUserName(getBaseContext()) + " has invited you to " + LocalData.getCompanyName(getBaseContext()) + " on " + approxDateTime;
    imageQRCode.setImageBitmap(HelperMethod.getImageBitmap(visitorData.getQrCode()));
    textInvite.setText(inviteString);
    // Only a null stored link triggers the fallback; an empty stored link is still used. The
    // fallback is a map place address ending in latitude and longitude, e.g. 19.07 and 72.87 give
    // a path ending "19.07,72.87".
    String navigationUrl = LocalData.getNavigationLink(getBaseContext()) != null ?
        LocalData.getNavigationLink(getBaseContext())
        : "http://www.google.com/maps/place/" + LocalData.getLatitude(getBaseContext()) + "," + LocalData.getLongitude(getBaseContext());
    Intent Email = new Intent(Intent.ACTION_SEND);
    // NEW_TASK is set on the send intent before it is wrapped in the chooser.
    Email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    Email.putExtra(Intent.EXTRA_SUBJECT, LocalData.getUserName(getBaseContext()) + " has sent you an Invite Code for " + LocalData.getCompanyName(getBaseContext()));
    Email.putExtra(Intent.EXTRA_TEXT, "Dear " + visitorData.getVisitorName() + ", you have been invited to " + LocalData.getCompanyName(getBaseContext()) +
        " by " + LocalData.getUserName(getBaseContext()) + " using VisitDesk. Kindly use this QR code for entry-exit access into the building.\n\n"
        + "Route to Destination: " + navigationUrl);
    Email.setType("image/*");
    Bitmap bitmap = HelperMethod.createBitmapFromView(getBaseContext(), inviteView);
    Email.putExtra(Intent.EXTRA_STREAM, HelperMethod.getLocalBitmapUri(getBaseContext(), bitmap));
    startActivity(Intent.createChooser(Email, "Share with"));
  }

  /**
   * Replaces the content with the offline view and shows a snackbar that stays until dismissed.
   * RETRY only re-requests when from equals "Details", ignoring case; that is the only value
   * passed in this class. callGetVisitorDetails then restores the root view itself.
   */
  public final void handleErrors(String textString, String from) {
    noInternetView.setVisibility(View.VISIBLE);
    rootView.setVisibility(View.GONE);
    Snackbar snackbar = Snackbar.make(actionView, textString, Snackbar.LENGTH_INDEFINITE)
        .setAction("RETRY", view -> {
          if (from.equalsIgnoreCase("Details"))
            callGetVisitorDetails();
        });
    snackbar.setActionTextColor(Color.YELLOW);
    View snackbarView = snackbar.getView();
    snackbarView.setBackgroundColor(Color.BLACK);
    // snackbar_text is the Material library's id for the snackbar message view.
    TextView textView = snackbarView.findViewById(R.id.snackbar_text);
    textView.setTextColor(Color.WHITE);
    snackbar.show();
  }

  /**
   * Always shows the root view first, so a retry from the offline state restores the content
   * before the connectivity check can switch it back.
   */
  public final void callGetVisitorDetails() {
    noInternetView.setVisibility(View.GONE);
    rootView.setVisibility(View.VISIBLE);
    if (HelperMethod.isConnected(getBaseContext())) {
      StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/v1/company/user/visitor/details", response -> {
        helperMethod.hideProgressDialog();
        // The full response body is logged at error level.
        Log.e("response ", response);
        // Parse failures, and any exception raised by the checks below, are printed and ignored,
        // so the screen keeps its current state.
        try {
          Gson gson = new Gson();
          VisitorDetailsResponse detailsResponse = gson.fromJson(response, VisitorDetailsResponse.class);
          // A true status stores the details and fills the screen. The two session-related
          // messages log the user out, and any other message is only toasted.
          if (detailsResponse.isStatus()) {
            visitorData = detailsResponse.getVisitorDetails();
            setView();
          } else if (detailsResponse.getMessage().equalsIgnoreCase(getResources().getString(R.string.already_logged_in))) {
            HelperMethod.logOutUser(this);
          } else if (detailsResponse.getMessage().equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
            HelperMethod.logOutUser(this);
          } else {
            HelperMethod.showToast(getBaseContext(), detailsResponse.getMessage(), true);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }, error -> {
        helperMethod.hideProgressDialog();
        // Timeouts and missing connections switch to the offline view with a retry action. Every
        // other error only toasts, leaving the root view visible and possibly empty.
        if (error instanceof TimeoutError) {
          handleErrors("Connection timeout", "Details");
        } else if (error instanceof NoConnectionError) {
          handleErrors("No internet connection", "Details");
        } else {
          HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
        }
      }) {
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
          HashMap<String, String> params = new HashMap<>();
          params.put("Authorization", LocalData.getAuthToken(getBaseContext()));
          params.put("Accept", "application/json");
          params.put("companyuid", LocalData.getCompanyId(getBaseContext()));
          params.put("logged_user_id", LocalData.getUserId(getBaseContext()));
          params.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
          params.put("device_type", "android");
          return params;
        }

        @Override
        public Map<String, String> getParams() throws AuthFailureError {
          HashMap<String, String> params = new HashMap<>();
          params.put("visitor_id", visitorId);
          params.put("visitor_type", visitorType);
          params.put("date", date);
          Log.e("Params ", params.toString());
          return params;
        }
      };
      // Hides any open dialog before showing a new one, so repeated retries do not leave an older
      // dialog behind.
      helperMethod.hideProgressDialog();
      helperMethod.showProgressDialog(this, "Please wait...", true);
      request.setShouldCache(false);
      // Drops still-pending requests tagged "visitor" before queuing this one under the same tag,
      // so only the newest details request stays queued.
      VolleySingleton.getInstance(getBaseContext()).cancelPendingRequests("visitor");
      // The first attempt waits 30 s. Volley grows the timeout by the timeout times the
      // multiplier, so the single retry waits 60 s, about 90 s in the worst case before the error
      // listener runs.
      request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
      VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(request, "visitor");
    } else {
      handleErrors("No internet connection", "Details");
    }
  }

  /**
   * Fills every card from visitorData. Any exception is printed and stops the remaining steps,
   * leaving later cards in their previous state.
   */
  private void setView() {
    try {
      // The photo is requested only for a non-empty URL; otherwise the ImageView keeps its layout
      // image. Picasso shows the placeholder while loading and on failure.
      if (visitorData.getVisitorImage() != null && !visitorData.getVisitorImage().isEmpty())
        Picasso.get()
            .load(visitorData.getVisitorImage())
            .placeholder(R.drawable.placeholder)
            .error(R.drawable.placeholder)
            .fit()
            .into(imageVisitor);

      setVisitorName();

      if (visitorData.getVisitingPartners() != null && visitorData.getVisitingPartners().length() != 0) {
        textPartners.setText(visitorData.getVisitingPartners());
        textPartners.setVisibility(View.VISIBLE);
      } else {
        textPartners.setVisibility(View.GONE);
      }

      // The mobile number is shown when present but never hidden here. The check at the end of
      // setView handles the empty case.
      if (visitorData.getMobileNumber() != null && visitorData.getMobileNumber().length() > 0) {
        textMobile.setText(visitorData.getMobileNumber());
        textMobile.setVisibility(View.VISIBLE);
      }
      // Coming-from takes precedence over job. For example, "Pune" with type "visitor" gives
      // "Pune, " followed by the converted type. Job "Plumber" instead gives the converted type
      // followed by " (Plumber)".
      if (visitorData.getComingFrom() != null && visitorData.getComingFrom().length() > 0) {
        String visitingText = visitorData.getComingFrom() + ", " + HelperMethod.getUpperCaseWord(visitorType);
        textVisiting.setText(visitingText);
      } else if (visitorData.getJob() != null && visitorData.getJob().length() > 0) {
        String details = HelperMethod.getUpperCaseWord(visitorType) + " (" + visitorData.getJob() + ")";
        textVisiting.setText(details);
      } else {
        textVisiting.setText(HelperMethod.getUpperCaseWord(visitorType));
      }
      // Visitor, delivery and cab types take their times from visitorData itself through
      // setEntryExit and may show the share button. Staff and resident types build the flat and
      // time text from lists and hide the button. A type matching no case leaves those views
      // untouched.
      switch (visitorType) {
        case "invited_visitor":
        case "uninvited_visitor":
        case "visitor":
          textFlat.setVisibility(View.GONE);
          setEntryExit();
          showShareInviteButton();
          break;
        case "service_provider":
        case "resident":
        case "admin":
        case "tenant":
        case "office_admin":
        case "receptionist":
        case "super_admin":
        case "employee":
        case "guard":
          // Each flat becomes "flat from to-word to". Entries after the first are preceded by
          // ",\n", so two flats give two lines, the first ending with a comma.
          StringBuilder flatBuilder = new StringBuilder();
          if (visitorData.getFlatList() != null && visitorData.getFlatList().size() > 0) {
            for (ServiceWorkFlatModel flatModel : visitorData.getFlatList()) {
              if (flatBuilder.length() == 0) {
                flatBuilder.append(HelperMethod.getFlatWingBuilding(flatModel.getFlatId()))
                    .append(" ")
                    .append(HttpHeaderParser.getServiceTimeStringFromString(flatModel.getFromTime()))
                    .append(" ")
                    .append(getResources().getString(R.string.to))
                    .append(" ")
                    .append(HttpHeaderParser.getServiceTimeStringFromString(flatModel.getToTime()));
              } else {
                flatBuilder.append(",\n")
                    .append(HelperMethod.getFlatWingBuilding(flatModel.getFlatId()))
                    .append(" ")
                    .append(HttpHeaderParser.getServiceTimeStringFromString(flatModel.getFromTime()))
                    .append(" ")
                    .append(getResources().getString(R.string.to))
                    .append(" ")
                    .append(HttpHeaderParser.getServiceTimeStringFromString(flatModel.getToTime()));
              }
            }
            // The text is only set when the list is non-empty. The visibility check below reads
            // whatever text the view already holds.
            textFlat.setText(flatBuilder);
          }
          if (!textFlat.getText().toString().isEmpty())
            textFlat.setVisibility(View.VISIBLE);
          else
            textFlat.setVisibility(View.GONE);

          // Check-ins and check-outs are gathered separately. Each time is followed by a space,
          // and later entries are preceded by ", ". In-times A and B give "A , B ", and rows with
          // a null time are skipped.
          StringBuilder builderIn = new StringBuilder();
          StringBuilder builderOut = new StringBuilder();
          if (visitorData.getInOutList() != null && visitorData.getInOutList().size() > 0) {
            for (SPInOutModel inOutModel : visitorData.getInOutList()) {
              if (inOutModel.getCheckInDateTime() != null) {
                if (builderIn.length() == 0) {
                  builderIn.append(HttpHeaderParser.getDateTimeStringFromString(inOutModel.getCheckInDateTime())).append(" ");
                } else {
                  builderIn.append(", ").append(HttpHeaderParser.getDateTimeStringFromString(inOutModel.getCheckInDateTime())).append(" ");
                }
              }
              if (inOutModel.getCheckOutDateTime() != null) {
                if (builderOut.length() == 0) {
                  builderOut.append(HttpHeaderParser.getDateTimeStringFromString(inOutModel.getCheckOutDateTime())).append(" ");
                } else {
                  builderOut.append(", ").append(HttpHeaderParser.getDateTimeStringFromString(inOutModel.getCheckOutDateTime())).append(" ");
                }
              }
            }
            if (builderIn.length() != 0) {
              textInTime.setText(builderIn);
              textInTime.setVisibility(View.VISIBLE);
            } else {
              textInTime.setVisibility(View.GONE);
            }
            if (builderOut.length() != 0) {
              textOutTime.setText(builderOut);
              textOutTime.setVisibility(View.VISIBLE);
            } else {
              textOutTime.setVisibility(View.GONE);
            }
            // Hidden first, then shown if any row has status entry_restricted. When several such
            // rows have comments, the last one's comment is the one left in the view.
            textCancelled.setVisibility(View.GONE);
            for (SPInOutModel inOutModel : visitorData.getInOutList()) {
              if (inOutModel.getTxnStatus() != null && inOutModel.getTxnStatus().equalsIgnoreCase("entry_restricted")) {
                if (inOutModel.getComments() != null && inOutModel.getComments().length() != 0) {
                  textCancelled.setText(inOutModel.getComments());
                }
                textCancelled.setVisibility(View.VISIBLE);
              }
            }
            // The time card shows if at least one of its three lines is visible. An absent or
            // empty in-out list hides it in the else branch.
            if (textInTime.getVisibility() == View.VISIBLE || textOutTime.getVisibility() == View.VISIBLE || textCancelled.getVisibility() == View.VISIBLE) {
              timeCard.setVisibility(View.VISIBLE);
            } else {
              timeCard.setVisibility(View.GONE);
            }
          } else {
            timeCard.setVisibility(View.GONE);
          }
          buttonShareInvite.setVisibility(View.GONE);
          break;
        case "delivery":
        case "cab":
          textFlat.setVisibility(View.GONE);
          setEntryExit();
          showShareInviteButton();
          break;
      }
      // The card shows when hasVehicle is "1" or a vehicle number exists. The bike icon is only
      // ever set, never cleared, for other vehicle types.
      if ((visitorData.getHasVehicle() != null && visitorData.getHasVehicle().equalsIgnoreCase("1"))
          || (visitorData.getVehicleNumber() != null && visitorData.getVehicleNumber().length() != 0)) {
        String model = visitorData.getVehicleModel();
        if (visitorData.getVehicleModel() != null && visitorData.getVehicleModel().length() != 0) {
          textVehicleModel.setText(model);
          textVehicleModel.setVisibility(View.VISIBLE);
        } else {
          textVehicleModel.setVisibility(View.GONE);
        }
        if (visitorData.getVehicleType() != null && visitorData.getVehicleType().equalsIgnoreCase("bike")) {
          textVehicleNumber.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bike_icon, 0, 0, 0);
        }
        textVehicleNumber.setText(visitorData.getVehicleNumber());
        vehicleCard.setVisibility(View.VISIBLE);
      } else {
        vehicleCard.setVisibility(View.GONE);
      }
      // The members who came along, swapped into the adapter as the gate passes are below.
      if (visitorData.getVisitorsList() != null && visitorData.getVisitorsList().size() > 0) {
        // The adapter's list reference is replaced rather than its items copied, so this field and
        // the adapter share the response's list from here on.
        membersList = visitorData.getVisitorsList();
        memberAdapter.membersList = membersList;
        memberAdapter.notifyDataSetChanged();
        membersCard.setVisibility(View.VISIBLE);
      } else {
        membersCard.setVisibility(View.GONE);
      }
      // The gate-pass card needs both the flag "1" and a non-empty list.
      if (visitorData.getIsGatePass() != null && visitorData.getIsGatePass().equalsIgnoreCase("1")
          && visitorData.getGatePassList().size() > 0) {
        passList = visitorData.getGatePassList();
        passAdapter.gatePassList = passList;
        passAdapter.notifyDataSetChanged();
        passCard.setVisibility(View.VISIBLE);
      } else {
        passCard.setVisibility(View.GONE);
      }
      // Name and mobile are hidden together when either is empty. A visitor with a name but no
      // number therefore shows neither.
      if (textName.getText().toString().isEmpty() || textMobile.getText().toString().isEmpty()) {
        textName.setVisibility(View.GONE);
        textMobile.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The check-in name wins over the visitor name. If both are empty the previous text stays, yet
   * the view is still made visible.
   */
  public final void setVisitorName() {
    if (visitorData.getCheckInTimeName() != null && visitorData.getCheckInTimeName().length() > 0) {
      textName.setText(visitorData.getCheckInTimeName());
    } else if (visitorData.getVisitorName() != null && visitorData.getVisitorName().length() > 0) {
      textName.setText(visitorData.getVisitorName());
    }
    textName.setVisibility(View.VISIBLE);
  }


  /**
   * "Share QR code" appears only with a non-empty QR, no actual end time, and a status other than
   * entry_restricted or cancelled; those two status checks are case-sensitive. Otherwise the
   * button shows "re-invite" if the visit ended, the out time is showing, or the approximate date
   * is not today. For example, cancelled and expected tomorrow gives re-invite, while cancelled
   * and expected today with no end time hides the button. This reads textOutTime, so setEntryExit
   * must run first, as the switch does.
   */
  public final void showShareInviteButton() {
    if (visitorData.getQrCode() == null || visitorData.getQrCode().length() == 0 ||
        visitorData.getActualVisitEndDatetime() != null || "entry_restricted".equals(visitorData.getStatus()) ||
        "cancelled".equals(visitorData.getStatus())) {
      if (visitorData.getActualVisitEndDatetime() != null || textOutTime.getVisibility() == View.VISIBLE
          || (visitorData.getActualVisitEndDatetime() == null && !HttpHeaderParser.isToday(visitorData.getApproxVisitDatetime()))) {
        buttonShareInvite.setText(getString(R.string.re_invite_text));
        buttonShareInvite.setVisibility(View.VISIBLE);
      } else {
        buttonShareInvite.setVisibility(View.GONE);
      }
    } else {
      buttonShareInvite.setText(getString(R.string.share_qr_code));
      buttonShareInvite.setVisibility(View.VISIBLE);

    }
  }

  /**
   * Returns true without inflating a menu, so no items appear; the up arrow is handled in
   * onOptionsItemSelected.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Sharing only continues when the first result for code 104 is granted; a denial does nothing.
    if (requestCode == 104) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        shareQRCode();
      }
    }
  }

  /**
   * Both branches make the in-time line visible, so this method always ends with the time card
   * shown. Here the status check ignores case, and a cancelled or restricted visit without
   * comments keeps the view's existing text.
   */
  public final void setEntryExit() {
    if (visitorData.getActualVisitDatetime() != null) {
      textInTime.setText(HttpHeaderParser.getDateTimeStringFromString(visitorData.getActualVisitDatetime()));
      textInTime.setVisibility(View.VISIBLE);
    } else {
      String expectedText = "Expected by " + HttpHeaderParser.getDateTimeStringFromString(visitorData.getApproxVisitDatetime());
      textInTime.setText(expectedText);
      textInTime.setVisibility(View.VISIBLE);
    }
    if (visitorData.getActualVisitEndDatetime() != null) {
      textOutTime.setText(HttpHeaderParser.getDateTimeStringFromString(visitorData.getActualVisitEndDatetime()));
      textOutTime.setVisibility(View.VISIBLE);
    } else {
      textOutTime.setVisibility(View.GONE);
    }
    if (visitorData.getStatus() != null && (visitorData.getStatus().equalsIgnoreCase("entry_restricted")
        || visitorData.getStatus().equalsIgnoreCase("cancelled"))) {
      if (visitorData.getComments() != null && visitorData.getComments().length() != 0) {
        textCancelled.setText(visitorData.getComments());
      }
      textCancelled.setVisibility(View.VISIBLE);
    } else {
      textCancelled.setVisibility(View.GONE);
    }
    if (textInTime.getVisibility() == View.VISIBLE || textOutTime.getVisibility() == View.VISIBLE ||
        textCancelled.getVisibility() == View.VISIBLE) {
      timeCard.setVisibility(View.VISIBLE);
    } else {
      timeCard.setVisibility(View.GONE);
    }
  }

  /**
   * Passes the bitmap currently shown in the visitor image to HelperMethod.showImage. The cast
   * requires that drawable to be a BitmapDrawable.
   */
  public static class VisitorImageClickListener implements View.OnClickListener {
    public final VisitorDetailsActivity visitorActivity;

    public VisitorImageClickListener(final VisitorDetailsActivity visitorActivity) {
      this.visitorActivity = visitorActivity;
    }

    @Override
    public void onClick(View view) {
      Bitmap bitmap = ((BitmapDrawable) this.visitorActivity.imageVisitor.getDrawable()).getBitmap();
      HelperMethod.showImage(visitorActivity, bitmap);
    }
  }

  /**
   * Chooses the action by comparing the button's current label with the two string resources; any
   * other label does nothing. On the share path, when checkDeviceOS is true, shareQRCode runs here
   * only if checkStoragePermission returns true; otherwise sharing is left to
   * onRequestPermissionsResult. Re-invite passes visitorData to InviteActivity as "visitorModel"
   * with FORWARD_RESULT, then finishes this screen.
   */
  public static class ShareInviteClickListener implements View.OnClickListener {
    public final VisitorDetailsActivity visitorActivity;

    public ShareInviteClickListener(final VisitorDetailsActivity visitorActivity) {
      this.visitorActivity = visitorActivity;
    }

    @Override
    public void onClick(View view) {
      if (this.visitorActivity.buttonShareInvite.getText().equals(this.visitorActivity.getString(R.string.share_qr_code))) {
        if (this.visitorActivity.checkPermission.checkDeviceOS()) {
          if (this.visitorActivity.checkPermission.checkStoragePermission()) {
            this.visitorActivity.shareQRCode();
          }
        } else {
          this.visitorActivity.shareQRCode();
        }
      } else if (this.visitorActivity.buttonShareInvite.getText().equals(this.visitorActivity.getString(R.string.re_invite_text))) {
        visitorActivity.startActivity(new Intent(visitorActivity.getBaseContext(), InviteActivity.class).putExtra("visitorModel", this.visitorActivity.visitorData).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
        this.visitorActivity.finish();
      }
    }
  }
}
