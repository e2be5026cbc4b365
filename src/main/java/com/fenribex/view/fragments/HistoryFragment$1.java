package com.fenribex.view.fragments;

import android.support.v7.widget.RecyclerView;

/**
 * Loads the next older month of history once the last row of the list is visible.
 */
class HistoryFragment$1 extends RecyclerView.OnScrollListener {

    private final HistoryFragment fragment;
    private final HistoryFragment$PADisabledLinearLayoutManager layoutManager;
    private final RecyclerView historyList;

    HistoryFragment$1(HistoryFragment fragment, HistoryFragment$PADisabledLinearLayoutManager layoutManager, RecyclerView historyList) {
        this.fragment = fragment;
        this.layoutManager = layoutManager;
        this.historyList = historyList;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (layoutManager.findLastVisibleItemPosition() >= historyList.getAdapter().getItemCount() - 1)
            fragment.loadMoreHistoryItems(historyList);
    }
}
