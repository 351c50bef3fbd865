/*
 * Fills each daily help row from a ServicePersonModel: provider name, responsible person,
 * formatted start day, service name, provider photo, and an Enable or Disable label whose text and
 * colour follow the model's status. Each action view gets its own listener object built from this
 * adapter and the row position, or the holder for the photo, so the listeners reach the list, the
 * hosting Activity and the fragment through the adapter's public fields. RecyclerView drives the
 * count, create and bind calls as usual.
 */
package com.briteria.android.user.adapter;

import android.app.Activity;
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
import com.briteria.android.user.model.ServicePersonModel;
import com.briteria.android.user.ui.MyDailyHelpFragment;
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
 * enable/disable and delete actions, each handled by a click listener class of this package that
 * acts through the fragment.
 */
public class MyDailyHelpAdapter extends RecyclerView.Adapter {
    public ArrayList<ServicePersonModel> servicesList;
    public Activity context;
    /**
     * The row actions set its posSelected and call it.
     */
    public MyDailyHelpFragment fragment;

    /**
     * The list reference is kept as given, and the fragment and Activity are stored for the
     * listeners to use.
     */
    public MyDailyHelpAdapter(MyDailyHelpFragment frg, Activity ctx, ArrayList<ServicePersonModel> services) {
        fragment = frg;
        this.context = ctx;
        servicesList = services;
    }

    @Override
    public int getItemCount() {
        // Both branches yield the list size; the list must not be null.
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
            // Holders are not reused, so listeners built with a fixed position stay on the row
            // bound for that position.
            viewHolder.setIsRecyclable(false);
            final ServicePersonModel model = servicesList.get(position);
            viewHolder.imageViewVisitorName.setText(model.getServiceProviderName());
            // The label joins the responsible_person string resource, a colon and a space, then
            // the model's name.
            String responsiblePerson = context.getResources().getString(R.string.responsible_person) + ": " + model.getResponsiblePerson();
            viewHolder.textViewFlatCount.setText(responsiblePerson);
            // The start time is read in the "yyyy-MM-dd HH:mm:ss" form and shown as weekday
            // abbreviation, two-digit day, month abbreviation and four-digit year, both in the
            // device's default locale.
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

            // A status of exactly "0" shows Enable in green; any other status string shows Disable
            // in red.
            if (model.getStatus().equals("0")) {
                viewHolder.textEnableDisable.setText(context.getString(R.string.enable));
                viewHolder.textEnableDisable.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
            } else {
                viewHolder.textEnableDisable.setText(context.getString(R.string.disable));
                viewHolder.textEnableDisable.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
            }

            // A provider image is requested only when its URL is non-empty; the placeholder covers
            // loading and failure, and fit() scales to the circle's measured size.
            if (model.getServiceProviderImage() != null && !model.getServiceProviderImage().isEmpty()) {
                RequestCreator creator = Picasso.get().load(model.getServiceProviderImage());
                creator.placeholder(R.drawable.placeholder);
                creator.error(R.drawable.placeholder);
                creator.fit();
                creator.into(viewHolder.imageViewDV, null);
            }

            //For Phone Call
            viewHolder.imageViewCall.setOnClickListener(new DialClickListener(this, position));

            // Unlike the other actions, the photo's listener receives the holder itself instead of
            // the row position.
            viewHolder.imageViewDV.setOnClickListener(new ShowImageClickListener(this, viewHolder));
            // Only the last row hides its trailing spacer view; no branch sets it back to visible.
            if (position == servicesList.size() - 1) {
                viewHolder.blankView.setVisibility(View.GONE);
            }
//notification
            viewHolder.imageViewNotification.setOnClickListener(new ServiceProviderNotificationClickListener(this, position));
//edit
            viewHolder.textEdit.setOnClickListener(new AddServiceProviderClickListener(this, position));
//attendance
            viewHolder.textAttendance.setOnClickListener(new ServiceProviderAttendanceClickListener(this, position));
//enable disable
            viewHolder.textEnableDisable.setOnClickListener(new EnableDisableClickListener(this, position));

//delete
            viewHolder.textDelete.setOnClickListener(new DeleteServiceProviderClickListener(this, position));

        } catch (Exception e) {
            // Any exception is printed; steps after the failing one are skipped, so that row may
            // lack later text and listeners.
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the row the parent's layout params
        // while RecyclerView does the attaching.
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
            // Each view is looked up once per row; an id missing from the layout leaves its field
            // null, and a failed cast is printed, leaving the later fields unset.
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
