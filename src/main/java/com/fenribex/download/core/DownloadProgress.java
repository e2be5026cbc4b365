package com.fenribex.download.core;

/**
 * Progress of a running download as read from its task: bytes downloaded, total size and speed.
 */
public interface DownloadProgress {

	Long getBytesDownloaded();

	void setBytesDownloaded(Long bytesDownloaded);

	Long getTotalSize();

	void setTotalSize(Long totalSize);

	long getSpeed();

	void setSpeed(long speed);

}
