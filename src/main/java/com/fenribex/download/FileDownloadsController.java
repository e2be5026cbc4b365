package com.fenribex.download;

/**
 * Knows whether a file download dialog is on screen, so that other messages are not put over it.
 */
public class FileDownloadsController {

	private static final FileDownloadsController instance = new FileDownloadsController();

	private volatile boolean fileDownloadDialogOnScreen;

	private FileDownloadsController() {
	}

	public static FileDownloadsController getInstance() {
		return instance;
	}

	public boolean isAnyFileDownloadDialogOnScreen() {
		return fileDownloadDialogOnScreen;
	}

	public void setFileDownloadDialogOnScreen(boolean onScreen) {
		fileDownloadDialogOnScreen = onScreen;
	}
}
