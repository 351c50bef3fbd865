/*
 * Lists gate passes, each showing its type, its description and an optional photo. A pass whose
 * utilized flag is "1" gets a done icon beside its description. Tapping the photo shows the bitmap
 * currently in the view through HelperMethod.showImage.
 */
package com.briteria.android.user.adapter;

import android.app.Activity;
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
import com.briteria.android.user.model.GatePassModel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class VisitorGatePassAdapter extends RecyclerView.Adapter {
    public ArrayList<GatePassModel> gatePassList;
    public Activity context;

    public VisitorGatePassAdapter(Activity context, ArrayList<GatePassModel> gatePassList){
        this.context = context;
        // Held by reference, so changes made by the caller show up in rows bound after a notify
        // call.
        this.gatePassList = gatePassList;
    }

    @Override
    public int getItemCount() {
        // Returns the list size in both branches, including 0 when the list is empty.
        if(gatePassList.size() > 0){
            return gatePassList.size();
        }else {
            return 0;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder((LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_visitor_gate_pass,parent,false)));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ViewHolder holder1 = (ViewHolder)holder;
        try {
            // Recycling off matters here because the done icon is only ever added and never
            // cleared. A reused view would otherwise keep the icon for a pass that is not used.
            holder1.setIsRecyclable(false);
            GatePassModel gatePassModel = gatePassList.get(position);
            holder1.textViewPT.setText(gatePassModel.getPassType());
            holder1.textViewDescription.setText(gatePassModel.getDescription());

            // Without an image path, the view keeps the drawable set in the layout.
            if(gatePassModel.getImagePath() != null && !gatePassModel.getImagePath().isEmpty()){
                RequestCreator builder = Picasso.get().load(gatePassModel.getImagePath());
                builder.placeholder(R.drawable.placeholder);
                builder.error(R.drawable.placeholder);
                // fit() scales the loaded image to the view's measured size, so the load waits
                // until layout.
                builder.fit();
                builder.into(holder1.imageViewPass);
            }

            // The null check comes first, so a missing flag counts as not used. Only the exact
            // string "1" adds the icon; values such as "0" or "true" do not.
            if(gatePassModel.getIsUtilized() != null && gatePassModel.getIsUtilized().equalsIgnoreCase("1")){
                // The arguments are left, top, right and bottom resource ids, where 0 means none,
                // so the icon sits on the right side of the text.
                holder1.textViewDescription.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.done_icon, 0);
            }

            holder1.imageViewPass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Takes the drawable the view holds at tap time rather than fetching the path
                    // again.
                    Bitmap bitmap = ((BitmapDrawable) (holder1.imageViewPass.getDrawable())).getBitmap();
                    HelperMethod.showImage(context,bitmap);
                }
            });

        }catch (Exception e){
            // Binding errors are only printed, so a row can end up with text but no tap handler.
            e.printStackTrace();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView textViewPT, textViewDescription;
        public CircleImageView imageViewPass;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            try {
                textViewPT = itemView.findViewById(R.id.textViewPT);
                imageViewPass = itemView.findViewById(R.id.imageViewPass);
                // textViewType is looked up into a local only, so binding never sets its text.
                TextView textViewType = itemView.findViewById(R.id.textViewType);
                textViewDescription = itemView.findViewById(R.id.textViewDescription);

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
