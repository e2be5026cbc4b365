package com.fenribex.download;

import android.support.v4.util.LongSparseArray;

import com.fenribex.download.core.Downloadable;

/**
 * Listener for screens that show stored downloads. A completed download is reported through
 * onCompletedDetailsLoaded; a download that leaves a download list through onDownloadRemoved.
 */
public class DownloadAdapter extends DownloadFacade.DownloadListenerImpl {

	/** Items of each list as seen at the last list change, to find the ones that left */
	private LongSparseArray knownFiles;
	private LongSparseArray knownTorrents;

	public DownloadAdapter(String id) {
		super(id);
		knownFiles = DownloadFacade.getFilesArray().clone();
		knownTorrents = DownloadFacade.getTorrentsArray().clone();
	}

	private static Downloadable getDownloadable(DownloadItem item) {
		switch (item.getType()) {
		case FILE:
			return ((FileDownloadItem) item).getFileDownload();
		case TORRENT:
			return ((TorrentDownloadItem) item).getTorrentDownload();
		}
		return null;
	}

	public void onCompletedDetailsLoaded(Downloadable download) {
	}

	public void onDownloadRemoved(Downloadable download) {
	}

	@Override
	public void onItemStateChanged(DownloadType type, DownloadItem item) {
		if (item.isCompleted()) {
			onCompletedDetailsLoaded(getDownloadable(item));
		}
	}

	@Override
	public synchronized void onListChanged(DownloadType type) {
		LongSparseArray current = type == DownloadType.FILE ? DownloadFacade.getFilesArray() : DownloadFacade.getTorrentsArray();
		LongSparseArray known = type == DownloadType.FILE ? knownFiles : knownTorrents;
		for (int i = 0; i < known.size(); i++) {
			if (current.get(known.keyAt(i)) == null) {
				onDownloadRemoved(getDownloadable((DownloadItem) known.valueAt(i)));
			}
		}
		if (type == DownloadType.FILE) {
			knownFiles = current.clone();
		} else {
			knownTorrents = current.clone();
		}
	}
}
