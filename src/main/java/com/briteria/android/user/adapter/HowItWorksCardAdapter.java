/*
 * Shows each HIWModel step as a card row with a title, a description and an image fetched by
 * Picasso. RecyclerView asks getItemCount for the row count, builds rows through
 * onCreateViewHolder, whose ViewHolder looks up the three views once, and then calls
 * onBindViewHolder to fill each row from the list entry at that position. The constructor keeps
 * the list reference as given, so binding reads whatever the caller's list holds at that moment.
 */
package com.briteria.android.user.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briteria.android.R;
import com.briteria.android.user.model.HIWModel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class HowItWorksCardAdapter extends RecyclerView.Adapter {
    public ArrayList<HIWModel> hiwSteps;

    public HowItWorksCardAdapter(Activity ctx, ArrayList<HIWModel> hiw) {
        hiwSteps = hiw;
    }

    @Override
    public int getItemCount() {
        // Both branches yield the list size, so an empty list shows no rows; the list itself must
        // not be null.
        if (hiwSteps.size() > 0) {
            return hiwSteps.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        try {
            // Marking the holder non-recyclable keeps RecyclerView from reusing it for another
            // position, so the text and image set here stay with this row.
            viewHolder.setIsRecyclable(false);
            final HIWModel model = hiwSteps.get(position);
            viewHolder.textTitle.setText(model.getTitle());
            viewHolder.textDescription.setText(model.getDescription());
            // With no image path no Picasso request is made, and the image view keeps what the
            // layout gives it.
            if (model.getImagePath() != null && !model.getImagePath().isEmpty()) {
                // The placeholder shows while loading and again if the load fails; fit() waits
                // until the view is measured and scales the image to its bounds.
                RequestCreator creator = Picasso.get().load(model.getImagePath());
                creator.placeholder(R.drawable.placeholder) ;
                creator.error(R.drawable.placeholder);
                creator.fit();
                creator.into(viewHolder.imageView, null);
            }
        } catch (Exception e) {
            // Any failure while binding is printed, and the row stays partly filled instead of
            // stopping the list.
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_how_it_works_card, parent, false);
        return new ViewHolder(row);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView textTitle;
        public TextView textDescription;

        public ViewHolder(View v) {
            super(v);
            try {
                imageView = (ImageView) v.findViewById(R.id.imageView);
                textTitle = (TextView) v.findViewById(R.id.textTitle);
                textDescription = (TextView) v.findViewById(R.id.textDescription);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
