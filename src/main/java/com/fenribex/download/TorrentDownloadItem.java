package com.fenribex.download;

import com.fenribex.download.core.TorrentDownload;
import com.fenribex.download.core.TorrentFileDownload;

/**
 * A torrent download in the manager's list, with the files of the torrent once they are known.
 */
public class TorrentDownloadItem extends DownloadItem {

	private final TorrentDownload torrentDownload;
	private TorrentFileDownload[] torrentFiles;

	public TorrentDownloadItem(TorrentDownload torrentDownload) {
		this.torrentDownload = torrentDownload;
	}

	@Override
	public int getDownloadStatus() {
		return torrentDownload.getStatus();
	}

	/**
	 * The torrent's own name once known; until then the name it was queued with.
	 */
	@Override
	public String getFileName() {
		String torrentFileName = torrentDownload.getTorrentFileName();
		return torrentFileName != null ? torrentFileName : torrentDownload.getLocalPath();
	}

	@Override
	public String getFileUrl() {
		return torrentDownload.getTorrentUrl();
	}

	@Override
	public Long getItemId() {
		return torrentDownload.getId();
	}

	/** Absolute, or a name relative to the base downloads directory */
	public String getLocalPath() {
		return torrentDownload.getLocalPath();
	}

	public TorrentDownload getTorrentDownload() {
		return torrentDownload;
	}

	/** Null until the torrent's file list is known */
	public TorrentFileDownload[] getTorrentFiles() {
		return torrentFiles;
	}

	@Override
	public DownloadType getType() {
		return DownloadType.TORRENT;
	}

	/**
	 * The new status is written to the database at once.
	 */
	@Override
	public void setDownloadStatus(int status) {
		torrentDownload.setStatus(status);
		torrentDownload.updateToDb();
	}

	public void setTorrentFiles(TorrentFileDownload[] torrentFiles) {
		this.torrentFiles = torrentFiles;
	}

	@Override
	public String toString() {
		return "TorrentDownloadItem [id=" + getItemId() + ", status=" + getDownloadStatus() + ", url=" + getFileUrl() + ", " + torrentDownload + "]";
	}
}
