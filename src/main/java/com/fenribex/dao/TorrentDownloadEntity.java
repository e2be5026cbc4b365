package com.fenribex.dao;

import com.fenribex.download.core.Downloadable;

import java.util.Date;

/**
 * Row of table "torrent_download". torrentUrl is the source (a .torrent URL or path, or a magnet
 * URI); localPath is the name or path of the download target. Status codes, finished and deleted
 * work as for file downloads.
 */
public class TorrentDownloadEntity implements Downloadable {

	private Long id;
	private String torrentUrl;
	private String torrentFileName;
	private String localPath;
	private Long totalSize;
	private Long bytesDownloaded;
	private int status;
	private Date finished;
	private Boolean deleted;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTorrentUrl() {
		return torrentUrl;
	}

	public void setTorrentUrl(String torrentUrl) {
		this.torrentUrl = torrentUrl;
	}

	public String getTorrentFileName() {
		return torrentFileName;
	}

	public void setTorrentFileName(String torrentFileName) {
		this.torrentFileName = torrentFileName;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public Long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(Long totalSize) {
		this.totalSize = totalSize;
	}

	public Long getBytesDownloaded() {
		return bytesDownloaded;
	}

	public void setBytesDownloaded(Long bytesDownloaded) {
		this.bytesDownloaded = bytesDownloaded;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Date getFinished() {
		return finished;
	}

	public void setFinished(Date finished) {
		this.finished = finished;
	}

	public Boolean getDeleted() {
		return deleted;
	}

	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}

}
