package com.fenribex.view.fragments;

import com.fenribex.download.DownloadFacade;
import com.fenribex.download.DownloadItem;
import com.fenribex.download.DownloadType;
import com.fenribex.download.ProgressReadLevel;

/**
 * Download listener of ActiveDownloadsFragment. Only file downloads are shown there, so torrent
 * events are ignored. Progress and state changes redraw the item's row; list changes redraw the
 * whole list.
 */
class ActiveDownloadsFragment$5 extends DownloadFacade.DownloadListenerImpl {

    private final ActiveDownloadsFragment fragment;

    ActiveDownloadsFragment$5(ActiveDownloadsFragment fragment, String id, ProgressReadLevel[] progressReadLevels) {
        super(id, progressReadLevels);
        this.fragment = fragment;
    }

    @Override
    public void onItemProgressUpdated(DownloadType type, DownloadItem item) {
        if (type == DownloadType.FILE)
            fragment.updateListRow(item);
    }

    @Override
    public void onItemStateChanged(DownloadType type, DownloadItem item) {
        if (type == DownloadType.FILE)
            fragment.updateListRow(item);
    }

    @Override
    public void onListChanged(DownloadType type) {
        if (type == DownloadType.FILE)
            fragment.updateList();
    }
}
