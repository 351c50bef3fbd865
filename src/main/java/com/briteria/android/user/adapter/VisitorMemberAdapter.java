/*
 * Binds each VisitorMemberModel to a row_item_visitor_member view. ViewHolder looks up the photo,
 * name and mobile views once, and onBindViewHolder fills them, loading the photo with Picasso.
 * membersList is held by reference, so changes the caller makes show after a notify.
 */
package com.briteria.android.user.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briteria.android.R;
import com.briteria.android.user.model.VisitorMemberModel;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Rows for the members who came with a visitor, in VisitorDetailsActivity: photo, name and mobile
 * number. The boolean of the constructor is not used.
 */
public class VisitorMemberAdapter extends RecyclerView.Adapter {
    public Activity context;
    /**
     * Must not be null: getItemCount reads its size directly.
     */
    public ArrayList<VisitorMemberModel> membersList;

    public VisitorMemberAdapter(Activity context, ArrayList<VisitorMemberModel> membersList, boolean showDetails) {
        this.context = context;
        this.membersList = membersList;
    }

    @Override
    public int getItemCount() {
        return membersList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_visitor_member, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        VisitorMemberModel member = membersList.get(position);
        viewHolder.textMemberName.setText(member.getName());
        viewHolder.textMemberMobile.setText(member.getMobileNumber());
        // With no photo the placeholder is shown.
        if (member.getImagePath() != null && !member.getImagePath().isEmpty()) {
            // The placeholder is shown while the image loads and also when the load fails; fit()
            // scales the image to the view's size.
            Picasso.get().load(member.getImagePath())
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .fit()
                    .into(viewHolder.imageViewMember);
        } else {
            // A recycled holder may still have a load running for its earlier member; cancelling
            // it keeps that late image from landing on this row.
            Picasso.get().cancelRequest(viewHolder.imageViewMember);
            viewHolder.imageViewMember.setImageResource(R.drawable.placeholder);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView imageViewMember;
        public TextView textMemberName, textMemberMobile;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageViewMember = itemView.findViewById(R.id.imageViewMember);
            textMemberName = itemView.findViewById(R.id.textMemberName);
            textMemberMobile = itemView.findViewById(R.id.textMemberMobile);
        }
    }
}
