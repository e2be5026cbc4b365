package com.fenribex.download;

import com.fenribex.MainApplication;
import com.fenribex.ShellHarness;

/**
 * The app as a fresh process starts it in every test: Robolectric keeps static singletons for
 * the whole JVM, so the download manager first drops what earlier tests left running in it, no
 * download dialog counts as still on screen, and the ads, analytics and rating state is a fresh
 * process's.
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
		ShellHarness.freshProcess();
		super.onCreate();
	}
}
