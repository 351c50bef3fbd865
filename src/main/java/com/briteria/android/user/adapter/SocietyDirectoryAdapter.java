/*
 * Lists buildings by name. Tapping a row opens BuildingDirectoryActivity with the building's id
 * and name, but only when the adapter's activity is a UserActivity.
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
import com.briteria.android.user.UserActivity;
import com.briteria.android.user.model.SearchedBuildingModel;
import com.briteria.android.user.ui.BuildingDirectoryActivity;

import java.util.ArrayList;

public class SocietyDirectoryAdapter extends RecyclerView.Adapter {
    public ArrayList<SearchedBuildingModel> buildingList;
    /**
     * Held as an Activity so startActivity can be called on it straight from the row listener.
     */
    public Activity context;

    public SocietyDirectoryAdapter(Activity context, ArrayList<SearchedBuildingModel> list) {
        this.context = context;
        this.buildingList = list;
    }

    @Override
    public int getItemCount() {
        // Returns the list size in both branches, including 0 when the list is empty.
        if (buildingList.size() > 0) {
            return buildingList.size();
        } else {
            return 0;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder((LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_society_directory, parent, false)));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder holder1 = (ViewHolder) holder;
        try {
            // With recycling off, each row keeps the listener bound for its own building.
            holder1.setIsRecyclable(false);
            // The final local is captured by the click listener, so a tap uses the building bound
            // at that time and not a later index lookup.
            final SearchedBuildingModel buildingModel = buildingList.get(position);

            holder1.textBuildingName.setText(buildingModel.getBuildingName());

            holder1.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Under any other host activity the tap is ignored.
                    if (context instanceof UserActivity) {
                        // The receiving screen gets two extras under the keys "buildingId" and
                        // "buildingName".
                        context.startActivity(new Intent(context, BuildingDirectoryActivity.class).
                                putExtra("buildingId", buildingModel.getBuildingId()).putExtra("buildingName", buildingModel.getBuildingName()));
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textBuildingName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            try {
                ImageView imageBuilding = itemView.findViewById(R.id.imageBuilding);
                // The building name view is the only lookup stored on the holder.
                textBuildingName = itemView.findViewById(R.id.textBuildingName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
