package com.fenribex.view.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenribex.view.widget.ItemClickSupport;

/**
 * Passes history row clicks to the fragment, together with the clicked view.
 */
class HistoryFragment$2 implements ItemClickSupport.OnItemClickListener {

    private final HistoryFragment fragment;

    HistoryFragment$2(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View view) {
        fragment.onHistoryItemClicked(recyclerView, position, view);
    }
}
