package com.fenribex.download;

import com.fenribex.download.core.DownloadProgress;
import com.fenribex.jni.IntRef;
import com.fenribex.jni.Wrapper;

/**
 * One download on the download engine (com.fenribex.jni). The engine task is made by the first
 * create(). Every call returns at once: the engine's own threads move the data, and
 * readTaskState() tells how far they got. Reads that fail return a negative value (see isError).
 */
public abstract class DownloadTask {
	/** Id of the download */
	protected final String id;
	/** What is downloaded: a URL, a .torrent file path or a magnet link */
	protected final String name;
	/** Folder the download is stored in */
	protected final String path;
	/** Name the downloaded file gets, or null to take it from the source */
	protected final String fileName;

	private Wrapper engineTask;
	private int maxThreads;

	public DownloadTask(String id, String name, String path, String fileName) {
		this.id = id;
		this.name = name;
		this.path = path;
		this.fileName = fileName;
	}

	/**
	 * Makes the engine task once; a second call on a made task keeps it, so the transfer can
	 * continue.
	 */
	public void create() {
		if (engineTask == null) {
			engineTask = newEngineTask();
			engineTask.setMaxThreads(maxThreads);
		}
		engineTask.create();
	}

	public abstract DownloadType getType();

	protected boolean isError(long result) {
		return result < 0;
	}

	/**
	 * The engine task of a torrent, from the .torrent file or magnet link; other kinds of task
	 * override this.
	 */
	protected Wrapper newEngineTask() {
		return Wrapper.newTorrentTask(name, path);
	}

	public void pause() {
		engineTask.pause();
	}

	/** Open connections of the transfer */
	protected long readTaskConnections() {
		long[] progress = new long[4];
		engineTask.readTaskProgress(progress);
		return progress[3];
	}

	/** Null until the engine knows the name */
	public String readTaskFileName() {
		return engineTask.readTaskFileName();
	}

	protected long readTaskInfoItemsCount(long snapshot) {
		return engineTask.readTaskInfoItemsCount(snapshot);
	}

	protected long readTaskInfoSnapshot() {
		return engineTask.readTaskInfoSnapshot();
	}

	/**
	 * Sets the bytes downloaded and, once the engine knows it, the total size; the speed only when
	 * asked for.
	 */
	public void readTaskProgress(DownloadProgress downloadProgress, boolean speed) {
		long[] progress = new long[4];
		engineTask.readTaskProgress(progress);
		downloadProgress.setBytesDownloaded(progress[0]);
		if (progress[1] >= 0) {
			downloadProgress.setTotalSize(progress[1]);
		}
		if (speed) {
			downloadProgress.setSpeed(progress[2]);
		}
	}

	/** One of the Wrapper.DLNTASKSTATE* values */
	public long readTaskState() {
		return engineTask.readTaskState();
	}

	protected long readTorrentFilesNames(long snapshot, byte[] buffer, IntRef stride) {
		return engineTask.readTorrentFilesNames(snapshot, buffer, stride);
	}

	protected long readTorrentFilesProgress(long snapshot, long[] progress) {
		return engineTask.readTorrentFilesProgress(snapshot, progress);
	}

	protected long readTorrentFilesSizes(long snapshot, long[] sizes) {
		return engineTask.readTorrentFilesSizes(snapshot, sizes);
	}

	protected long readTorrentSeedsPeers(long[] seedsPeers) {
		return engineTask.readTorrentSeedsPeers(seedsPeers);
	}

	public void resume() {
		engineTask.resume();
	}

	/** 0 lets the engine choose */
	public void setMaxThreads(int maxThreads) {
		this.maxThreads = maxThreads;
	}

	public void start() {
		engineTask.start();
	}

	public void stop() {
		engineTask.stop();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [id=" + id + ", name=" + name + ", path=" + path + ", fileName=" + fileName + "]";
	}
}
