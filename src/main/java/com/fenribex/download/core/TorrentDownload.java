/*
 * Tracks one stored torrent download, adding the live speed, seed and peer counts to the stored
 * entity data. Status is an int code: each isX method tests it, and each setX method sets it and
 * at once writes the whole object through DbHelper. A lazily created previous object holds a
 * snapshot taken by copy. isProgressChanged compares the current values with that snapshot, so
 * callers check for a change first and then call copy with the same flags to make the current
 * values the new baseline.
 */
package com.fenribex.download.core;

import com.fenribex.dao.TorrentDownloadEntity;
import com.fenribex.db.DbHelper;
import com.fenribex.util.Utils;

public class TorrentDownload extends TorrentDownloadEntity implements DownloadProgress {

	/**
	 * Baseline for isProgressChanged. It is created empty on first use and filled only by copy.
	 */
	private TorrentDownload previous;
	private long speed;
	private long seeds;
	private long peers;

	public TorrentDownload getPrevious() {
		if (previous == null) {
			previous = new TorrentDownload();
		}
		return previous;
	}

	/**
	 * Speed is copied only when its flag is set. For torrents the threads flag stands for the
	 * seeds and peers, which are shown in the threads field.
	 */
	public synchronized void copy(boolean speed, boolean threads) {
		// Bytes and total are copied on every call, so the progress comparison always uses the
		// last copy.
		getPrevious().setBytesDownloaded(getBytesDownloaded());
		getPrevious().setTotalSize(getTotalSize());
		if (speed) {
			getPrevious().setSpeed(getSpeed());
		}
		if (threads) {
			getPrevious().setSeeds(getSeeds());
			getPrevious().setPeers(peers);
		}
	}

	public int getProgress() {
		return Utils.getDownloadProgress(getBytesDownloaded(), getTotalSize());
	}

	public long getSeeds() {
		return seeds;
	}

	@Override
	public long getSpeed() {
		return speed;
	}

	public boolean isCancelled() {
		return getStatus() == 6;
	}

	public boolean isCompleted() {
		return getStatus() == 10;
	}

	public boolean isCreated() {
		return getStatus() == 2;
	}

	public boolean isFailed() {
		return getStatus() == 5;
	}

	public boolean isPaused() {
		return getStatus() == 4;
	}

	/**
	 * Compares the int from getProgress, not raw bytes, like FileDownload.isProgressChanged.
	 */
	public boolean isProgressChanged(boolean speed, boolean threads) {
		TorrentDownload previousStatistics = getPrevious();
		// A fresh snapshot has zero speed, seeds and peers, so before the first copy any nonzero
		// value counts as changed.
		boolean changed = previousStatistics.getProgress() != getProgress();
		if (speed) {
			changed = changed || (previousStatistics.getSpeed() != getSpeed());
		}
		if (threads) {
			changed = changed || (previousStatistics.getSeeds() != getSeeds()) || (previousStatistics.peers != peers);
		}
		return changed;
	}

	public boolean isQueued() {
		return getStatus() == 1;
	}

	public boolean isReady() {
		return getStatus() == 0;
	}

	public boolean isRunning() {
		return getStatus() == 3;
	}

	/**
	 * Every status setter writes to the database on each call, even when the status is already the
	 * same.
	 */
	public void setCancelled() {
		setStatus(6);
		updateToDb();
	}

	public void setCompleted() {
		setStatus(10);
		updateToDb();
	}

	public void setCreated() {
		setStatus(2);
		updateToDb();
	}

	public void setFailed() {
		setStatus(5);
		updateToDb();
	}

	public void setPaused() {
		setStatus(4);
		updateToDb();
	}

	public void setPeers(long peers) {
		this.peers = peers;
	}

	public void setQueued() {
		setStatus(1);
		updateToDb();
	}

	public void setReady() {
		setStatus(0);
		updateToDb();
	}

	public void setRunning() {
		setStatus(3);
		updateToDb();
	}

	public void setSeeds(long seeds) {
		this.seeds = seeds;
	}

	@Override
	public void setSpeed(long speed) {
		this.speed = speed;
	}

	@Override
	public String toString() {
		return "TorrentDownload [seeds=" + seeds + ", peers=" + peers + ", completed=" + getBytesDownloaded() + ", total=" + getTotalSize()
				+ ", speed=" + getSpeed() + "]";
	}

	public void updateToDb() {
		DbHelper.getInstance().updateTorrentDownload(this);
	}

}
