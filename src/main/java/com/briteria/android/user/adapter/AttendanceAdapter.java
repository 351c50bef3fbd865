/*
 * Fills a month calendar grid from AttendanceModel days. The first monthStartDay cells stay blank,
 * and every later cell shows its day number, coloured by attendance status and highlighted when it
 * matches selectedDay. A position maps to a list index by subtracting monthStartDay. Every cell,
 * blank ones included, gets an AttendanceItemClickListener built from this adapter and its
 * position. update swaps in a new month and redraws the whole grid.
 */
package com.briteria.android.user.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.briteria.android.R;
import com.briteria.android.user.model.AttendanceModel;

import java.util.ArrayList;

public class AttendanceAdapter extends RecyclerView.Adapter {
   public Activity context;
   public ArrayList<AttendanceModel> attendanceList;
   /**
    * Count of blank cells before day one, and also the offset subtracted from a position to reach
    * a list index.
    */
   public int monthStartDay;
   /**
    * Date string whose day part, taken the same way as each model's, marks the highlighted cell.
    */
   public String selectedDay;

   public AttendanceAdapter(Activity context, ArrayList<AttendanceModel> attendanceList, int monthStartDay, String selectedDay) {
      this.context = context;
      this.attendanceList = attendanceList;
      this.monthStartDay = monthStartDay;
      this.selectedDay = selectedDay;
   }

   @Override
   public int getItemCount() {
      // A null list gives an empty grid; otherwise, for example, 30 days after 3 blanks gives 33
      // cells.
      if (this.attendanceList != null) {
         // The first monthStartDay cells are blank padding before day one.
         return this.attendanceList.size() + this.monthStartDay;
      } else {
         return 0;
      }
   }

   @Override
   public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
      ViewHolder viewHolder = (ViewHolder) holder;
      try {
         // Colours and the circle background are set only for some cells and never cleared, so
         // keeping holders out of the recycle pool stops one day's styling showing on another.
         viewHolder.setIsRecyclable(false);
         int startDay = this.monthStartDay;
         // Cells below monthStartDay get no text or colour; with 3 blanks, position 3 binds list
         // index 0.
         if (position >= startDay) {
            AttendanceModel model = this.attendanceList.get(position - startDay);
            // Takes the third hyphen-separated part and drops anything after a space, so a
            // year-month-day value with a time yields a day such as "07"; only a leading zero is
            // then removed, giving "7", while "10" stays "10".
            String day = model.getDate().split("-")[2].split(" ")[0];
            String dayText = day.indexOf("0") == 0 ? day.substring(1) : day;
            viewHolder.textViewDate.setText(dayText);
            // Compares the day with its zero still on, so selectedDay must use the same zero
            // padding as the model dates; the result is stored on the model itself.
            model.selected = day.equals(this.selectedDay.split("-")[2].split(" ")[0]);
            // Status "p" turns the number green and "a" red, in either case; any other status
            // keeps the layout's colour.
            if (model.getStatus().equalsIgnoreCase("p")) {
               viewHolder.textViewDate.setTextColor(ContextCompat.getColor(this.context, R.color.colorGreen));
            } else if (model.getStatus().equalsIgnoreCase("a")) {
               viewHolder.textViewDate.setTextColor(ContextCompat.getColor(this.context, R.color.colorRed));
            }
            // Runs after the status colours, so a selected day always shows white on the green
            // circle whatever its status.
            if (model.selected) {
               viewHolder.textViewDate.setTextColor(ContextCompat.getColor(this.context, R.color.colorWhite));
               viewHolder.textViewDate.setBackground(this.context.getDrawable(R.drawable.green_circle));
            }
         }

         // A tap on a marked day loads that day's check-in and check-out times.
         viewHolder.itemView.setOnClickListener(new AttendanceItemClickListener(this, position));
      } catch (Resources.NotFoundException e) {
         // Only missing resources are caught; other exceptions, such as a date without two
         // hyphens, propagate to the caller.
         e.printStackTrace();
      }
   }

   /**
    * Replaces the month shown: its days, the blank cells before day one and the selected day.
    */
   public void update(ArrayList<AttendanceModel> attendanceList, int monthStartDay, String selectedDay) {
      this.attendanceList = attendanceList;
      this.monthStartDay = monthStartDay;
      this.selectedDay = selectedDay;
      // Rebinds every cell, since a new blank count or selected day can change the look of all
      // positions.
      notifyDataSetChanged();
   }

   @Override
   @NonNull
   public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_attendance, parent, false));
   }

   public class ViewHolder extends RecyclerView.ViewHolder {
      public TextView textViewDate;

      public ViewHolder(View view) {
         super(view);
         try {
            this.textViewDate = (TextView) view.findViewById(R.id.textViewDate);
            ImageView imageViewStatus = (ImageView) view.findViewById(R.id.imageViewStatus);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }
}
