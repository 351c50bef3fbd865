/*
 * Binds a list of visitor records to rows in a RecyclerView, choosing each row's title, times and
 * action buttons from the record's visitor type, status and visit datetimes. Row buttons write the
 * tapped position into fragment.posSelected and then call a method on the hosting
 * ActivityFragment, which reads the chosen record through getData(). Because posSelected is shared
 * state, it must be set before each fragment call. The call, reschedule, revoke and cancel actions
 * run only when the context is a UserActivity. notifyData swaps the whole list and redraws every
 * row.
 */
package com.briteria.android.user.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briteria.android.healpers.HttpHeaderParser;
import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.user.UserActivity;
import com.briteria.android.user.model.VisitorPersonModel;
import com.briteria.android.user.ui.ActivityFragment;
import com.briteria.android.user.ui.GatePassActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class VisitorLogAdapter extends RecyclerView.Adapter {

    /**
     * Receives posSelected and the dial, revoke, cancel and reschedule calls made from row
     * buttons.
     */
    public ActivityFragment fragment;
    /**
     * Used to read string resources, start the gate pass screen and show the enlarged image; its
     * type also decides whether row actions run.
     */
    public Activity context;
    /**
     * Held by reference, so later changes made by the caller to this list show up in the rows
     * after a refresh.
     */
    public ArrayList<VisitorPersonModel> visitorList;

    /**
     * Stores the three references without copying the list; the date argument is ignored.
     */
    public VisitorLogAdapter(ActivityFragment fragment, Activity context, ArrayList<VisitorPersonModel> visitorList, String date) {
        this.fragment = fragment;
        this.context = context;
        this.visitorList = visitorList;
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows.
        if (visitorList.size() > 0) {
            return visitorList.size();
        } else {
            return 0;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The cast works because onCreateViewHolder only ever creates this inner ViewHolder.
        final ViewHolder viewHolder = (ViewHolder) holder;
        try {
            // Bind only switches views to GONE or VISIBLE and never resets them, so keeping
            // holders out of recycling stops one row's hidden buttons from showing up on another.
            viewHolder.setIsRecyclable(false);
            final VisitorPersonModel model = visitorList.get(position);

            // Only the first matching case sets the title. A "cab" from "Airport" with vehicle
            // "KA01" shows "Airport - KA01". A "delivery" with no name shows just its origin. A
            // guest "Sam" with noOfPersons "3" shows "Sam (3 " plus the people string and ")". A
            // null count or "1" shows the bare name.
            if (model.getVisitorType().equalsIgnoreCase("cab")) {
                viewHolder.imageViewVisitorName.setText(model.getComingFrom() + " - " + model.getVehicleNumber());
            } else if (model.getVisitorType().equalsIgnoreCase("delivery") && (model.getVisitorName() == null || model.getVisitorName().length() == 0)) {
                viewHolder.imageViewVisitorName.setText(model.getComingFrom());
            } else if (model.getNoOfPersons() != null && !model.getNoOfPersons().equalsIgnoreCase("1")) {
                viewHolder.imageViewVisitorName.setText(model.getVisitorName() + " (" + model.getNoOfPersons() + " " + context.getResources().getString(R.string.people) + ")");
            } else {
                viewHolder.imageViewVisitorName.setText(model.getVisitorName());
            }


            viewHolder.textViewVT.setText(HelperMethod.getUpperCaseWord(model.getVisitorType()));

            // With no image URL, the layout's own image stays. When a URL is present, Picasso
            // shows the placeholder while loading and again if the load fails.
            if (model.getVisitorImage() != null && !model.getVisitorImage().isEmpty()) {
                RequestCreator requestCreator = Picasso.get().load(model.getVisitorImage());
                requestCreator.placeholder(R.drawable.placeholder);
                requestCreator.error(R.drawable.placeholder);
                requestCreator.fit();
                requestCreator.into(viewHolder.imageViewVL);
            }


            // If a check-in time exists, it is shown. Otherwise the row shows "Expected by" with
            // the planned time. For a visit planned today, a type containing "visitor" gets both
            // reschedule and cancel buttons, while cab or delivery gets cancel only. Both checks
            // are case-sensitive.
            if (model.getActualVisitDatetime() != null) {
                viewHolder.imageViewCheckIn.setText(HttpHeaderParser.getServiceTimeStringFromString(model.getActualVisitDatetime()));
            } else {
                viewHolder.imageViewCheckIn.setText("Expected by " + HttpHeaderParser.getServiceTimeStringFromString(model.getApproxVisitDatetime()));
                if (model.getVisitorType().contains("visitor") && HttpHeaderParser.isToday(model.getApproxVisitDatetime())) {
                    viewHolder.textViewReschedule.setVisibility(View.VISIBLE);
                    viewHolder.textViewCancel.setVisibility(View.VISIBLE);
                } else if ((model.getVisitorType().equals("cab") || model.getVisitorType().equals("delivery")) && HttpHeaderParser.isToday(model.getApproxVisitDatetime())) {
                    viewHolder.textViewReschedule.setVisibility(View.GONE);
                    viewHolder.textViewCancel.setVisibility(View.VISIBLE);
                }

                // For cab and delivery records not yet checked in, the call button is hidden
                // whatever the date.
                if (model.getVisitorType().equals("cab") || model.getVisitorType().equals("delivery")) {
                    viewHolder.imageViewCall.setVisibility(View.GONE);
                }
            }

            // The checkout field is hidden until an end time exists.
            if (model.getActualVisitEndDatetime() != null) {
                viewHolder.imageViewCheckOut.setText(HttpHeaderParser.getServiceTimeStringFromString(model.getActualVisitEndDatetime()));
            } else {
                viewHolder.imageViewCheckOut.setVisibility(View.GONE);
            }

            // A cancelled or restricted record hides all four action buttons and shows the
            // cancelled label. The label's text is replaced by the record's comments only when
            // they are non-empty, so otherwise the layout text stays.
            if (model.getStatus() != null && (model.getStatus().equalsIgnoreCase("entry_restricted") || model.getStatus().equalsIgnoreCase("cancelled"))) {
                if (model.getComments() != null && model.getComments().length() != 0) {
                    viewHolder.textCancelled.setText(model.getComments());
                }

                viewHolder.textCancelled.setVisibility(View.VISIBLE);
                viewHolder.textViewGatePass.setVisibility(View.GONE);
                viewHolder.textViewRevokeAccess.setVisibility(View.GONE);
                viewHolder.textViewCancel.setVisibility(View.GONE);
                viewHolder.textViewReschedule.setVisibility(View.GONE);
            }

            // Types in this list get no gate pass, revoke, cancel or reschedule buttons, even if
            // earlier steps made them visible. Only "admin" is matched ignoring case.
            if (model.getVisitorType().equalsIgnoreCase("admin") || model.getVisitorType().equals("employee") || model.getVisitorType().equals("receptionist") || model.getVisitorType().equals("office_admin") || model.getVisitorType().equals("guard") || model.getVisitorType().equals("super_admin") || model.getVisitorType().equals("resident") || model.getVisitorType().equals("staff")) {
                viewHolder.textViewGatePass.setVisibility(View.GONE);
                viewHolder.textViewRevokeAccess.setVisibility(View.GONE);
                viewHolder.textViewCancel.setVisibility(View.GONE);
                viewHolder.textViewReschedule.setVisibility(View.GONE);
            }

            // Service providers keep every button except revoke access.
            if (model.getVisitorType().equals("service_provider")) {
                viewHolder.textViewRevokeAccess.setVisibility(View.GONE);
            }

            viewHolder.imageViewCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (context instanceof UserActivity) {
                        // position is captured when the row is bound, and the fragment uses
                        // posSelected to index getData().
                        fragment.posSelected = position;
                        // When checkDeviceOS returns true, dialling also waits on
                        // checkCallPermission. When it returns false, the number is dialled at
                        // once.
                        if (fragment.checkPermission.checkDeviceOS()) {
                            if (fragment.checkPermission.checkCallPermission()) {
                                fragment.dialNumber();
                            }
                        } else {
                            fragment.dialNumber();
                        }
                    }
                }
            });

            viewHolder.textViewReschedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (context instanceof UserActivity) {
                        fragment.posSelected = position;
                        showRescheduleDetailsDialog();
                    }
                }
            });

            viewHolder.textViewRevokeAccess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (context instanceof UserActivity) {
                        fragment.posSelected = position;
                        fragment.showWrongEntryDialog();
                    }
                }
            });

            viewHolder.textViewCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (context instanceof UserActivity) {
                        fragment.posSelected = position;
                        fragment.cancelInvitation();
                    }
                }
            });

            viewHolder.textViewCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (context instanceof UserActivity) {
                        fragment.posSelected = position;
                        fragment.cancelInvitation();
                    }
                }
            });

            // Only the last row hides its blank spacer view.
            if (position == visitorList.size() - 1) {
                viewHolder.blankView.setVisibility(View.GONE);
            }
            viewHolder.textViewGatePass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gate pass screen receives the record's id and type as the "id" and
                    // "type" extras.
                    context.startActivity(new Intent(context, GatePassActivity.class).putExtra("id", model.getVisitorId()).putExtra("type", model.getVisitorType()));
                }
            });

            viewHolder.imageViewVL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Enlarges whatever bitmap the circle image is showing at tap time, whether
                    // that is the loaded photo or the layout's default image.
                    HelperMethod.showImage(context, ((BitmapDrawable) ((CircleImageView) viewHolder.imageViewVL).getDrawable()).getBitmap());
                }
            });

            // A tap on the row opens the visitor's details; the gate pass has its own button.
            viewHolder.itemView.setOnClickListener(new VisitorLogClickListener(this, model));
        } catch (Exception ex) {
            // Any failure during binding is only printed, so the row keeps whatever was set before
            // the error.
            ex.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_visitor_log, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Holds the row views that onBindViewHolder fills. Fields can stay null if the layout lacks an
     * id or lookup throws, since the error is only printed.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView imageViewVisitorName;
        public TextView imageViewCheckIn;
        public TextView imageViewCheckOut;
        public CircleImageView imageViewVL;

        public ImageView imageViewCall;

        public TextView textCancelled;

        public View blankView;

        public TextView textViewVT, textViewGatePass, textViewRevokeAccess, textViewReschedule, textViewCancel;

        public ViewHolder(View itemView) {
            super(itemView);
            try {
                textViewVT = itemView.findViewById(R.id.textViewVT);
                imageViewVisitorName = itemView.findViewById(R.id.imageViewVisitorName);
                imageViewCheckIn = itemView.findViewById(R.id.imageViewCheckIn);
                imageViewCheckOut = itemView.findViewById(R.id.imageViewCheckOut);
                textViewGatePass = itemView.findViewById(R.id.textViewGatePass);
                TextView textViewHostDetails = itemView.findViewById(R.id.textViewHostDetails);
                textCancelled = itemView.findViewById(R.id.textCancelled);
                imageViewVL = itemView.findViewById(R.id.imageViewVL);
                imageViewCall = itemView.findViewById(R.id.imageViewCall);

                ImageView imageViewPass = itemView.findViewById(R.id.imageViewPass);

                ImageView imageViewParking = itemView.findViewById(R.id.imageViewParking);

                LinearLayout parkingLayout = itemView.findViewById(R.id.parkingLayout);

                TextView textViewVehicle = itemView.findViewById(R.id.textViewVehicle);

                TextView textViewParking = itemView.findViewById(R.id.textViewParking);

                textViewRevokeAccess = itemView.findViewById(R.id.textViewRevokeAccess);
                textViewReschedule = itemView.findViewById(R.id.textViewReschedule);
                textViewCancel = itemView.findViewById(R.id.textViewCancel);

                blankView = itemView.findViewById(R.id.blankView);


            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Shows the given list in place of the old one. The date is not kept, as in the constructor.
     */
    public void notifyData(ArrayList<VisitorPersonModel> visitorList, String date) {
        this.visitorList = visitorList;
        // Rebinds every row from the new list. Combined with non-recyclable holders, each visible
        // row gets a fresh holder.
        notifyDataSetChanged();
    }

    /**
     * The list the rows are bound from, so fragment.posSelected indexes it.
     */
    public ArrayList<VisitorPersonModel> getData() {
        return visitorList;
    }

    /**
     * Forwards to the fragment only when hosted by a UserActivity. The fragment finds the record
     * through the posSelected value set just before this call.
     */
    private void showRescheduleDetailsDialog() {
        if (context instanceof UserActivity) {
            fragment.showRescheduleDetailsDialog();
        }
    }
}
