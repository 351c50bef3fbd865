/*
 * Shows frequent visitors as tiles, each with the first word of the visitor's name and a photo
 * loaded by Picasso. A tap opens VisitorDetailsActivity with the visitor's id, type and
 * approximate visit time, but only when the hosting activity is a UserActivity. notifyData swaps
 * in a new list and redraws every tile.
 */
package com.briteria.android.user.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briteria.android.R;
import com.briteria.android.user.UserActivity;
import com.briteria.android.user.model.FrequentVisitorModel;
import com.briteria.android.user.ui.ActivityFragment;
import com.briteria.android.user.ui.VisitorDetailsActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class FrequentVisitorAdapter extends RecyclerView.Adapter {
   public Activity context;
   public ArrayList<FrequentVisitorModel> visitorList;

   public FrequentVisitorAdapter(ActivityFragment fragment, Activity context, ArrayList<FrequentVisitorModel> visitorList) {
      this.context = context;
      this.visitorList = visitorList;
   }

   @Override
   public int getItemCount() {
      // Throws on a null list; otherwise returns the size, 0 for an empty one.
      return this.visitorList.size() > 0 ? this.visitorList.size() : 0;
   }

   @Override
   public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      ViewHolder viewHolder = (ViewHolder) holder;
      try {
         viewHolder.setIsRecyclable(false);
         final FrequentVisitorModel model = this.visitorList.get(position);
         // Splits on single spaces and keeps the first piece, so a two-word name shows only its
         // first word; a null name throws, and the catch below then skips the photo and click
         // setup.
         viewHolder.textTitle.setText(model.getName().split(" ")[0]);
         // Photos load only for a non-empty path, with the placeholder shown while loading and on
         // error.
         if (model.getImagePath() != null && !model.getImagePath().isEmpty()) {
            RequestCreator creator = Picasso.get().load(model.getImagePath());
            creator.placeholder(R.drawable.placeholder);
            creator.error(R.drawable.placeholder);
            // Defers loading until the image view is measured, then scales the picture to its
            // bounds.
            creator.fit();
            creator.into(viewHolder.imageView, null);
         }

         viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // In any other host activity the tap does nothing.
               if (FrequentVisitorAdapter.this.context instanceof UserActivity) {
                  // The receiving screen gets "visitorId", "visitorType" and the approximate visit
                  // time under "date".
                  FrequentVisitorAdapter.this.context.startActivity((new Intent(FrequentVisitorAdapter.this.context, VisitorDetailsActivity.class)).putExtra("visitorId", model.getVisitorId()).putExtra("visitorType", model.getVisitorType()).putExtra("date", model.getApproxVisitDatetime()));
               }
            }
         });
      } catch (Exception e) {
         // Binding errors are only logged, and the tile may then lack its text, photo or click
         // handling.
         e.printStackTrace();
      }
   }

   @Override
   @NonNull
   public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_frequent_visitor, parent, false));
   }

   public class ViewHolder extends RecyclerView.ViewHolder {
      public TextView textTitle;
      public CircleImageView imageView;

      public ViewHolder(View view) {
         super(view);
         try {
            this.textTitle = (TextView) view.findViewById(R.id.textTitle);
            TextView textType = (TextView) view.findViewById(R.id.textType);
            this.imageView = (CircleImageView) view.findViewById(R.id.imageView);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Shows the given list in place of the old one.
    */
   public void notifyData(ArrayList<FrequentVisitorModel> visitorList) {
      this.visitorList = visitorList;
      // Every tile is rebound, since the new list may differ at any position.
      notifyDataSetChanged();
   }
}
