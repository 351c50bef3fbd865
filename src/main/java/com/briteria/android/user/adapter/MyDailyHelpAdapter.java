package com.briteria.android.user.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.user.model.ServicePersonModel;
import com.briteria.android.user.ui.AddMyDailyHelpActivity;
import com.briteria.android.user.ui.MyDailyHelpFragment;
import com.briteria.android.user.ui.SPAttendanceActivity;
import com.briteria.android.user.ui.ServiceProviderNotificationActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Lists the user's daily help entries. Each row has call, notification, edit, attendance,
 * enable/disable and delete actions.
 */
public class MyDailyHelpAdapter extends RecyclerView.Adapter {
    public ArrayList<ServicePersonModel> servicesList;
    public Activity context;
    /**
     * Delete confirmation is handed to this fragment rather than handled here.
     */
    public MyDailyHelpFragment fragment;

    public MyDailyHelpAdapter(MyDailyHelpFragment frg, Activity ctx, ArrayList<ServicePersonModel> services) {
        fragment = frg;
        this.context = ctx;
        servicesList = services;
    }

    @Override
    public int getItemCount() {
        // servicesList must be non-null. An empty list yields no rows.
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
            // Holders are never reused. The per-row image, spacer visibility and listeners bound
            // to this position are not carried over to another item.
            viewHolder.setIsRecyclable(false);
            final ServicePersonModel model = servicesList.get(position);
            viewHolder.imageViewVisitorName.setText(model.getServiceProviderName());
            // Label and name are joined as "label: name". A null name appears as the text "null".
            String responsiblePerson = context.getResources().getString(R.string.responsible_person) + ": " + model.getResponsiblePerson();
            viewHolder.textViewFlatCount.setText(responsiblePerson);
            // getServiceStartOn must match "yyyy-MM-dd HH:mm:ss". It is shown as weekday, day,
            // abbreviated month and year in the device locale.
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = null;
            try {
                date = sdf2.parse(model.getServiceStartOn());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat sdf3 = new SimpleDateFormat("EEE, dd-MMM-yyyy", Locale.getDefault());
            String startDate = context.getResources().getString(R.string.start_day) + ": " + sdf3.format(date);
            viewHolder.textViewStartDay.setText(startDate);
            viewHolder.textViewVT.setText(model.getServiceName());

            // Status "0" shows the enable action in green. Every other value, not just one
            // specific code, shows disable in red. getStatus must be non-null.
            if (model.getStatus().equals("0")) {
                viewHolder.textEnableDisable.setText(context.getString(R.string.enable));
                viewHolder.textEnableDisable.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
            } else {
                viewHolder.textEnableDisable.setText(context.getString(R.string.disable));
                viewHolder.textEnableDisable.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
            }

            if (model.getServiceProviderImage() != null && !model.getServiceProviderImage().isEmpty()) {
                RequestCreator creator = Picasso.get().load(model.getServiceProviderImage());
                creator.placeholder(R.drawable.placeholder);
                creator.error(R.drawable.placeholder);
                creator.fit();
                creator.into(viewHolder.imageViewDV, null);
            }

            //For Phone Call
            viewHolder.imageViewCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Click handlers read servicesList at click time. They act on whatever item
                    // sits at this position then, not on the model captured at bind.
                    String contactNumber = servicesList.get(position).getServiceProviderPhone();
                    // Without a number, the tap does nothing. ACTION_DIAL only opens the dialer
                    // with the number filled in, so it needs no call permission.
                    if (contactNumber != null && !contactNumber.isEmpty()) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + contactNumber));
                        context.startActivity(intent);
                    }
                }
            });

            viewHolder.imageViewDV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The photo must hold a BitmapDrawable when tapped, or the cast throws.
                    Bitmap bitmap = ((BitmapDrawable) viewHolder.imageViewDV.getDrawable()).getBitmap();
                    HelperMethod.showImage(context, bitmap);
                }
            });
            // Only the last row hides its spacer view.
            if (position == servicesList.size() - 1) {
                viewHolder.blankView.setVisibility(View.GONE);
            }
//notification
            viewHolder.imageViewNotification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The notification screen is keyed by this entry's service id and name.
                    context.startActivity(new Intent(context, ServiceProviderNotificationActivity.class)
                            .putExtra("serviceId", servicesList.get(position).getServiceId())
                            .putExtra("serviceName", servicesList.get(position).getServiceName()));

                }
            });
