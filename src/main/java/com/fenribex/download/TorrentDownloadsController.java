package com.fenribex.download;

/**
 * Knows whether a torrent download dialog is on screen, so that other messages are not put over it.
 */
public class TorrentDownloadsController {

	private static final TorrentDownloadsController instance = new TorrentDownloadsController();

	private volatile boolean torrentDownloadDialogOnScreen;

	private TorrentDownloadsController() {
	}

	public static TorrentDownloadsController getInstance() {
		return instance;
	}

	public boolean isAnyTorrentDownloadDialogOnScreen() {
		return torrentDownloadDialogOnScreen;
	}

	public void setTorrentDownloadDialogOnScreen(boolean onScreen) {
		torrentDownloadDialogOnScreen = onScreen;
	}
}
