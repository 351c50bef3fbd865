/*
 * Shows a list of places to pick from, where selectType decides each row's icon and title: city,
 * society, building or flat, compared ignoring case. The caller can swap both the list and the
 * type through updateList, which rebinds every row.
 */
package com.briteria.android.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.user.model.AddFlatModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SelectCityBuildingOfficeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    public ArrayList<AddFlatModel> selectList;
    /**
     * Read at bind time, so it must describe the kind of items currently in selectList.
     */
    public String selectType;

    public SelectCityBuildingOfficeAdapter(Context context, ArrayList<AddFlatModel> selectList, String selectType) {
        this.selectList = selectList;
        this.selectType = selectType;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_select_city_building_office, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        ViewHolder holder1 = (ViewHolder) holder;
        try {

            // Recycling is off, so the divider hidden for the last row never carries over to
            // another position.
            holder1.setIsRecyclable(false);

            AddFlatModel model = selectList.get(position);

            // Stays empty when selectType matches none of the four kinds, leaving a blank title
            // and the inflated icon.
            String titleString = "";
            if (selectType.equalsIgnoreCase("city")) {
                holder1.imageView.setImageResource(R.drawable.building_icon);
                // A city row joins name and cityState, so name "Pune" and cityState "Maharashtra"
                // give "Pune, Maharashtra".
                titleString = model.name + ", " + model.cityState;
            } else if (selectType.equalsIgnoreCase("society")) {
                holder1.imageView.setImageResource(R.drawable.flat_icon);
                titleString = model.name;
            } else if (selectType.equalsIgnoreCase("building")) {
                holder1.imageView.setImageResource(R.drawable.building_icon);
                titleString = model.name;
            }else if (selectType.equalsIgnoreCase("flat")) {
                holder1.imageView.setImageResource(R.drawable.flat_icon);
                // A flat title puts HelperMethod.getFlatWing of the id before the name, with a
                // comma and space between them.
                titleString = HelperMethod.getFlatWing(model.id)+", "+model.name;
            }
            holder1.textTitle.setText(titleString);

            //hide bottom divider on the last list item
            if (position == (selectList.size() - 1)) {
                holder1.bottomView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Size of the current list, 0 when it is empty.
     */
    @Override
    public int getItemCount() {
        if (selectList.size() > 0) {
            return selectList.size();
        } else {
            return 0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textTitle;
        public CircleImageView imageView;
        public View bottomView;

        public ViewHolder(View v) {
            super(v);
            try {
                textTitle = v.findViewById(R.id.textTitle);
                imageView = v.findViewById(R.id.imageView);
                bottomView = v.findViewById(R.id.bottomView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Replaces the list and the type together, because binding reads both. notifyDataSetChanged
     * then redraws all rows without computing which ones changed.
     */
    public void updateList(ArrayList<AddFlatModel> selectList, String selectType) {
        this.selectList = selectList;
        this.selectType = selectType;
        notifyDataSetChanged();
    }
}
