/*
 * Shows a fixed ten rows from row_item_test with no data source behind them. Even positions get
 * the notification_sky drawable in their circular image, and odd positions keep the layout's own
 * image.
 */
package com.briteria.android.user.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briteria.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class TestAdapter extends RecyclerView.Adapter {

    /**
     * The activity argument is accepted but not stored.
     */
    public TestAdapter(Activity context) {

    }

    @Override
    public int getItemCount() {
        // The row count is fixed at ten and does not depend on any data.
        return 10;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder((LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_test, parent, false)));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder holder1 = (ViewHolder) holder;
        try {
            // Recycling is turned off because odd rows never reset the image. A reused view from
            // an even row would otherwise carry notification_sky into an odd position.
            holder1.setIsRecyclable(false);
            // Positions 0, 2, 4, 6 and 8 match, so five of the ten rows get the drawable.
            if (position % 2 == 0) {
                holder1.imageVisitor.setImageResource(R.drawable.notification_sky);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView imageVisitor;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            try {
                // Only imageVisitor is kept on the holder; the other lookups are held in locals
                // that end with the constructor.
                imageVisitor = itemView.findViewById(R.id.imageVisitor);
                TextView textVisitorName = itemView.findViewById(R.id.textVisitorName);
                TextView textMobile = itemView.findViewById(R.id.textMobile);
                TextView textHostDetails = itemView.findViewById(R.id.textHostDetails);
                TextView textVisitorType = itemView.findViewById(R.id.textVisitorType);
                TextView textCancelled = itemView.findViewById(R.id.textCancelled);
                View blankView = itemView.findViewById(R.id.blankView);
                View viewStatus = itemView.findViewById(R.id.viewStatus);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