//edit
            viewHolder.textEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Edit and enable/disable open the same screen with the same extras. Only
                    // "enableDisableFrom" ("edit" here, "enableDisable" below) tells them apart,
                    // so both extra lists must be changed together.
                    context.startActivity(new Intent(context, AddMyDailyHelpActivity.class)
                            .putExtra("serviceId", servicesList.get(position).getServiceId())
                            .putExtra("serviceName", servicesList.get(position).getServiceName())
                            .putExtra("serviceProviderId", servicesList.get(position).getId() + "")
                            .putExtra("serviceProviderName", servicesList.get(position).getServiceProviderName())
                            .putExtra("serviceProviderPhone", servicesList.get(position).getServiceProviderPhone())
                            .putExtra("servicePicture", servicesList.get(position).getServiceProviderImage())
                            .putExtra("responsiblePerson", servicesList.get(position).getResponsiblePerson())
                            .putExtra("responsiblePersonPhone", servicesList.get(position).getResponsiblePersonPhone())
                            .putExtra("startDate", servicesList.get(position).getServiceStartOn())
                            .putExtra("serviceFlats", servicesList.get(position).getServiceFlats())
                            .putExtra("frequency", servicesList.get(position).getFrequency() + "")
                            .putExtra("status", servicesList.get(position).getStatus())
                            .putExtra("enableDisableFrom", "edit"));
                }
            });
//attendance
            viewHolder.textAttendance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The numeric id is appended to "" so it travels as a String extra. The edit
                    // intents pass id and frequency the same way.
                    final String serviceProviderId = servicesList.get(position).getId() + "";
                    final String serviceProviderName = servicesList.get(position).getServiceProviderName();
                    final String serviceProviderImage = servicesList.get(position).getServiceProviderImage();

                    context.startActivity(new Intent(context, SPAttendanceActivity.class)
                            .putExtra("serviceProviderId", serviceProviderId)
                            .putExtra("serviceProviderName", serviceProviderName)
                            .putExtra("serviceProviderImage", serviceProviderImage));
                }
            });
//enable disable
            viewHolder.textEnableDisable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same extras as the edit action. Keep this list identical to it apart from
                    // "enableDisableFrom".
                    context.startActivity(new Intent(context, AddMyDailyHelpActivity.class)
                            .putExtra("serviceId", servicesList.get(position).getServiceId())
                            .putExtra("serviceName", servicesList.get(position).getServiceName())
                            .putExtra("serviceProviderId", servicesList.get(position).getId() + "")
                            .putExtra("serviceProviderName", servicesList.get(position).getServiceProviderName())
                            .putExtra("serviceProviderPhone", servicesList.get(position).getServiceProviderPhone())
                            .putExtra("servicePicture", servicesList.get(position).getServiceProviderImage())
                            .putExtra("responsiblePerson", servicesList.get(position).getResponsiblePerson())
                            .putExtra("responsiblePersonPhone", servicesList.get(position).getResponsiblePersonPhone())
                            .putExtra("startDate", servicesList.get(position).getServiceStartOn())
                            .putExtra("serviceFlats", servicesList.get(position).getServiceFlats())
                            .putExtra("frequency", servicesList.get(position).getFrequency() + "")
                            .putExtra("status", servicesList.get(position).getStatus())
                            .putExtra("enableDisableFrom", "enableDisable"));
                }
            });

//delete
            viewHolder.textDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The raw id is passed, not its string form. The fragment shows the
                    // confirmation and performs the removal.
                    fragment.showAlertDialog(servicesList.get(position).getId());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_my_daily_help, parent, false);
        return new ViewHolder(row);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewVT;
        public TextView imageViewVisitorName;
        public CircleImageView imageViewDV;
        public TextView textViewFlatCount;
        public TextView textViewStartDay;
        public ImageView imageViewCall;
        public ImageView imageViewNotification;
        public TextView textEdit;
        public TextView textAttendance;
        public TextView textEnableDisable;
        public TextView textDelete;
        public View blankView;

        public ViewHolder(View v) {
            super(v);
            try {
                textViewVT = (TextView) v.findViewById(R.id.textViewVT);
                imageViewVisitorName = (TextView) v.findViewById(R.id.imageViewVisitorName);
                imageViewDV = (CircleImageView) v.findViewById(R.id.imageViewDV);
                textViewFlatCount = (TextView) v.findViewById(R.id.textViewFlatCount);
                textViewStartDay = (TextView) v.findViewById(R.id.textViewStartDay);
                imageViewCall = (ImageView) v.findViewById(R.id.imageViewCall);
                imageViewNotification = (ImageView) v.findViewById(R.id.imageViewNotification);
                LinearLayout actionView = (LinearLayout) v.findViewById(R.id.actionView);
                textEdit = (TextView) v.findViewById(R.id.textEdit);
                textAttendance = (TextView) v.findViewById(R.id.textAttendance);
                textEnableDisable = (TextView) v.findViewById(R.id.textEnableDisable);
                textDelete = (TextView) v.findViewById(R.id.textDelete);
                blankView = (View) v.findViewById(R.id.blankView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
