/*
 * Shows a read-only list of office staff, one row per person with name, mobile number, formatted
 * role and an optional photo. There are no click handlers.
 */
package com.briteria.android.user.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.user.model.StaffModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class OfficeDirectoryAdapter extends RecyclerView.Adapter {

    public ArrayList<StaffModel> staffList;

    public OfficeDirectoryAdapter(Activity context, ArrayList<StaffModel> contact) {
        this.staffList = contact;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty and gives zero rows.
        if (staffList != null) {
            return staffList.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        try {
            // Rows are not reused, so each position gets a fresh holder.
            viewHolder.setIsRecyclable(false);
            final StaffModel staff = staffList.get(position);

            viewHolder.textViewName.setText(staff.getName());
            viewHolder.textViewNumber.setText(staff.getMobileNumber());
            viewHolder.textViewRole.setText(HelperMethod.getUpperCaseWord(staff.getMemberType()));

            // The photo path is parsed to a Uri and given straight to the image view. Rows without
            // a path keep the layout's default image, and a bad path throws into the catch below.
            if(staff.getImagePath() != null && !staff.getImagePath().isEmpty()) {
                Uri imageUri = Uri.parse(staff.getImagePath());
                viewHolder.imageViewPhoto.setImageURI(imageUri);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewName;
        public TextView textViewNumber;
        public TextView textViewRole;
        public CircleImageView imageViewPhoto;

        public ViewHolder(View itemView) {
            super(itemView);
            try {
                imageViewPhoto = itemView.findViewById(R.id.imageViewPhoto);
                textViewName = itemView.findViewById(R.id.textViewName);
                textViewNumber = itemView.findViewById(R.id.textViewNumber);
                textViewRole = itemView.findViewById(R.id.textViewRole);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflates the staff row layout without attaching to the parent, as RecyclerView expects.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_item_office_directory, viewGroup, false);
        return new ViewHolder(view);
    }
}
