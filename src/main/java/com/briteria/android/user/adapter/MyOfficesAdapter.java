/*
 * Shows a user's offices as rows in a RecyclerView, and its click handlers act on whichever host
 * owns the list, either a MyOfficesActivity or a MyOfficesFragment shown inside UserActivity. Each
 * row shows the company name, role, logo and pending status, with delete and send-reminder
 * actions. A click first records the row position in the host's posSelected field. The host then
 * reads its own flatsList at that index, so the host's list must stay in the same order as this
 * adapter's list. Tapping a row in the activity copies that office's details into local storage
 * and shared preferences, then restarts into UserActivity.
 */
package com.briteria.android.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.user.UserActivity;
import com.briteria.android.user.model.EmployeeModel;
import com.briteria.android.user.ui.MyOfficesActivity;
import com.briteria.android.user.ui.MyOfficesFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MyOfficesAdapter extends RecyclerView.Adapter {
    /**
     * Host context: its runtime type decides which branch every click handler takes, and the
     * MyOfficesActivity branch reads host fields directly from it.
     */
    public Context context;
    /**
     * Only the three-argument constructor sets this; the UserActivity branches of the listeners
     * call it without a null check.
     */
    public MyOfficesFragment fragment;
    /**
     * The caller's own list is held by reference, and each bind reads it again by position.
     */
    public ArrayList<EmployeeModel> flatList;

    /**
     * Leaves fragment null, so this form fits a MyOfficesActivity context, whose listeners never
     * touch fragment.
     */
    public MyOfficesAdapter(Context mContext, ArrayList<EmployeeModel> flatList) {
        this.context = mContext;
        this.flatList = flatList;
    }

    /**
     * Used when the rows live in MyOfficesFragment and context is UserActivity, so the listeners
     * can reach the fragment's dialog and posSelected.
     */
    public MyOfficesAdapter(MyOfficesFragment fragment, Context mContext, ArrayList<EmployeeModel> flatList) {
        this.fragment = fragment;
        this.context = mContext;
        this.flatList = flatList;
    }

    @Override
    public int getItemCount() {
        // Gives the list size, or zero for an empty list.
        int returnSize = 0;
        if(flatList.size() > 0) {
            returnSize = flatList.size();
        }
        return returnSize;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        try {
            // Holders are not reused, so a visibility change made for one row (GONE delete icon,
            // VISIBLE status, GONE divider) cannot carry over to another row.
            viewHolder.setIsRecyclable(false);
            final EmployeeModel flatModel = flatList.get(position);

            viewHolder.textTitle.setText(flatModel.getCompanyName());
            viewHolder.textRole.setText(HelperMethod.getUpperCaseWord(flatModel.getUserType()));

            // The logo is loaded only for a non-null, non-empty URL, and the placeholder doubles
            // as the error image; with no URL the layout's own image stays.
            if(flatModel.getCompanyLogo() != null && !flatModel.getCompanyLogo().isEmpty()){
                RequestCreator mRequestCreator = Picasso.get().load(flatModel.getCompanyLogo());
                mRequestCreator.placeholder(R.drawable.placeholder);
                mRequestCreator.error(R.drawable.placeholder);
                mRequestCreator.fit();
                mRequestCreator.into(viewHolder.imageView, null);
            }

            // Hides delete for the office stored as current in LocalData. A null company id here
            // throws, and the catch below stops binding the rest of the row.
            if(flatModel.getCompanyId().equals(LocalData.getCompanyId(context))) {
                viewHolder.imageDelete.setVisibility(View.GONE);
            }

            if(flatModel.getStatus() != null) {
                // Only the exact status "pending" shows the status label and reminder action; null
                // or any other value leaves the layout defaults.
                if(flatModel.getStatus().equals("pending")) {
                    viewHolder.textStatus.setVisibility(View.VISIBLE);
                    viewHolder.textSendReminder.setVisibility(View.VISIBLE);
                    // Converts dp to pixels with the system display density; at density 2.0 the
                    // society text gets 12px left and 16px right padding.
                    float density = Resources.getSystem().getDisplayMetrics().density;
                    viewHolder.textSociety.setPadding((int) (6 * density), 0, (int) (8 * density), 0);
                }
            }

            // The deletion confirm goes through the host's shared bottom dialog; the host learns
            // which office from posSelected, which must be set before the dialog shows.
            viewHolder.imageDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(context instanceof MyOfficesActivity) {
                        ((MyOfficesActivity) context).posSelected = position;
                        // The current office is compared again at click time, against the host's
                        // list, so a row can still refuse deletion with a toast if its office
                        // became current after binding.
                        if (((MyOfficesActivity) context).flatsList.get(((MyOfficesActivity) context).posSelected).getCompanyId().equals(LocalData.getCompanyId(((MyOfficesActivity) context).getBaseContext()))) {
                            HelperMethod.showToast(((MyOfficesActivity) context).getBaseContext(), "You already selected this office, select different office and try again", true);
                        } else {
                            ((MyOfficesActivity) context).textTitle.setText(((MyOfficesActivity) context).getResources().getString(R.string.delete_office));
                            ((MyOfficesActivity) context).textBody.setText("Deleting the office will erase all the office history and revoke the app access. Do you wish to proceed?");
                            ((MyOfficesActivity) context).textSubmit.setText(((MyOfficesActivity) context).getResources().getString(R.string.delete));
                            ((MyOfficesActivity) context).bottomAlertDialog.show();
                        }
                    }else if(context instanceof UserActivity) {
                        // The fragment branch repeats the activity branch's steps but uses the
                        // fragment's activity for LocalData and the toast.
                        fragment.posSelected = position;
                        if (fragment.flatsList.get(fragment.posSelected).getCompanyId().equals(LocalData.getCompanyId(fragment.getActivity()))) {
                            HelperMethod.showToast(fragment.getActivity(), "You already selected this office, select different office and try again", true);
                        } else {
                            fragment.textTitle.setText(fragment.getResources().getString(R.string.delete_office));
                            fragment.textBody.setText("Deleting the office will erase all the office history and revoke the app access. Do you wish to proceed?");
                            fragment.textSubmit.setText(fragment.getResources().getString(R.string.delete));
                            fragment.bottomAlertDialog.show();
                        }
                    }
                }
            });

            // Sending a reminder only records posSelected and hands off to the host's
            // callSendReminder, which reads that field to pick the office.
            viewHolder.textSendReminder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(context instanceof MyOfficesActivity) {
                        ((MyOfficesActivity) context).posSelected = position;
                        ((MyOfficesActivity) context).callSendReminder();
                    }else if(context instanceof UserActivity) {
                        fragment.posSelected = position;
                        fragment.callSendReminder();
                    }
                }
            });

            // A row tap switches offices only from MyOfficesActivity.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(context instanceof MyOfficesActivity) {
                        ((MyOfficesActivity) context).posSelected = position;

                        // Switch to the office only if it is approved and no office is selected yet
                        if (!"pending".equals(((MyOfficesActivity) context).flatsList.get(((MyOfficesActivity) context).posSelected).getStatus())) {
                            // An empty stored company id means no office has been chosen yet; once
                            // one is stored, tapping any row does nothing here.
                            if (LocalData.getCompanyId(((MyOfficesActivity) context).getBaseContext()).length()
                                    == 0) {
                                // The chosen office's fields are written before UserActivity
                                // starts, because that screen is launched fresh and can only learn
                                // the selection from storage.
                                LocalData.setCompanyId(((MyOfficesActivity) context).getBaseContext(),
                                        ((MyOfficesActivity) context).flatsList.get(((MyOfficesActivity) context).posSelected).getCompanyId());

                                LocalData.setCompanyName(((MyOfficesActivity) context).getBaseContext(),
                                        ((MyOfficesActivity) context).flatsList.get(((MyOfficesActivity) context).posSelected).getCompanyName());

                                // Society id and name go to the default shared preferences under
                                // their own keys, each with its own editor and asynchronous apply.
                                SharedPreferences.Editor societyIdEditor = PreferenceManager.getDefaultSharedPreferences(
                                        ((MyOfficesActivity) context).getBaseContext()).edit();
                                societyIdEditor.putString("society_id",
                                        ((MyOfficesActivity) context).flatsList.get(((MyOfficesActivity) context).posSelected).getSocietyId());
                                societyIdEditor.apply();

                                SharedPreferences.Editor societyNameEditor = PreferenceManager.getDefaultSharedPreferences(
                                        ((MyOfficesActivity) context).getBaseContext()).edit();
                                societyNameEditor.putString("society_name",
                                        ((MyOfficesActivity) context).flatsList.get(((MyOfficesActivity) context).posSelected).getSocietyName());
                                societyNameEditor.apply();

                                LocalData.setUserRole(((MyOfficesActivity) context).getBaseContext(),
                                        ((MyOfficesActivity) context).flatsList.get(((MyOfficesActivity) context).posSelected).getUserType());

                                LocalData.setQrCode(((MyOfficesActivity) context).getBaseContext(),
                                        ((MyOfficesActivity) context).flatsList.get(((MyOfficesActivity) context).posSelected).getQrCode());

                                SharedPreferences.Editor familyHeadEditor = PreferenceManager.getDefaultSharedPreferences(
                                        ((MyOfficesActivity) context).getBaseContext()).edit();
                                // Only the exact string "1" marks the user as family head; any
                                // other value stores false.
                                if (((MyOfficesActivity) context).flatsList.get(((MyOfficesActivity) context).posSelected).getIsHead().equals("1")) {
                                    familyHeadEditor.putBoolean("is_family_head", true);
                                } else {
                                    familyHeadEditor.putBoolean("is_family_head", false);
                                }
                                familyHeadEditor.apply();

                                SharedPreferences.Editor parkingEditor = PreferenceManager.getDefaultSharedPreferences(
                                        ((MyOfficesActivity) context).getBaseContext()).edit();
                                // The null check lets a missing parking flag count as false; "1"
                                // stores true, while "0" or null stores false.
                                if (((MyOfficesActivity) context).flatsList.get(((MyOfficesActivity) context).posSelected).getParkingAllowed() != null &&
                                        ((MyOfficesActivity) context).flatsList.get(((MyOfficesActivity) context).posSelected).getParkingAllowed().equals("1")) {
                                    parkingEditor.putBoolean("parking_available", true);
                                } else {
                                    parkingEditor.putBoolean("parking_available", false);
                                }
                                parkingEditor.apply();

                                // The hardware flag uses the same rule: only non-null "1" gives
                                // true.
                                if (((MyOfficesActivity) context).flatsList.get(((MyOfficesActivity) context).posSelected).getHardwareDeployed() != null &&
                                        ((MyOfficesActivity) context).flatsList.get(((MyOfficesActivity) context).posSelected).getHardwareDeployed().equals("1")) {
                                    LocalData.setHardwareDeployed(((MyOfficesActivity) context).getBaseContext(), true);
                                } else {
                                    LocalData.setHardwareDeployed(((MyOfficesActivity) context).getBaseContext(), false);
                                }

                                // Finishing after the start takes the office list off the back
                                // stack, so Back from UserActivity does not return to it.
                                Intent mIntent = new Intent(((MyOfficesActivity) context).getBaseContext(),
                                        UserActivity.class);
                                ((MyOfficesActivity) context).startActivity(mIntent);
                                ((MyOfficesActivity) context).finish();
                            }
                        }
                    }else if(context instanceof UserActivity) {

                    }
                }
            });

            // The last row hides its bottom divider; with 3 offices, position 2 hides it.
            if(position == flatList.size() - 1) {
                viewHolder.bottomView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            // Any binding failure is printed and the row is left as bound so far, and later steps
            // such as listeners may be missing.
            ex.printStackTrace();
        }
    }

    /**
     * Looks up the row's views once per holder, so each bind can set text, visibility and
     * listeners without searching the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textTitle;
        public TextView textSociety;
        public TextView textStatus;
        public TextView textRole;
        public ImageView imageDelete;
        public TextView textSendReminder;
        public CircleImageView imageView;
        public View bottomView;

        public ViewHolder(View itemView) {
            super(itemView);
            try {
                textTitle = itemView.findViewById(R.id.textTitle);
                textSociety = itemView.findViewById(R.id.textSociety);
                textStatus = itemView.findViewById(R.id.textStatus);
                textRole = itemView.findViewById(R.id.textRole);
                imageView = itemView.findViewById(R.id.imageView);
                imageDelete = itemView.findViewById(R.id.imageDelete);
                bottomView = itemView.findViewById(R.id.bottomView);
                textSendReminder = itemView.findViewById(R.id.textSendReminder);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflates without attaching to the parent (false), because RecyclerView adds the row
        // itself. There is a single view type, so viewType is ignored.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_item_my_offices, viewGroup, false);
        return new ViewHolder(view);
    }
}
