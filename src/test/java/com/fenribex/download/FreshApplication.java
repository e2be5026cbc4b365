package com.fenribex.download;

import com.fenribex.MainApplication;

/**
 * The app as a fresh process starts it in every test: Robolectric keeps static singletons for
 * the whole JVM, so the download manager first drops what earlier tests left running in it, and
 * no download dialog counts as still on screen.
 */
public class FreshApplication extends MainApplication {

	@Override
	public void onCreate() {
		try {
			FileDlHarness.forgetDownloads();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		FileDownloadsController.getInstance().setFileDownloadDialogOnScreen(false);
		TorrentDownloadsController.getInstance().setTorrentDownloadDialogOnScreen(false);
		super.onCreate();
	}
}
