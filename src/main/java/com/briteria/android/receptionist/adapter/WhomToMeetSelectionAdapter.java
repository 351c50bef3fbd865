/*
 * Lists employees a visitor can meet, each with a photo, name, role and radio button, for
 * VisitorWhomToMeetActivity. When that activity has no visitorDetails, the radio is hidden and row
 * taps are ignored. Otherwise a tap checks the radio, and the activity's selectHost receives the
 * employee id. The checked state is restored from each model's isSelected flag on every bind.
 */
package com.briteria.android.receptionist.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.receptionist.model.EmployeeModel;
import com.briteria.android.receptionist.ui.VisitorWhomToMeetActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class WhomToMeetSelectionAdapter extends RecyclerView.Adapter {

    public Activity context;
    /**
     * Holds the caller's own list reference rather than a copy.
     */
    public ArrayList<EmployeeModel> employeeList;

    public WhomToMeetSelectionAdapter(Activity context, ArrayList<EmployeeModel> list) {
        this.context = context;

        this.employeeList = list;

    }

    @Override
    public int getItemCount() {
        // Returns the list size, so an empty list gives 0 rows.
        if (employeeList.size() > 0) {

            return employeeList.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        final ViewHolder viewHolder = (ViewHolder) holder;

        try {

            // Holders are not reused, so the listeners and visibility set in this bind stay with
            // this row.
            viewHolder.setIsRecyclable(false);

            if (context instanceof VisitorWhomToMeetActivity) {
                // Visibility follows the activity's visitorDetails at bind time, and the click
                // handler below reads it back from the radio.
                viewHolder.radioSelect.setVisibility(((VisitorWhomToMeetActivity) context).visitorDetails == null ? View.GONE : View.VISIBLE);
            }

            final EmployeeModel model = employeeList.get(position);


            if (model.getImagePath() != null && !model.getImagePath().isEmpty()) {
                Picasso.get().load(model.getImagePath()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).fit().into(viewHolder.imageView);
            }
            viewHolder.textName.setText(model.getName());
            // The role text is the user type passed through HelperMethod.getUpperCaseWord.
            viewHolder.textRole.setText(HelperMethod.getUpperCaseWord(model.getUserType()));
            // This is set before the listener below is attached, so restoring the saved state does
            // not call selectHost.
            viewHolder.radioSelect.setChecked(model.isSelected);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof VisitorWhomToMeetActivity) {
                        if (viewHolder.radioSelect.getVisibility() == View.GONE) {

                            // A hidden radio means there are no visitor details, so the tap is
                            // ignored.
                            return;
                        } else {
                            // This triggers the checked-change listener only when the radio was
                            // unchecked.
                            viewHolder.radioSelect.setChecked(true);

                        }

                    }
                }
            });

            // Runs on any change, checked or unchecked, and always passes this row's employee id.
            viewHolder.radioSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        ((VisitorWhomToMeetActivity) context).selectHost(model.getId());
                }
            });

            // Only the final row hides its blankView.
            if (position == employeeList.size() - 1) {
                viewHolder.blankView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // An exception while binding leaves the row partly filled rather than stopping the
            // whole list.
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_whom_meet_selection, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView imageView;
        public TextView textName, textRole;
        public AppCompatRadioButton radioSelect;
        public View blankView;

        public ViewHolder(View itemView) {
            super(itemView);

            try {

                imageView = itemView.findViewById(R.id.imageView);
                textName = itemView.findViewById(R.id.textName);
                textRole = itemView.findViewById(R.id.textRole);
                AppCompatCheckBox checkSelect = itemView.findViewById(R.id.checkSelect);
                radioSelect = itemView.findViewById(R.id.radioSelect);
                blankView = itemView.findViewById(R.id.blankView);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
