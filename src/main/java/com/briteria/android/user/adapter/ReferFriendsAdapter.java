package com.briteria.android.user.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briteria.android.user.ui.ReferFriendsFragment;

import java.util.ArrayList;

/**
 * Grid of the apps that can share text, each shown as its icon above its label. A tap sends the
 * fragment's referSubject and downloadLink straight to that app.
 */
public class ReferFriendsAdapter extends RecyclerView.Adapter {
    public ReferFriendsFragment fragment;
    public Activity context;
    public ArrayList<ResolveInfo> appList;

    public ReferFriendsAdapter(ReferFriendsFragment fragment, Activity context, ArrayList<ResolveInfo> appList) {
        this.fragment = fragment;
        this.context = context;
        this.appList = appList;
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cell is one TextView with the app icon drawn above the label.
        TextView textView = new TextView(parent.getContext());
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setMaxLines(2);
        int padding = dp(12);
        textView.setPadding(padding, padding, padding, padding);
        textView.setCompoundDrawablePadding(dp(6));
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        ResolveInfo resolveInfo = appList.get(position);
        PackageManager pm = context.getPackageManager();
        Drawable icon = resolveInfo.loadIcon(pm);
        // Icons come in many sizes; each is drawn 48dp square.
        icon.setBounds(0, 0, dp(48), dp(48));
        viewHolder.textApp.setCompoundDrawables(null, icon, null, null);
        viewHolder.textApp.setText(resolveInfo.loadLabel(pm));
        viewHolder.textApp.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The share goes to the tapped app's own activity, without a chooser.
            intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            intent.putExtra(Intent.EXTRA_SUBJECT, fragment.referSubject);
            intent.putExtra(Intent.EXTRA_TEXT, fragment.referSubject + " Get it for free on: " + fragment.downloadLink);
            context.startActivity(intent);
        });
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textApp;

        public ViewHolder(TextView textApp) {
            super(textApp);
            this.textApp = textApp;
        }
    }
}
