package com.dorvarex.girgir.framework.widget.adapters;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The holder of {@link BaseRecycleAdapter}: binding a position calls {@link #initializeData(int)},
 * which subclasses fill in.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(@Nullable View itemView) {
        super(itemView);
    }

    public void bind(int position) {
        initializeData(position);
    }

    public void initializeData(int position) {
    }
}
