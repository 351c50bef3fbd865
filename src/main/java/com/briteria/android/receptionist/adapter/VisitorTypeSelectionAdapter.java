/*
 * Shows visitor type strings, each formatted through HelperMethod.getUpperCaseWord. When the host
 * is SelectVisitPurposeActivity, a tap starts CheckInActivity with the chosen type. Under any
 * other host the rows still display, but taps do nothing.
 */
package com.briteria.android.receptionist.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.receptionist.ui.CheckInActivity;
import com.briteria.android.receptionist.ui.SelectVisitPurposeActivity;

import de.hdodenhof.circleimageview.CircleImageView;

public class VisitorTypeSelectionAdapter extends RecyclerView.Adapter {

    public Activity context;
    /**
     * Raw type strings; the displayed text is derived from them at bind time.
     */
    public String visitorTypes[];

    public VisitorTypeSelectionAdapter(Activity context, String[] list) {
        this.context = context;

        this.visitorTypes = list;

    }

    @Override
    public int getItemCount() {
        // Returns the array length, so an empty array gives 0 rows.
        if (visitorTypes.length > 0) {
            return visitorTypes.length;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        final ViewHolder viewHolder = (ViewHolder) holder;

        try {

            // Holders are not reused, so each row keeps the click listener built for its own
            // position.
            viewHolder.setIsRecyclable(false);

            viewHolder.textType.setText(HelperMethod.getUpperCaseWord(visitorTypes[position]));

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The "visitorType" extra comes from the activity's own visitorTypes array at
                    // this position, not from this adapter's array. Both arrays therefore need the
                    // same order for the tapped label to match the value passed on.
                    if (context instanceof SelectVisitPurposeActivity) {

                        ((SelectVisitPurposeActivity) context).startActivity(new Intent(((SelectVisitPurposeActivity) context).getBaseContext(), CheckInActivity.class).putExtra("visitorType", ((SelectVisitPurposeActivity) context).visitorTypes[position]));
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_visitor_type_selection, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textType;

        public ViewHolder(View itemView) {
            super(itemView);

            try {

                CircleImageView imageVisitor = itemView.findViewById(R.id.imageView);
                textType = itemView.findViewById(R.id.textType);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
