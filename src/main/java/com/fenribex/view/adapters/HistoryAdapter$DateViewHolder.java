package com.fenribex.view.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenribex.R;

/**
 * Holds the day label row inflated from history_sub_header.
 */
class HistoryAdapter$DateViewHolder extends RecyclerView.ViewHolder {
    public TextView dateText;

    public HistoryAdapter$DateViewHolder(View view) {
        super(view);
        dateText = (TextView) view.findViewById(R.id.h_date);
    }
}
