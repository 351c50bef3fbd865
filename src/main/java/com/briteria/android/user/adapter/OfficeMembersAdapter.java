/*
 * Shows an office's member list, one row per ContactModel, with name, number, role, photo and
 * action controls whose visibility depends on the signed-in user's role and id read from
 * LocalData. The adapter does not change members itself. Each control first writes the tapped
 * row's position into the fragment's posSelected field. It then calls a fragment method or starts
 * an activity that reads that field, so posSelected must be set before any of them runs. Actions
 * only fire when the hosting activity is a UserActivity.
 */
package com.briteria.android.user.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.user.UserActivity;
import com.briteria.android.user.model.ContactModel;
import com.briteria.android.user.ui.AddMemberActivity;
import com.briteria.android.user.ui.DismissDialogListener;
import com.briteria.android.user.ui.OfficeMembersFragment;
import com.briteria.android.user.ui.RemoveMemberDialogListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Holds the list the caller passes in by reference, so changes the fragment makes to that list
 * appear here once the adapter is notified.
 */
public class OfficeMembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<ContactModel> memberList;
    public Activity context;
    /**
     * The fragment whose posSelected, residentList, checkPermission and action methods the row
     * listeners drive.
     */
    public OfficeMembersFragment fragment;

    public OfficeMembersAdapter(OfficeMembersFragment frg, Activity context, ArrayList<ContactModel> memberList) {
        this.fragment = frg;
        this.context = context;
        this.memberList = memberList;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates one member row and wraps it in a ViewHolder, so its child views are looked up
        // only once.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_office_members, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Any exception while binding is caught and printed below, which can leave the row only
        // partly filled.
        ViewHolder holder1 = (ViewHolder) holder;
        try {

            // Recycling is turned off for every row, so each view stays bound to one position. The
            // code below only ever hides controls and never shows them again, and each listener
            // captures this position.
            holder1.setIsRecyclable(false);

            ContactModel model = memberList.get(position);
            holder1.textTitle.setText(model.getContactName());
            holder1.textMobile.setText(model.getContactNumber());
            holder1.textType.setText(HelperMethod.getUpperCaseWord(model.getUserType()));
            // Status "1" shows the disable label in red and "0" shows the enable label in green.
            // Any other value keeps the label's inflated text and color. A null status throws
            // here, and the catch below ends binding.
            if (model.getStatus().equals("1")) {
                holder1.textDisable.setText(context.getResources().getString(R.string.disable));
                holder1.textDisable.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
            } else if (model.getStatus().equals("0")) {
                holder1.textDisable.setText(context.getResources().getString(R.string.enable));
                holder1.textDisable.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
            }

            // Loads the photo only for a non-empty URL, showing the placeholder while loading and
            // on error; otherwise the inflated image stays.
            if (model.getContactImage() != null && !model.getContactImage().isEmpty()) {
                Picasso.get().load(model.getContactImage())
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .fit()
                        .into(holder1.imageView);
            }

            // Only admins and receptionists get member controls. The role label becomes tappable
            // unless the row is the user's own record, or a receptionist is viewing an admin. In
            // those two cases, and for every other role, the disable, delete and edit controls are
            // hidden. Example: a receptionist viewing an admin's row sees no controls, while an
            // admin viewing another member's row keeps them.
            if (LocalData.getUserRole(context).equals("admin") || LocalData.getUserRole(context).equals("receptionist")) {
                if (!LocalData.getUserId(context).equals(model.getContactId()) && (!LocalData.getUserRole(context).equals("receptionist")
                        || !model.getUserType().equals("admin"))) {
                    // Tapping the role label makes the member an approver (receptionist) or an
                    // employee again.
                    holder1.textType.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (context instanceof UserActivity) {
                                fragment.posSelected = position;
                                fragment.callMarkAsOwner();
                            }
                        }
                    });
                } else {
                    holder1.textDisable.setVisibility(View.GONE);
                    holder1.imageDelete.setVisibility(View.GONE);
                    holder1.textMakeOwner.setVisibility(View.GONE);
                }

            } else {
                holder1.textDisable.setVisibility(View.GONE);
                holder1.imageDelete.setVisibility(View.GONE);
                holder1.textMakeOwner.setVisibility(View.GONE);
            }

            // The phone number and call button are made visible for the same two roles; for any
            // other role they keep their inflated visibility.
            if (LocalData.getUserRole(context).equals("admin") || LocalData.getUserRole(context).equals("receptionist")) {
                holder1.textMobile.setVisibility(View.VISIBLE);
                holder1.imageCall.setVisibility(View.VISIBLE);
            }

            // Shows whatever bitmap the image view holds at tap time, which can be the Picasso
            // placeholder when loading failed.
            holder1.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HelperMethod.showImage(context, ((BitmapDrawable) holder1.imageView.getDrawable()).getBitmap());
                }
            });

            // Changes the member's enabled state through the fragment, which acts on the row
            // stored in posSelected.
            holder1.textDisable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof UserActivity) {
                        fragment.posSelected = position;
                        fragment.callUpdateResidentStatus();
                    }
                }
            });

            // Opens AddMemberActivity with the member from fragment.residentList at posSelected
            // under the "memberModel" extra. The result returns to the fragment under its
            // UPDATE_MEMBER request code.
            holder1.textMakeOwner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof UserActivity) {
                        fragment.posSelected = position;
                        fragment.startActivityForResult(new Intent(fragment.getActivity(), AddMemberActivity.class)
                                .putExtra("memberModel", fragment.residentList.get(fragment.posSelected)), fragment.UPDATE_MEMBER);

                    }
                }
            });

            // Asks for confirmation, naming both the signed-in user and the member; Cancel is
            // handled by DismissDialogListener.
            holder1.imageDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof UserActivity) {
                        fragment.posSelected = position;
                        new AlertDialog.Builder(fragment.getActivity())
                                .setTitle("Delete Member!")
                                .setMessage(Html.fromHtml("<b>" + LocalData.getUserName(fragment.getActivity()) + "</b> are you sure you want to delete <b>" + fragment.residentList.get(fragment.posSelected).getContactName() + "</b> from your member list?"))
                                // Confirming removes the member at posSelected, which was set
                                // before the dialog opened.
                                .setPositiveButton("Delete", new RemoveMemberDialogListener(fragment))
                                .setNegativeButton("Cancel", new DismissDialogListener(fragment))
                                .show();
                    }
                }
            });

            // When checkDeviceOS returns true, dialing happens only if checkCallPermission also
            // returns true, so a tap without the permission dials nothing. Otherwise it dials at
            // once.
            holder1.imageCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof UserActivity) {
                        fragment.posSelected = position;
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

            // Hides the divider under the last row only; since recycling is off, this hidden state
            // never reaches another position.
            if (position == (memberList.size() - 1)) {
                holder1.bottomView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the list size; an empty list gives 0 and no rows are shown.
     */
    @Override
    public int getItemCount() {
        if (memberList.size() > 0) {
            return memberList.size();
        } else {
            return 0;
        }
    }

    /**
     * A layout without one of these ids leaves that field null, which then fails during binding
     * and is caught there.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textTitle, textMobile, textType, textDisable, textMakeOwner;
        public CircleImageView imageView;
        public ImageView imageCall, imageDelete;
        public View bottomView;


        public ViewHolder(View v) {
            super(v);
            try {
                textTitle = v.findViewById(R.id.textTitle);
                textMobile = v.findViewById(R.id.textMobile);
                textType = v.findViewById(R.id.textType);
                imageView = v.findViewById(R.id.imageView);
                imageCall = v.findViewById(R.id.imageCall);
                imageDelete = v.findViewById(R.id.imageDelete);
                textDisable = v.findViewById(R.id.textDisable);
                bottomView = v.findViewById(R.id.bottomView);
                textMakeOwner = v.findViewById(R.id.textMakeOwner);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
