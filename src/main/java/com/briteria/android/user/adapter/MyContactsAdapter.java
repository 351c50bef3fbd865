/*
 * Shows contacts as rows of name, number and a circular photo set from a URI string. Unlike the
 * other list adapters of this package, getItemCount accepts a null list and reports zero rows.
 * Binding reads each ContactModel by position from the held list, and the ViewHolder finds the
 * three views once when a row is inflated.
 */
package com.briteria.android.user.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briteria.android.R;
import com.briteria.android.user.model.ContactModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MyContactsAdapter extends RecyclerView.Adapter{
    public ArrayList<ContactModel> contacts;

    public MyContactsAdapter(Context ctx, ArrayList<ContactModel> contact){
        contacts = contact;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so RecyclerView never asks to bind a row and the list is
        // never read.
        if(contacts!=null){
            return contacts.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        try {
            // The holder is kept from reuse so each row keeps the photo set for its own position.
            viewHolder.setIsRecyclable(false);
            viewHolder.textViewName.setText(contacts.get(position).getContactName());
            viewHolder.textViewNumber.setText(contacts.get(position).getContactNumber());
            // The photo is set straight from the parsed URI with no placeholder or background
            // load; when the image string is null or empty the view keeps the layout's default.
            if(contacts.get(position).getContactImage()!=null && !contacts.get(position).getContactImage().isEmpty()) {
                viewHolder.imageViewPhoto.setImageURI((Uri.parse(contacts.get(position).getContactImage())));
            }
        } catch (Exception e){
            // A failure in any step is printed, and the rest of that row stays unset.
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_my_contacts,parent,false);
        return new ViewHolder(row);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView imageViewPhoto;
        public TextView textViewName;
        public TextView textViewNumber;

        public ViewHolder(View v){
            super(v);
            try {
                imageViewPhoto = (CircleImageView) v.findViewById(R.id.imageViewPhoto);
                textViewName = (TextView) v.findViewById(R.id.textViewName);
                textViewNumber = (TextView) v.findViewById(R.id.textViewNumber);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
