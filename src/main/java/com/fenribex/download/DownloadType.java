package com.fenribex.download;

/**
 * Kind of a download: a plain file or a torrent.
 */
public enum DownloadType {
	FILE, TORRENT
}
