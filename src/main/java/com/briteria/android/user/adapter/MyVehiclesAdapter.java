/*
 * Shows the user's vehicles as rows and routes each row's delete and edit actions to
 * MyVehiclesFragment. Each row shows the model, a type-and-colour line, the number and an image,
 * which falls back to a car or bike icon chosen from the vehicle type. Both actions act only when
 * the host context is UserActivity. They store the row position in fragment.posSelected, and the
 * fragment later reads that field to find the vehicle in its own vehicleList.
 */
package com.briteria.android.user.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.user.UserActivity;
import com.briteria.android.user.model.VehicleModel;
import com.briteria.android.user.ui.AddUpdateVehicleActivity;
import com.briteria.android.user.ui.MyVehiclesFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MyVehiclesAdapter extends RecyclerView.Adapter {
    /**
     * The host activity: only a UserActivity enables the delete and edit handlers.
     */
    public Activity context;
    public MyVehiclesFragment fragment;
    /**
     * Read by position on each bind; the fragment's vehicleList is expected to have the same
     * order, since clicks index it with this adapter's position.
     */
    public ArrayList<VehicleModel> vehicleList;

    public MyVehiclesAdapter(MyVehiclesFragment fragment, Activity mContext, ArrayList<VehicleModel> vehicleList) {
        this.fragment = fragment;
        this.context = mContext;
        this.vehicleList = vehicleList;
    }

    @Override
    public int getItemCount() {
        int returnSize = 0;
        if(vehicleList.size() > 0) {
            returnSize = vehicleList.size();
        }
        return returnSize;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        try {
            // Rows are not reused, so the divider hidden on the last row stays with that row only.
            viewHolder.setIsRecyclable(false);
            final VehicleModel vehicleModel = vehicleList.get(position);

            viewHolder.textVehicleMake.setText(vehicleModel.getVehicleModel());

            // Joins the formatted type and the raw colour with " - ", so colour Red gives
            // "<formatted type> - Red".
            String vehicleTypeData = HelperMethod.getUpperCaseWord(vehicleModel.getVehicleType()) + " - " +
                    vehicleModel.getVehicleColor();
            viewHolder.textVehicleType.setText(vehicleTypeData);

            viewHolder.textVehicleNumber.setText(vehicleModel.getVehicleNumber());

            // The car icon is the default, and a type of "two_wheeler" in any letter case picks
            // the bike icon. The same icon is the Picasso error image, so a failed load still
            // shows the vehicle kind.
            int defaultImage = R.drawable.car_icon;
            if (vehicleModel.getVehicleType().equalsIgnoreCase("two_wheeler")) {
                defaultImage = R.drawable.bike_icon;
            }

            // The icon is set before any load, so rows with no image path show it, while rows with
            // a path show the placeholder until the load finishes.
            viewHolder.imageView.setImageResource(defaultImage);
            if(vehicleModel.getImagePath() != null && !vehicleModel.getImagePath().isEmpty()){
                RequestCreator mRequestCreator = Picasso.get().load(vehicleModel.getImagePath());
                mRequestCreator.placeholder(R.drawable.placeholder);
                mRequestCreator.error(defaultImage);
                mRequestCreator.fit();
                mRequestCreator.into(viewHolder.imageView, null);
            }

            viewHolder.imageDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(context instanceof UserActivity) {
                        fragment.posSelected = position;
                        // The confirmation text bolds the user's name and the vehicle model
                        // through Html.fromHtml, reading the model from the fragment's list at the
                        // position just stored.
                        new AlertDialog.Builder(fragment.getActivity())
                                .setTitle("Delete Vehicle!")
                                .setMessage(Html.fromHtml("<b>" + LocalData.getUserName(fragment.getActivity()) +
                                        "</b> are you sure you want to delete <b>" + fragment.vehicleList.get(fragment.posSelected).
                                        getVehicleModel()
                                        + "</b> from your vehicle list?"))
                                // Delete sends the request for the vehicle at posSelected as
                                // read when it is pressed; Cancel only closes the dialog.
                                .setPositiveButton("Delete", new MyVehiclesFragment.ConfirmDeleteClickListener(fragment))
                                .setNegativeButton("Cancel", new MyVehiclesFragment.CancelDeleteClickListener(fragment)).show();
                    }
                }
            });

            viewHolder.imageEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(context instanceof UserActivity) {
                        fragment.posSelected = position;
                        Intent mIntent = new Intent(fragment.getActivity(), AddUpdateVehicleActivity.class);
                        // The vehicle goes as the "vehicleModel" extra, so
                        // AddUpdateVehicleActivity opens already filled in. putExtra accepts it,
                        // so VehicleModel is Serializable or Parcelable.
                        mIntent.putExtra("vehicleModel", fragment.vehicleList.get(fragment.posSelected));
                        // Started from the fragment with request code ADD_VEHICLE, so the result
                        // comes back to the fragment's onActivityResult.
                        fragment.startActivityForResult(mIntent, fragment.ADD_VEHICLE);
                    }
                }
            });

            // The last row hides its bottom divider.
            if(position == vehicleList.size() - 1) {
                viewHolder.bottomView.setVisibility(View.GONE);
            }

        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textVehicleMake;
        public TextView textVehicleType;
        public TextView textVehicleNumber;
        public ImageView imageDelete;
        public ImageView imageEdit;
        public CircleImageView imageView;
        public View bottomView;

        public ViewHolder(View itemView) {
            super(itemView);
            try {
                textVehicleMake = itemView.findViewById(R.id.textVehicleMake);
                textVehicleType = itemView.findViewById(R.id.textVehicleType);
                textVehicleNumber = itemView.findViewById(R.id.textVehicleNumber);
                imageView = itemView.findViewById(R.id.imageView);
                imageDelete = itemView.findViewById(R.id.imageDelete);
                imageEdit = itemView.findViewById(R.id.imageEdit);
                bottomView = itemView.findViewById(R.id.bottomView);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflates without attaching to the parent; RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_item_my_vehicles, viewGroup, false);
        return new ViewHolder(view);
    }
}
