/*
 * Shows a list of reviews, one row per entry with its text and its star rating; the rows have no
 * click handling.
 */
package com.briteria.android.user.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briteria.android.R;
import com.briteria.android.user.model.RateReviewModel;

import java.util.ArrayList;

public class ServiceRatingAdapter extends RecyclerView.Adapter {
    /**
     * Bound by reference, and there is no replace method, so any change goes through this public
     * field followed by a notify call on the adapter.
     */
    public ArrayList<RateReviewModel> ratingList;

    public ServiceRatingAdapter(Activity context, ArrayList<RateReviewModel> list) {
        this.ratingList = list;
    }

    @Override
    public int getItemCount() {
        // Returns the list size in both branches, including 0 when the list is empty.
        if (ratingList.size() > 0) {
            return ratingList.size();
        } else {
            return 0;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder((LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_service_rating, parent, false)));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder holder1 = (ViewHolder) holder;
        try {
            // With recycling off, each review row keeps its own view instead of being reused for
            // another position.
            holder1.setIsRecyclable(false);
            final RateReviewModel rateReviewModel = ratingList.get(position);
            holder1.textViewReview.setText(rateReviewModel.getReview());
            holder1.ratingBar.setRating(rateReviewModel.getRating());

        } catch (Exception e) {
            // A failed bind is only logged, which can leave the row showing layout defaults.
            e.printStackTrace();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textViewReview;
        public RatingBar ratingBar;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            try {
                textViewReview = itemView.findViewById(R.id.textViewReview);
                ratingBar = itemView.findViewById(R.id.ratingBar);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
