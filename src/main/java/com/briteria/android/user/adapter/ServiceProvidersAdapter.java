/*
 * Binds a list of service-provider records to rows that show a name, a home-count label, a rating
 * and a photo, and gives each row three tap targets. The call icon hands off to the hosting
 * ServiceProvidersActivity: it records the tapped position in posSelected, then dials either at
 * once or only after a permission check passes. Tapping the photo shows the bitmap currently in
 * the view through HelperMethod.showImage, and tapping the row opens one of two screens depending
 * on the stored user role. The list is held by reference, can be swapped with notifySpData and
 * read back with getSpList.
 */
package com.briteria.android.user.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.user.model.ServicePersonModel;
import com.briteria.android.user.ui.AddServiceProviderActivity;
import com.briteria.android.user.ui.ServiceDetailsActivity;
import com.briteria.android.user.ui.ServiceProvidersActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ServiceProvidersAdapter extends RecyclerView.Adapter {
    public ArrayList<ServicePersonModel> servicesProviderList;
    /**
     * Kept as an Activity because the click handlers start activities from it, read the intent
     * that launched it, and cast it to ServiceProvidersActivity.
     */
    public Activity context;

    public ServiceProvidersAdapter(Activity context, ArrayList<ServicePersonModel> providerList) {
        this.context = context;
        this.servicesProviderList = providerList;
    }

    @Override
    public int getItemCount() {
        // Yields the same value as size() in both branches, including 0 for an empty list.
        if (servicesProviderList.size() > 0) {
            return servicesProviderList.size();
        } else {
            return 0;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        return new ViewHolder((LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_service_provider, parent, false)));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder holder1 = (ViewHolder) holder;
        try {
            // Turning recycling off means each row keeps its own views and listeners. State set
            // here for one position, such as a hidden blankView, is therefore not carried into
            // another position.
            holder1.setIsRecyclable(false);
            final ServicePersonModel servicePersonModel = servicesProviderList.get(position);
            holder1.imageViewServiceName.setText(servicePersonModel.getServiceProviderName());

            // Label is the home string, a colon and the flat count; with a label L and 3 flats the
            // text reads "L: 3".
            String flatCount = context.getResources().getString(R.string.home) + ": " + servicePersonModel.getServiceProviderFlats();
            holder1.textViewFlatCount.setText(flatCount);
            holder1.ratingBar.setRating(servicePersonModel.getServiceProverRating());

            // The image load runs only for a non-null, non-empty URL; otherwise the view keeps the
            // drawable the layout gives it.
            if (servicePersonModel.getServiceProviderImage() != null && !servicePersonModel.getServiceProviderImage().isEmpty()) {
                RequestCreator builder = Picasso.get().load(servicePersonModel.getServiceProviderImage());
                builder.placeholder(R.drawable.placeholder);
                builder.error(R.drawable.placeholder);
                // fit() scales the image to the view's measured size, so Picasso defers the load
                // until the view has been laid out.
                builder.fit();
                builder.into(holder1.imageViewSP);
            }

            holder1.imageViewCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The call tap acts only when the host is a ServiceProvidersActivity; under
                    // any other activity it does nothing.
                    if (context instanceof ServiceProvidersActivity) {
                        HelperMethod.setAnalyticsLog(ServiceProvidersActivity.analytics, "button", "call", servicePersonModel.getServiceProviderMobileNumber());
                        ((ServiceProvidersActivity) context).posSelected = position;
                        // When checkDeviceOS returns true, dialing happens only if
                        // checkCallPermission also returns true. When it returns false, dialNumber
                        // runs with no permission check.
                        if (((ServiceProvidersActivity) context).checkPermission.checkDeviceOS()) {
                            if (((ServiceProvidersActivity) context).checkPermission.checkCallPermission()) {
                                ((ServiceProvidersActivity) context).dialNumber();
                            }
                        } else {
                            ((ServiceProvidersActivity) context).dialNumber();
                        }
                    }
                }
            });

            holder1.imageViewSP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses whatever drawable the view holds at tap time, rather than downloading
                    // the URL again.
                    Bitmap bitmap = ((BitmapDrawable) (holder1.imageViewSP.getDrawable())).getBitmap();
                    HelperMethod.showImage(context, bitmap);
                }
            });

            // The spacer below the row is hidden only for the last position; with 5 providers,
            // only position 4 loses it.
            if (position == (servicesProviderList.size() - 1)) {
                holder1.blankView.setVisibility(View.GONE);
            }

            // Admin and guard roles open the edit screen with the provider's data under "spModel";
            // every other role opens the read-only details screen with the host intent's
            // "serviceId" as "id" plus the provider id.
            if (!LocalData.getUserRole(context).equals("admin") && !LocalData.getUserRole(context).equals("guard")) {
                holder1.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HelperMethod.setAnalyticsLog(ServiceProvidersActivity.analytics, "action", "launch_screen", "service_provider_details");
                        // getStringExtra returns null when the host intent has no "serviceId", and
                        // that null is then passed on as "id".
                        context.startActivity(new Intent(context, ServiceDetailsActivity.class).putExtra("id", context.getIntent().getStringExtra("serviceId"))
                                .putExtra("providerId", servicePersonModel.getServiceProviderId()));
                    }
                });
            } else {
                holder1.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HelperMethod.setAnalyticsLog(ServiceProvidersActivity.analytics, "action", "launch_screen", "add_service_provider");
                        // putExtra accepts the whole model here because ServicePersonModel is
                        // Serializable or Parcelable.
                        context.startActivity(new Intent(context, AddServiceProviderActivity.class).putExtra("spModel", servicePersonModel));
                    }
                });
            }

        } catch (Exception e) {
            // A failure anywhere in binding is only printed, so the row can be left partly filled
            // and without its listeners.
            e.printStackTrace();
        }
    }

    /**
     * Shows the given list in place of the old one.
     */
    public void notifySpData(ArrayList<ServicePersonModel> servicesProviderList) {
        // Replaces the reference and rebinds every row; no diff is computed.
        this.servicesProviderList = servicesProviderList;
        notifyDataSetChanged();
    }

    /**
     * The list the rows are bound from.
     */
    public ArrayList<ServicePersonModel> getSpList() {
        // Returns the same list instance the rows are bound from, not a copy.
        return servicesProviderList;
    }

    /**
     * Looks up the row's child views once per inflation so binding does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * imageViewServiceName is a TextView and receives the provider's name.
         */
        public TextView imageViewServiceName, textViewFlatCount;
        public CircleImageView imageViewSP;
        public ImageView imageViewCall;
        public RatingBar ratingBar;
        public View blankView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            try {
                imageViewServiceName = itemView.findViewById(R.id.imageViewServiceName);
                textViewFlatCount = itemView.findViewById(R.id.textViewFlatCount);
                ratingBar = itemView.findViewById(R.id.ratingBar);
                imageViewSP = itemView.findViewById(R.id.imageViewSP);
                imageViewCall = itemView.findViewById(R.id.imageViewCall);
                blankView = itemView.findViewById(R.id.blankView);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
