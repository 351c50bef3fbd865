/*
 * Lists local services as rows with a name and a circular image. Tapping the image hands the
 * bitmap it shows to HelperMethod.showImage, and tapping the row opens ServiceProvidersActivity
 * for that service. The hosting Activity is kept so row clicks can start activities and, when it
 * is a LocalServicesActivity, read its analytics field. RecyclerView drives the usual count,
 * create and bind calls, and binding reads servicesList by position.
 */
package com.briteria.android.user.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.user.model.LocalServicesModel;
import com.briteria.android.user.ui.LocalServicesActivity;
import com.briteria.android.user.ui.ServiceProvidersActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class LocalServicesAdapter extends RecyclerView.Adapter {
    public ArrayList<LocalServicesModel> servicesList;
    public Activity context;

    public LocalServicesAdapter(Activity ctx, ArrayList<LocalServicesModel> services) {
        // The list reference is kept as given, so changes the caller makes to it show once
        // RecyclerView is notified.
        this.context = ctx;
        servicesList = services;
    }

    @Override
    public int getItemCount() {
        if (servicesList.size() > 0) {
            return servicesList.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        try {
            // Non-recyclable holders keep each row's listeners and loaded image tied to the
            // position they were bound for.
            viewHolder.setIsRecyclable(false);
            final LocalServicesModel model = servicesList.get(position);
            viewHolder.imageViewLSName.setText(model.getServiceName());
            // Picasso is asked only for a non-empty image URL; the placeholder covers both loading
            // and a failed load, and fit() scales to the circle's measured size.
            if (servicesList.get(position).getServiceImage() != null && !servicesList.get(position).getServiceImage().isEmpty()) {
                RequestCreator creator = Picasso.get().load(servicesList.get(position).getServiceImage());
                creator.placeholder(R.drawable.placeholder);
                creator.error(R.drawable.placeholder);
                creator.fit();
                creator.into(viewHolder.imageViewLS, null);
            }
            viewHolder.imageViewLS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the bitmap from whatever drawable the image view holds at tap time and
                    // passes it, with the hosting Activity, to HelperMethod.showImage.
                    Bitmap bitmap = ((BitmapDrawable) viewHolder.imageViewLS.getDrawable()).getBitmap();
                    HelperMethod.showImage(context, bitmap);
                }
            });
            // Only the last row hides its trailing spacer view; no branch sets it back to visible.
            if (position == servicesList.size() - 1) {
                viewHolder.blankView.setVisibility(View.GONE);
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click acts only when the host is a LocalServicesActivity, whose
                    // analytics object the log needs; from any other host the tap does nothing.
                    if (context instanceof LocalServicesActivity) {
                        HelperMethod.setAnalyticsLog(((LocalServicesActivity) context).analytics,"button", "select_service", model.getServiceId());
                        // ServiceProvidersActivity receives the service's id and name under the
                        // extras keys "serviceId" and "serviceName".
                        context.startActivity(new Intent(context, ServiceProvidersActivity.class)
                                .putExtra("serviceId", model.getServiceId())
                                .putExtra("serviceName", model.getServiceName()));
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the row the parent's layout params
        // while RecyclerView does the attaching.
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_local_services, parent, false);
        return new ViewHolder(row);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView imageViewLSName;
        public CircleImageView imageViewLS;
        public View blankView;

        public ViewHolder(View v) {
            super(v);
            // Views are looked up once per row; an id missing from the layout leaves its field
            // null, and a failed cast is printed, leaving the later fields unset.
            try {
                imageViewLSName = (TextView) v.findViewById(R.id.imageViewLSName);
                imageViewLS = (CircleImageView) v.findViewById(R.id.imageViewLS);
                blankView = (View) v.findViewById(R.id.blankView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
