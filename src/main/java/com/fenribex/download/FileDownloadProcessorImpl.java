package com.fenribex.download;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.fenribex.download.core.FileDownload;
import com.fenribex.storage.Storage;
import com.fenribex.util.Utils;

import java.io.File;

/**
 * Runs a file download: keeps the stored download's status, name, path and progress in step with
 * the task and tells the manager's listeners.
 */
class FileDownloadProcessorImpl extends FileDownloadProcessor {

	private final DownloadManager manager;
	/** Folder the task writes into */
	private File dir;

	FileDownloadProcessorImpl(DownloadManager manager, FileDownloadItem item) {
		super(item);
		this.manager = manager;
	}

	private FileDownload getFileDownload() {
		return getFileDownloadItem().getFileDownload();
	}

	/**
	 * A download that already has its path continues there under the same name; any other goes
	 * into the base downloads directory, under the name it was queued with if there is one.
	 */
	@Override
	protected DownloadTask newDownloadTask() {
		FileDownloadItem item = getFileDownloadItem();
		FileDownload fd = item.getFileDownload();
		String fileName = fd.getFileName();
		if (Utils.isValidDownloadItemPath(fd.getLocalPath())) {
			File localFile = new File(fd.getLocalPath());
			dir = localFile.getParentFile();
			fileName = localFile.getName();
		} else {
			dir = Storage.INSTANCE.getBaseDownloadsDir();
		}
		String cookies = CookieManager.getInstance().getCookie(fd.getFileUrl());
		return new FileDownloadTask(String.valueOf(getId()), fd.getFileUrl(), dir.getAbsolutePath(), TextUtils.isEmpty(fileName) ? null : fileName,
				item.getUserName(), item.getPassword(), cookies);
	}

	private void notifyStateChanged() {
		manager.notifyDownloadItemStateChanged(getType(), getFileDownloadItem());
	}

	@Override
	protected void onError() {
		super.onError();
		getFileDownload().setFailed();
		notifyStateChanged();
	}

	@Override
	protected void onTaskCompleted() {
		super.onTaskCompleted();
		readFileName();
		((FileDownloadTask) getDownloadTask()).readProgress(getFileDownload(), true, true);
		getFileDownload().setCompleted();
		notifyStateChanged();
	}

	@Override
	protected void onTaskCreated() {
		super.onTaskCreated();
		getFileDownload().setCreated();
		notifyStateChanged();
	}

	@Override
	protected void onTaskPaused() {
		super.onTaskPaused();
		((FileDownloadTask) getDownloadTask()).readProgress(getFileDownload(), true, true);
		getFileDownload().setPaused();
		notifyStateChanged();
	}

	@Override
	protected void onTaskResumed() {
		super.onTaskResumed();
		getFileDownload().setRunning();
		notifyStateChanged();
	}

	@Override
	protected void onTaskStarted() {
		super.onTaskStarted();
		getFileDownload().setRunning();
		notifyStateChanged();
	}

	@Override
	protected void onTaskStopped() {
		super.onTaskStopped();
		getFileDownload().setCancelled();
		notifyStateChanged();
	}

	/**
	 * Stores the name the task chose and the path it leads to, once the task knows it.
	 */
	private void readFileName() {
		String fileName = getDownloadTask().readTaskFileName();
		FileDownload fd = getFileDownload();
		if (!TextUtils.isEmpty(fileName) && (!fileName.equals(fd.getFileName()) || !Utils.isValidDownloadItemPath(fd.getLocalPath()))) {
			fd.setFileName(fileName);
			fd.setLocalPath(new File(dir, fileName).getAbsolutePath());
			fd.updateToDb();
			manager.notifyDownloadItemProgressUpdated(getType(), getFileDownloadItem());
		}
	}

	@Override
	protected void readFrequentProgress() {
		readTaskProgress(false, false);
	}

	@Override
	protected void readInfrequentProgress() {
		readTaskProgress(true, true);
	}

	@Override
	protected void readMediumFrequencyProgress() {
		readTaskProgress(true, false);
	}

	/** Runs on every tick while the task runs, so the name is stored even when no one reads progress */
	@Override
	public void readProgress() {
		readFileName();
		super.readProgress();
	}

	private void readTaskProgress(boolean threads, boolean persist) {
		FileDownload fd = getFileDownload();
		((FileDownloadTask) getDownloadTask()).readProgress(fd, true, threads);
		if (persist) {
			fd.updateToDb();
		}
		if (fd.isProgressChanged(true, threads)) {
			manager.notifyDownloadItemProgressUpdated(getType(), getFileDownloadItem());
		}
	}
}
