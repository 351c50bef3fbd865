/*
 * Lists CompanyModel entries. Each row shows the company's name, its user type passed through
 * HelperMethod.getUpperCaseWord, and its logo loaded by Picasso. The row layout's spacer view is
 * hidden only on the last row. The activity handed to the constructor is not stored, and rows get
 * no click handling here.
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
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.receptionist.model.CompanyModel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class CompanySelectionAdapter extends RecyclerView.Adapter {
   public ArrayList<CompanyModel> companyList;

   public CompanySelectionAdapter(Activity context, ArrayList<CompanyModel> companyList) {
      this.companyList = companyList;
   }

   @Override
   public int getItemCount() {
      // Throws on a null list; otherwise returns the size, 0 for an empty one.
      return this.companyList.size() > 0 ? this.companyList.size() : 0;
   }

   @Override
   public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
      ViewHolder viewHolder = (ViewHolder) holder;
      try {
         // The spacer is only ever hidden, never shown again, so a reused holder would carry a
         // hidden spacer into another row; non-recyclable holders prevent that.
         viewHolder.setIsRecyclable(false);
         CompanyModel model = this.companyList.get(position);
         viewHolder.textFlat.setText(model.getCompanyName());
         viewHolder.textRole.setText(HelperMethod.getUpperCaseWord(model.getUserType()));
         // A null or empty logo skips loading, so the image keeps what the layout sets; while
         // loading and on failure the placeholder drawable shows.
         if (model.getCompanyLogo() != null && !model.getCompanyLogo().isEmpty()) {
            RequestCreator creator = Picasso.get().load(model.getCompanyLogo());
            creator.placeholder(R.drawable.placeholder);
            creator.error(R.drawable.placeholder);
            // No callback is passed, so load success or failure is not reported back.
            creator.into(viewHolder.imageFlat, null);
         }

         // With three companies, only position 2 hides its spacer view.
         if (position == this.companyList.size() - 1) {
            viewHolder.blankView.setVisibility(View.GONE);
         }
      } catch (Exception e) {
         // Any binding failure is only logged, and the steps after it, such as hiding the spacer,
         // are skipped.
         e.printStackTrace();
      }
   }

   @Override
   @NonNull
   public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_flat_selection, parent, false));
   }

   public class ViewHolder extends RecyclerView.ViewHolder {
      public CircleImageView imageFlat;
      public TextView textFlat;
      public TextView textRole;
      public View blankView;

      public ViewHolder(View view) {
         super(view);
         try {
            this.imageFlat = (CircleImageView) view.findViewById(R.id.imageFlat);
            this.textFlat = (TextView) view.findViewById(R.id.textFlat);
            TextView textSociety = (TextView) view.findViewById(R.id.textSociety);
            this.textRole = (TextView) view.findViewById(R.id.textRole);
            this.blankView = view.findViewById(R.id.blankView);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }
}
