package com.fenribex.service;

import android.os.Binder;

/**
 * Binder handed to clients of the download service in this process.
 */
public class LocalBinder extends Binder {

	private final DownloadService service;

	public LocalBinder(DownloadService service) {
		this.service = service;
	}

	public DownloadService getService() {
		return service;
	}
}
