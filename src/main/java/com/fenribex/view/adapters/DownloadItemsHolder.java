package com.fenribex.view.adapters;

import android.support.v4.util.LongSparseArray;

import com.fenribex.download.DownloadItem;

public class DownloadItemsHolder {
    private LongSparseArray items;

    public DownloadItemsHolder(LongSparseArray items) {
        this.items = items;
    }

    public DownloadItem get(Long key) {
        return (DownloadItem) items.get(key.longValue());
    }

    // Positions are counted from the end of the array, so the newest item comes first
    public DownloadItem getItem(int position) {
        return (DownloadItem) items.valueAt(items.size() - 1 - position);
    }

    /**
     * Inverse of getItem's reversed order. For example, with 5 items, array index 4 maps to
     * position 0.
     */
    public int getItemIndex(DownloadItem item) {
        return items.size() - 1 - items.indexOfKey(item.getItemId());
    }

    public int size() {
        return items.size();
    }
}
