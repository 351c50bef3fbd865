package com.briteria.android.user.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briteria.android.user.model.VisitorMemberModel;

import java.util.ArrayList;

/**
 * Rows for the members who came with a visitor, in VisitorDetailsActivity. VisitorMemberModel
 * carries no fields, so a row has nothing to show: each is an empty view, and the screen never
 * fills the list. The boolean of the constructor is not used.
 */
public class VisitorMemberAdapter extends RecyclerView.Adapter {
    public Activity context;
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
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }
}
