/*
 * Each row's title joins the wing that HelperMethod.getFlatWing derives from the office's flat id
 * with the office name, separated by a comma and space. A tap starts OfficeDirectoryActivity from
 * the stored activity with two extras: the office's table flat id as "officeId" and its name as
 * "officeName".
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
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.user.model.OfficeModel;
import com.briteria.android.user.ui.OfficeDirectoryActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Lists the offices of one floor; tapping an office opens the directory of its staff.
 */
public class BuildingDirectoryBodyAdapter extends RecyclerView.Adapter {
   public Activity context;
   public ArrayList<OfficeModel> officeList;

   public BuildingDirectoryBodyAdapter(Activity context, ArrayList<OfficeModel> officeList) {
      this.context = context;
      this.officeList = officeList;
   }

   @Override
   public int getItemCount() {
      // Throws on a null list; an empty list gives no rows.
      return this.officeList.size() > 0 ? this.officeList.size() : 0;
   }

   @Override
   public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      ViewHolder viewHolder = (ViewHolder) holder;
      try {
         // Marks the holder non-recyclable, so it is not reused for another office's row.
         viewHolder.setIsRecyclable(false);
         OfficeModel model = this.officeList.get(position);
         // If the wing comes back as W and the office is named N, the title reads "W, N".
         String title = HelperMethod.getFlatWing(model.getFlatId()) + ", " + model.getOfficeName();
         viewHolder.textTitle.setText(title);
         // OfficeDirectoryActivity sends the office id as table_flat_id and shows the name as
         // its title.
         viewHolder.itemView.setOnClickListener(view -> context.startActivity(new Intent(context, OfficeDirectoryActivity.class)
                 .putExtra("officeId", model.getTableFlatId()).putExtra("officeName", model.getOfficeName())));
      } catch (Exception e) {
         // A failure while binding is only logged; if it happens while building the title, the row
         // is left without a click listener.
         e.printStackTrace();
      }
   }

   @Override
   @NonNull
   public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_building_directory_body, parent, false));
   }

   public class ViewHolder extends RecyclerView.ViewHolder {
      public TextView textTitle;

      public ViewHolder(View view) {
         super(view);
         try {
            this.textTitle = (TextView) view.findViewById(R.id.textTitle);
            TextView textSociety = (TextView) view.findViewById(R.id.textSociety);
            CircleImageView imageView = (CircleImageView) view.findViewById(R.id.imageView);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }
}
