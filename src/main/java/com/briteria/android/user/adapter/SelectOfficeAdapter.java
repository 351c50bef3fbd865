/*
 * Lists the user's offices, each row showing the company name over the user's role, the company
 * logo, and a tick on the office whose company id matches the one stored in LocalData. Selection
 * state lives on each EmployeeModel's isSelected flag, which the adapter reads and may set to true
 * but never clears.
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
import com.briteria.android.healpers.LocalData;
import com.briteria.android.user.model.EmployeeModel;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SelectOfficeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<EmployeeModel> officeList;
    public Context context;

    public SelectOfficeAdapter(Context context, ArrayList<EmployeeModel> officeList) {
        this.context = context;
        this.officeList = officeList;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_select_office, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        ViewHolder holder1 = (ViewHolder) holder;
        try {

            // Recycling is off, so each view keeps the tick, logo and divider state bound for its
            // one position.
            holder1.setIsRecyclable(false);

            EmployeeModel model = officeList.get(position);
            // The name and role go on two lines, with the role passed through
            // HelperMethod.getUpperCaseWord.
            String titleString = model.getCompanyName() + "\n" + HelperMethod.getUpperCaseWord(model.getUserType());
            holder1.textTitle.setText(titleString);

            // Marks the model selected when its company id equals the stored one, ignoring case.
            // The flag is written back to the shared model and never reset here, so a model once
            // marked stays ticked even if the stored company changes. A null company id throws and
            // ends binding in the catch.
            if (model.getCompanyId().equalsIgnoreCase(LocalData.getCompanyId(context))) {
                model.isSelected = true;
            }

            // Draws the tick at the end of the title; unselected rows have any compound drawable
            // cleared.
            if (model.isSelected) {
                holder1.textTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.done_icon, 0);
            } else {
                holder1.textTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // Loads the logo only for a non-empty URL, with the placeholder shown while loading
            // and on error; otherwise the inflated image stays.
            if (model.getCompanyLogo() != null && !model.getCompanyLogo().isEmpty()) {
                Picasso.get().load(model.getCompanyLogo())
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .fit()
                        .into(holder1.imageView);
            }

            //hide bottom divider on the last list item
            if (position == (officeList.size() - 1)) {
                holder1.bottomView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the list size; an empty list gives 0 rows.
     */
    @Override
    public int getItemCount() {
        if (officeList.size() > 0) {
            return officeList.size();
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
}
