package com.briteria.android.healpers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briteria.android.R;
import com.paginate.recycler.LoadingListItemCreator;

/**
 * Custom loading list item creator.
 */
public class CustomLoadingListItemCreator implements LoadingListItemCreator {
    /**
     * Held only so that binding can check which layout manager the list uses.
     */
    public RecyclerView recycleView;

    /**
     * Constructor with recycle view reference
     * @param rView recycle view
     */
    public CustomLoadingListItemCreator(RecyclerView rView)
    {
        this.recycleView=rView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // You can change this line to set different layout
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.custom_loading_list_item, parent, false);
            return new VH(view);
    }

    public static class VH extends RecyclerView.ViewHolder{

        VH(View v) {
            super(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        VH holder = (VH) h;
        // reset margins for linear and grid layouts
        if (recycleView.getLayoutManager() instanceof LinearLayoutManager) {
            // GridLayoutManager extends LinearLayoutManager, so grid lists also get zero margins
            // here. Other layout managers keep the margins the layout sets.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setMargins(0,0,0,0);
        }
    }


}
