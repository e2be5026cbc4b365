package com.fenribex.download;

/**
 * Summary of the active downloads: how many, the type of the first one, and their summed
 * downloaded bytes, total bytes and speed.
 */
public class DownloadsSnapshot {
	private int activeDownloads;
	private DownloadType topDownloadType;
	private long downloaded;
	private long total;
	private long speed;

	public int getActiveDownloads() {
		return activeDownloads;
	}

	public void setActiveDownloads(int activeDownloads) {
		this.activeDownloads = activeDownloads;
	}

	public DownloadType getTopDownloadType() {
		return topDownloadType;
	}

	public void setTopDownloadType(DownloadType topDownloadType) {
		this.topDownloadType = topDownloadType;
	}

	public long getDownloaded() {
		return downloaded;
	}

	public void setDownloaded(long downloaded) {
		this.downloaded = downloaded;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public long getSpeed() {
		return speed;
	}

	public void setSpeed(long speed) {
		this.speed = speed;
	}
}
