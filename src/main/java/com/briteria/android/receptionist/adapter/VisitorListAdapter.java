/*
 * Lists visitors with a photo, a display name and a type label. Tapping the photo passes the shown
 * bitmap to HelperMethod.showImage. The name and label are built from the visitor type: cab
 * entries show where they come from and the vehicle number, and invited visitors show who invited
 * them.
 */
package com.briteria.android.receptionist.adapter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.user.model.VisitorPersonModel;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class VisitorListAdapter extends RecyclerView.Adapter {

    public Activity context;
    /**
     * Holds the caller's own list reference rather than a copy.
     */
    public ArrayList<VisitorPersonModel> visitorList;

    public VisitorListAdapter(Activity context, ArrayList<VisitorPersonModel> list) {
        this.context = context;

        this.visitorList = list;

    }

    @Override
    public int getItemCount() {
        // Returns the list size, so an empty list gives 0 rows.
        if (visitorList.size() > 0) {
            return visitorList.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        final ViewHolder viewHolder = (ViewHolder) holder;

        try {

            // Holders are not reused, so a blankView hidden for the last row is never carried over
            // to another position.
            viewHolder.setIsRecyclable(false);

            final VisitorPersonModel model = visitorList.get(position);

            // A type of "cab" in any letter case, with comingFrom "Gate 2" and vehicleNumber
            // "KA01", shows "Gate 2 - KA01"; any other type shows the visitor's name. A null type
            // throws here, and the catch below leaves the row unfilled.
            String visitorName = model.getVisitorType().equalsIgnoreCase("cab") ? model.getComingFrom() + " - " + model.getVehicleNumber() : model.getVisitorName();

            viewHolder.textVisitorName.setText(visitorName);
            // For "invited_visitor" the label reads "Invited by " plus the inviter's name; any
            // other type goes through HelperMethod.getUpperCaseWord.
            viewHolder.textVisitorType.setText(model.getVisitorType().equalsIgnoreCase("invited_visitor") ? "Invited by " + model.getInvitedName() : HelperMethod.getUpperCaseWord(model.getVisitorType()));


            // With no image URL, the view keeps its layout's default picture.
            if (model.getVisitorImage() != null && !model.getVisitorImage().isEmpty()) {
                Picasso.get().load(model.getVisitorImage()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).fit().into(viewHolder.imageVisitor);
            }

            viewHolder.imageVisitor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the bitmap currently displayed in the view rather than loading the URL
                    // again.
                    HelperMethod.showImage(context, ((BitmapDrawable) viewHolder.imageVisitor.getDrawable()).getBitmap());
                }
            });


            // Only the last row hides its blankView.
            if (position == visitorList.size() - 1) {
                viewHolder.blankView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_visitor_list, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView imageVisitor;
        public TextView textVisitorName, textVisitorType;
        public View blankView;

        public ViewHolder(View itemView) {
            super(itemView);

            try {

                textVisitorName = itemView.findViewById(R.id.textVisitorName);
                TextView textHost = itemView.findViewById(R.id.textHostDetails);
                textVisitorType = itemView.findViewById(R.id.textVisitorType);
                imageVisitor = itemView.findViewById(R.id.imageVisitor);
                blankView = itemView.findViewById(R.id.blankView);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
