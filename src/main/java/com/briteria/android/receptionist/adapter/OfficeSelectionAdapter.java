/*
 * Shows offices as rows with a flat number, an office name, an optional logo and a radio button,
 * and sends taps back to the hosting VisitorToOfficeActivity. What a tap does depends on that
 * activity's visitorDetails. When it is null, the radio is hidden and a tap opens
 * VisitorWhomToMeetActivity with the office and company ids. Otherwise a tap checks the radio, and
 * the activity's selectOffice receives the office id. Each row's checked state is read from the
 * model's isSelected flag every time the row is bound.
 */
package com.briteria.android.receptionist.adapter;

import android.app.Activity;
import android.content.Intent;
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
import com.briteria.android.receptionist.model.SelectOfficeModel;
import com.briteria.android.receptionist.ui.VisitorToOfficeActivity;
import com.briteria.android.receptionist.ui.VisitorWhomToMeetActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class OfficeSelectionAdapter extends RecyclerView.Adapter {

    /**
     * The hosting screen; its runtime type decides whether rows react to taps and whether the
     * radio is shown at all.
     */
    public Activity context;
    /**
     * Holds the same list object the caller passed in, not a copy, so the caller's later changes
     * appear once the adapter is notified.
     */
    public ArrayList<SelectOfficeModel> officeList;

    public OfficeSelectionAdapter(Activity context, ArrayList<SelectOfficeModel> list) {
        this.context = context;

        this.officeList = list;

    }

    /**
     * Replaces the rows with the given list, for example a search result. The caller refreshes
     * the view with notifyDataSetChanged.
     */
    public void setOfficeList(ArrayList<SelectOfficeModel> list) {
        this.officeList = list;
    }

    @Override
    public int getItemCount() {
        // Returns the list size, so an empty list gives 0 rows.
        if (officeList.size() > 0) {

            return officeList.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        final ViewHolder viewHolder = (ViewHolder) holder;

        try {

            // Holders are never reused, so each row keeps exactly the listeners and visibility set
            // in this bind. With reuse, a holder could carry a hidden blankView from a former last
            // row to another position.
            viewHolder.setIsRecyclable(false);

            if (context instanceof VisitorToOfficeActivity) {

                // Visibility is decided on each bind from the activity's current visitorDetails,
                // and the click handler below reads it back from the radio.
                viewHolder.radioSelect.setVisibility(((VisitorToOfficeActivity) context).visitorDetails == null ? View.GONE : View.VISIBLE);
            }

            final SelectOfficeModel model = officeList.get(position);

            viewHolder.textName.setText(model.getFlatNumber());
            viewHolder.textRole.setText(model.getOfficeName());
            // This is set before the checked-change listener below is attached, so restoring the
            // saved state does not call selectOffice.
            viewHolder.radioSelect.setChecked(model.isSelected);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (context instanceof VisitorToOfficeActivity) {

                        // Without visitor details the selection is hidden, so a tap goes straight to host selection
                        if (viewHolder.radioSelect.getVisibility() == View.GONE) {
                            context.startActivity(new Intent(context, VisitorWhomToMeetActivity.class)
                                    .putExtra("officeId", model.getOfficeId())
                                    .putExtra("companyId", model.getCompanyUid()));
                        } else {
                            // This fires the checked-change listener only if the radio was
                            // unchecked, so tapping an already checked row changes nothing.
                            viewHolder.radioSelect.setChecked(true);
                        }

                    }
                }
            });

            // Without a logo URL, the image view keeps whatever its layout sets.
            if (model.getOfficeLogo() != null && !model.getOfficeLogo().equals("")) {
                Picasso.get().load(model.getOfficeLogo())
                        .placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(viewHolder.imageView);
            }


            // Runs on every state change, checked or unchecked, and always passes this row's
            // office id.
            viewHolder.radioSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    ((VisitorToOfficeActivity) context).selectOffice(model.getOfficeId());
                }
            });


            // Only the final row hides its blankView; with 5 offices that is position 4.
            if (position == officeList.size() - 1) {
                viewHolder.blankView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Any failure while binding leaves the row partly filled instead of stopping the whole
            // list.
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_office_selection, parent, false);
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
