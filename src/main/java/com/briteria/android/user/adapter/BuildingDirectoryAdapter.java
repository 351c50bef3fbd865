/*
 * Shows one row per FloorOfficesModel: a "Floor N" heading above a nested two-column grid. The
 * grid's rows come from BuildingDirectoryBodyAdapter, fed with that floor's offices. Every bind
 * builds a fresh grid layout manager and inner adapter for the row.
 */
package com.briteria.android.user.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briteria.android.R;
import com.briteria.android.user.model.FloorOfficesModel;

import java.util.ArrayList;

public class BuildingDirectoryAdapter extends RecyclerView.Adapter {
   public Activity context;
   public ArrayList<FloorOfficesModel> floorOfficesList;

   public BuildingDirectoryAdapter(Activity context, ArrayList<FloorOfficesModel> floorOfficesList) {
      this.context = context;
      this.floorOfficesList = floorOfficesList;
   }

   @Override
   public int getItemCount() {
      // The list must not be null; the conditional returns its size, which is 0 when empty.
      return this.floorOfficesList.size() > 0 ? this.floorOfficesList.size() : 0;
   }

   @Override
   public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      ViewHolder viewHolder = (ViewHolder) holder;
      try {
         // The holder is marked non-recyclable, so a row's nested grid is not reused for another
         // floor.
         viewHolder.setIsRecyclable(false);
         FloorOfficesModel model = this.floorOfficesList.get(position);
         // A floor number of 2 gives the heading "Floor 2".
         String title = "Floor " + model.getFloorNumber();
         viewHolder.textTitle.setText(title);
         // Tells the inner list that changes to its adapter's contents do not change its own size.
         viewHolder.recycleViewResident.setHasFixedSize(true);
         viewHolder.recycleViewResident.setLayoutManager(new GridLayoutManager(this.context, 2));
         viewHolder.recycleViewResident.setAdapter(new BuildingDirectoryBodyAdapter(this.context, model.getOfficesList()));
      } catch (Exception e) {
         // Any failure, such as a null model or missing view, is only logged and leaves the row
         // partly filled.
         e.printStackTrace();
      }
   }

   @Override
   @NonNull
   public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_building_directory, parent, false));
   }

   public class ViewHolder extends RecyclerView.ViewHolder {
      public TextView textTitle;
      public RecyclerView recycleViewResident;

      public ViewHolder(View view) {
         super(view);
         try {
            this.textTitle = (TextView) view.findViewById(R.id.textTitle);
            this.recycleViewResident = (RecyclerView) view.findViewById(R.id.recycleViewResident);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }
}
