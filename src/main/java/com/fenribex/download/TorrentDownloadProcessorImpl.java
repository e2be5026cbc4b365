package com.fenribex.download;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.fenribex.db.DbHelper;
import com.fenribex.download.core.TorrentDownload;
import com.fenribex.download.core.TorrentFileDownload;
import com.fenribex.storage.Storage;
import com.fenribex.util.Logger;
import com.fenribex.util.Utils;

import java.io.File;

/**
 * Runs a torrent download: fetches a remote .torrent first, keeps the stored download's status,
 * name, path, progress and file list in step with the task and tells the manager's listeners.
 */
class TorrentDownloadProcessorImpl extends TorrentDownloadProcessor {

	private final DownloadManager manager;
	/** Folder the task stores the torrent in */
	private File dir;

	TorrentDownloadProcessorImpl(DownloadManager manager, TorrentDownloadItem item) {
		super(item);
		this.manager = manager;
	}

	private TorrentDownload getTorrentDownload() {
		return getTorrentDownloadItem().getTorrentDownload();
	}

	private TorrentDownloadTask getTorrentDownloadTask() {
		return (TorrentDownloadTask) getDownloadTask();
	}

	/**
	 * A .torrent behind an http(s) URL is fetched into the torrents cache first, once; a failed
	 * fetch gives no task. A torrent that already has its path continues in that folder; any other
	 * goes into the base downloads directory.
	 */
	@Override
	protected DownloadTask newDownloadTask() {
		TorrentDownload td = getTorrentDownload();
		String source = td.getTorrentUrl();
		if (URLUtil.isNetworkUrl(source)) {
			File torrentFile = new File(Storage.getTorrentsCacheDirectory(), getId() + ".torrent");
			if (!torrentFile.exists() && !TorrentFileDownloader.downloadFile(source, torrentFile.getAbsolutePath())) {
				Logger.e("mg_download", "Cannot download torrent file " + source);
				torrentFile.delete();
				return null;
			}
			source = torrentFile.getAbsolutePath();
		} else if (URLUtil.isFileUrl(source)) {
			source = Uri.parse(source).getPath();
		}
		if (Utils.isValidDownloadItemPath(td.getLocalPath())) {
			dir = new File(td.getLocalPath()).getParentFile();
		} else {
			dir = Storage.INSTANCE.getBaseDownloadsDir();
		}
		return new TorrentDownloadTask(String.valueOf(getId()), source, dir.getAbsolutePath());
	}

	private void notifyProgressUpdated() {
		manager.notifyDownloadItemProgressUpdated(getType(), getTorrentDownloadItem());
	}

	private void notifyStateChanged() {
		manager.notifyDownloadItemStateChanged(getType(), getTorrentDownloadItem());
	}

	@Override
	protected void onError() {
		super.onError();
		getTorrentDownload().setFailed();
		notifyStateChanged();
	}

	@Override
	protected void onTaskCompleted() {
		super.onTaskCompleted();
		readTorrentName();
		if (readTorrentFiles()) {
			readFilesProgress(true);
		} else {
			getTorrentDownloadTask().readProgress(getTorrentDownload(), true, true);
		}
		getTorrentDownload().setCompleted();
		notifyStateChanged();
	}

	@Override
	protected void onTaskCreated() {
		super.onTaskCreated();
		getTorrentDownload().setCreated();
		notifyStateChanged();
	}

	@Override
	protected void onTaskPaused() {
		super.onTaskPaused();
		getTorrentDownloadTask().readProgress(getTorrentDownload(), true, true);
		getTorrentDownload().setPaused();
		notifyStateChanged();
	}

	@Override
	protected void onTaskResumed() {
		super.onTaskResumed();
		getTorrentDownload().setRunning();
		notifyStateChanged();
	}

	@Override
	protected void onTaskStarted() {
		super.onTaskStarted();
		getTorrentDownload().setRunning();
		notifyStateChanged();
	}

	@Override
	protected void onTaskStopped() {
		super.onTaskStopped();
		getTorrentDownload().setCancelled();
		notifyStateChanged();
	}

	@Override
	protected void readFilesFrequentProgress() {
		if (readTorrentFiles()) {
			readFilesProgress(false);
		}
	}

	@Override
	protected void readFilesInfrequentProgress() {
		if (readTorrentFiles()) {
			readFilesProgress(true);
		}
	}

	@Override
	protected void readFilesMediumFrequencyProgress() {
		if (readTorrentFiles()) {
			readFilesProgress(false);
		}
	}

	/**
	 * Reads the task progress together with the progress of every file, and stores the files too
	 * when asked.
	 */
	private void readFilesProgress(boolean persist) {
		TorrentDownload td = getTorrentDownload();
		TorrentFileDownload[] torrentFiles = getTorrentDownloadItem().getTorrentFiles();
		int[] filesProgress = new int[torrentFiles.length];
		for (int i = 0; i < torrentFiles.length; i++) {
			filesProgress[i] = torrentFiles[i].getProgress();
		}
		getTorrentDownloadTask().readTorrentProgress(td, torrentFiles);
		if (persist) {
			td.updateToDb();
			DbHelper.getInstance().saveTorrentFiles(td.getId(), torrentFiles);
		}
		boolean changed = td.isProgressChanged(true, true);
		for (int i = 0; i < torrentFiles.length; i++) {
			// Compared, not asked: each file's own change mark belongs to the Torrent files section
			changed = torrentFiles[i].getProgress() != filesProgress[i] || changed;
		}
		if (changed) {
			notifyProgressUpdated();
		}
	}

	@Override
	protected void readFrequentProgress() {
		readTaskProgress(false);
	}

	@Override
	protected void readInfrequentProgress() {
		readTaskProgress(true);
	}

	@Override
	protected void readMediumFrequencyProgress() {
		readTaskProgress(false);
	}

	/** Runs on every tick while the task runs, so the name is stored even when no one reads progress */
	@Override
	public void readProgress() {
		readTorrentName();
		super.readProgress();
	}

	/** The file list, read once it is known */
	@Override
	protected void readTaskInfo() {
		readTorrentFiles();
	}

	private void readTaskProgress(boolean persist) {
		TorrentDownload td = getTorrentDownload();
		getTorrentDownloadTask().readProgress(td, true, true);
		if (persist) {
			td.updateToDb();
		}
		if (td.isProgressChanged(true, true)) {
			notifyProgressUpdated();
		}
	}

	/**
	 * Gives the item the torrent's files and stores them, once the task knows them. Returns
	 * whether the item has its files.
	 */
	private boolean readTorrentFiles() {
		TorrentDownloadItem item = getTorrentDownloadItem();
		if (item.getTorrentFiles() == null) {
			TorrentFileDownload[] torrentFiles = getTorrentDownloadTask().readTorrentFiles();
			if (torrentFiles == null) {
				return false;
			}
			DbHelper.getInstance().saveTorrentFiles(item.getItemId(), torrentFiles);
			item.setTorrentFiles(torrentFiles);
			notifyProgressUpdated();
		}
		return true;
	}

	/**
	 * Stores the torrent's name and the path of its data, once the task knows the name.
	 */
	private void readTorrentName() {
		String torrentName = getDownloadTask().readTaskFileName();
		TorrentDownload td = getTorrentDownload();
		if (!TextUtils.isEmpty(torrentName) && (!torrentName.equals(td.getTorrentFileName()) || !Utils.isValidDownloadItemPath(td.getLocalPath()))) {
			td.setTorrentFileName(torrentName);
			td.setLocalPath(new File(dir, torrentName).getAbsolutePath());
			td.updateToDb();
			notifyProgressUpdated();
		}
	}
}
