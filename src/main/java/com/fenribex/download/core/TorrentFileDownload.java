package com.fenribex.download.core;

import com.fenribex.dao.TorrentFileDownloadEntity;
import com.fenribex.util.Utils;

public class TorrentFileDownload extends TorrentFileDownloadEntity {

	/** Progress returned by the last isProgressChanged call; -1 before the first one. */
	private int reportedProgress = -1;

	public int getProgress() {
		return Utils.getDownloadProgress(getBytesDownloaded(), getSize());
	}

	/**
	 * Compares the int from getProgress with the value seen by the previous call and remembers
	 * the current one, so each change is reported once. The first call always reports a change.
	 */
	public synchronized boolean isProgressChanged() {
		int progress = getProgress();
		boolean changed = progress != reportedProgress;
		reportedProgress = progress;
		return changed;
	}

	@Override
	public String toString() {
		return "TorrentFileDownload [orderNumber=" + getOrderNumber() + ", fileName=" + getFileName() + ", completed="
				+ getBytesDownloaded() + ", size=" + getSize() + "]";
	}

}
