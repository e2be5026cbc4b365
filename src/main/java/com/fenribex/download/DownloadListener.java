package com.fenribex.download;

/**
 * Receives download list, state and progress events. Called on the download worker threads.
 */
public interface DownloadListener {

	/** Listeners are unique by id */
	String getId();

	/** Progress tiers this listener wants read, or null for none */
	ProgressReadLevel[] getProgressReadLevels();

	void onItemProgressUpdated(DownloadType type, DownloadItem item);

	void onItemStateChanged(DownloadType type, DownloadItem item);

	void onListChanged(DownloadType type);
}
