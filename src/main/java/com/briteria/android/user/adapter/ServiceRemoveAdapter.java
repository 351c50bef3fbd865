/*
 * Lists time slots, each labelled "from to to", with a checkbox whose state is written straight
 * into the slot model's isTimeChecked flag. Because the adapter holds the caller's list and not a
 * copy, the selection can be read from those same model objects by whoever holds the list.
 */
package com.briteria.android.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briteria.android.healpers.HttpHeaderParser;
import com.briteria.android.R;
import com.briteria.android.user.model.ServiceMyFlatTimingModel;

import java.util.ArrayList;

public class ServiceRemoveAdapter extends RecyclerView.Adapter {
    /**
     * Shared by reference with the caller; the checkbox listeners change its elements in place.
     */
    public ArrayList<ServiceMyFlatTimingModel> timeSlotList;
    public Context context;

    public ServiceRemoveAdapter(Context ctx, ArrayList<ServiceMyFlatTimingModel> data) {
        this.context = ctx;
        this.timeSlotList = data;
    }

    @Override
    public int getItemCount() {
        if (timeSlotList.size() > 0) {
            return timeSlotList.size();
        } else {
            return 0;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder((LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_remove_service_time_slot, parent, false)));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ViewHolder holder1 = (ViewHolder) holder;
        try {
            holder1.setIsRecyclable(false);
            final ServiceMyFlatTimingModel timeSlotModel = timeSlotList.get(position);

            // Both ends are formatted by HttpHeaderParser.getTimeStringFromString. With formatted
            // times A and B and a "to" string T, the label reads "A T B".
            String time = HttpHeaderParser.getTimeStringFromString(timeSlotModel.getFromTime()) +
                    " " + context.getResources().getString(R.string.to) + " " + HttpHeaderParser.getTimeStringFromString(timeSlotModel.getToTime());
            holder1.textViewTitle.setText(time);

            // The checked state is applied before this bind's listener is attached, so this
            // setChecked does not fire the new listener.
            if (timeSlotModel.isTimeChecked) {
                holder1.checkBox.setChecked(true);
            } else {
                holder1.checkBox.setChecked(false);
            }

            holder1.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The box is mirrored into the model so the selection survives a rebind of the
                    // row.
                    if (isChecked) {
                        timeSlotModel.isTimeChecked = true;
                    } else {
                        timeSlotModel.isTimeChecked = false;
                    }
                    // Rebinds every row after each toggle, and each row takes its box state back
                    // from its model.
                    notifyDataSetChanged();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textViewTitle;
        public CheckBox checkBox;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            try {
                // Both views are looked up once here and reused on every bind of this holder.
                checkBox = itemView.findViewById(R.id.checkBox);
                textViewTitle = itemView.findViewById(R.id.textViewTitle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
