package com.fenribex.view.fragments;

import com.fenribex.download.DownloadFacade;
import com.fenribex.download.DownloadItem;
import com.fenribex.download.DownloadType;
import com.fenribex.download.ProgressReadLevel;
import com.fenribex.download.TorrentDownloadItem;

/**
 * Download listener for the torrent sections. Progress updates and state changes of torrent
 * downloads are passed to onProgress with the torrent's current progress; file downloads are
 * ignored.
 */
public abstract class FragmentDownloadListener extends DownloadFacade.DownloadListenerImpl {

    public FragmentDownloadListener(String id, ProgressReadLevel[] progressReadLevels) {
        super(id, progressReadLevels);
    }

    public abstract void onProgress(TorrentDownloadItem item, int progress);

    @Override
    public void onItemProgressUpdated(DownloadType type, DownloadItem item) {
        if (type == DownloadType.TORRENT)
            onTorrentItem((TorrentDownloadItem) item);
    }

    @Override
    public void onItemStateChanged(DownloadType type, DownloadItem item) {
        if (type == DownloadType.TORRENT)
            onTorrentItem((TorrentDownloadItem) item);
    }

    private void onTorrentItem(TorrentDownloadItem item) {
        onProgress(item, item.getTorrentDownload().getProgress());
    }
}
