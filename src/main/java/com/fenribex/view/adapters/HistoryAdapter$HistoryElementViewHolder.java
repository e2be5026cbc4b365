package com.fenribex.view.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenribex.R;

/**
 * Holds an entry row from history_item. deleteButton is looked up here, but this class gives it no
 * listener.
 */
class HistoryAdapter$HistoryElementViewHolder extends RecyclerView.ViewHolder {
    public TextView description;
    public ImageView icon;
    public TextView title;
    private ImageView deleteButton;

    public HistoryAdapter$HistoryElementViewHolder(View view) {
        super(view);
        icon = (ImageView) view.findViewById(R.id.h_icon);
        title = (TextView) view.findViewById(R.id.h_title);
        description = (TextView) view.findViewById(R.id.h_description);
        deleteButton = (ImageView) view.findViewById(R.id.h_delete);
    }
}
