/*
 * Lists how-it-works topics as cards, each with a title and an image loaded by Picasso. Tapping a
 * card opens HowItWorksCardActivity and hands it the topic's title and step data as the "title"
 * and "steps" extras.
 */
package com.briteria.android.user.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briteria.android.R;
import com.briteria.android.user.model.HIWListingModel;
import com.briteria.android.user.ui.HowItWorksCardActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class HowItWorksAdapter extends RecyclerView.Adapter {
   public Activity context;
   public ArrayList<HIWListingModel> hiwList;

   public HowItWorksAdapter(Activity context, ArrayList<HIWListingModel> hiwList) {
      this.context = context;
      this.hiwList = hiwList;
   }

   @Override
   public int getItemCount() {
      // Throws on a null list; otherwise returns the size, 0 for an empty one.
      return this.hiwList.size() > 0 ? this.hiwList.size() : 0;
   }

   @Override
   public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
      ViewHolder viewHolder = (ViewHolder) holder;
      try {
         viewHolder.setIsRecyclable(false);
         // Final so the click listener created below can capture this position's model.
         final HIWListingModel model = this.hiwList.get(position);
         viewHolder.textTitle.setText(model.getTitle());
         // An image loads only for a non-empty path; the placeholder covers both loading and
         // failure.
         if (model.getImagePath() != null && !model.getImagePath().isEmpty()) {
            RequestCreator creator = Picasso.get().load(model.getImagePath());
            creator.placeholder(R.drawable.placeholder);
            creator.error(R.drawable.placeholder);
            // Waits for the image view to be measured and scales the picture to its bounds.
            creator.fit();
            creator.into(viewHolder.imageView, null);
         }

         // The listener is attached only after the title and image steps, so an exception in
         // either leaves the card without one.
         viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               HowItWorksAdapter.this.context.startActivity((new Intent(HowItWorksAdapter.this.context, HowItWorksCardActivity.class)).putExtra("title", model.getTitle()).putExtra("steps", model.getHiwSteps()));
            }
         });
      } catch (Exception e) {
         // Binding errors are only logged, leaving the card partly filled.
         e.printStackTrace();
      }
   }

   @Override
   @NonNull
   public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_how_it_works, parent, false));
   }

   public class ViewHolder extends RecyclerView.ViewHolder {
      public ImageView imageView;
      public TextView textTitle;

      public ViewHolder(View view) {
         super(view);
         try {
            this.imageView = (ImageView) view.findViewById(R.id.imageView);
            this.textTitle = (TextView) view.findViewById(R.id.textTitle);
            TextView textDescription = (TextView) view.findViewById(R.id.textDescription);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }
}
