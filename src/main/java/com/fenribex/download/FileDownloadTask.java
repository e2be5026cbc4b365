package com.fenribex.download;

import com.fenribex.download.core.FileDownload;
import com.fenribex.jni.Wrapper;

/**
 * Download of a file over HTTP(S), with Basic auth credentials and the browser's cookies.
 */
public class FileDownloadTask extends DownloadTask {

	private final String userName;
	private final String password;
	private final String cookies;

	/**
	 * @param fileName name the file gets, null to take it from the reply; the name the task reported
	 *            before continues that download
	 */
	public FileDownloadTask(String id, String url, String dir, String fileName, String userName, String password, String cookies) {
		super(id, url, dir, fileName);
		this.userName = userName;
		this.password = password;
		this.cookies = cookies;
	}

	@Override
	public DownloadType getType() {
		return DownloadType.FILE;
	}

	@Override
	protected Wrapper newEngineTask() {
		return Wrapper.newFileTask(name, path, fileName, userName, password, cookies);
	}

	public void readProgress(FileDownload download, boolean speed, boolean threads) {
		// Current values are copied aside before the new reading overwrites them.
		download.copy(speed, threads);
		readTaskProgress(download, speed);
		if (threads) {
			download.setThreads(readTaskConnections());
		}
	}
}
