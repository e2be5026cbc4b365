/*
 * Holds the live state of one file download on top of its stored entity, adding speed and thread
 * counts as plain fields. Status is an integer code; each is/set pair tests or writes one code,
 * and every status setter writes the entity to the database at once. A previous instance, created
 * on first use, keeps the values from the last poll. copy must therefore run before new values are
 * read for isProgressChanged to report what changed.
 */
package com.fenribex.download.core;

import com.fenribex.dao.FileDownloadEntity;
import com.fenribex.db.DbHelper;
import com.fenribex.util.Utils;

public class FileDownload extends FileDownloadEntity implements DownloadProgress {

	/**
	 * Snapshot of the previous poll; because it is created on first use, its values start at the
	 * defaults of a new FileDownload.
	 */
	private FileDownload previous;
	private long speed;
	private long threads;

	public FileDownload getPrevious() {
		if (previous == null) {
			previous = new FileDownload();
		}
		return previous;
	}
	
	/**
	 * Bytes and total size are always copied, while speed and threads are copied only when asked,
	 * matching the flags isProgressChanged takes.
	 */
	public synchronized void copy(boolean speed, boolean threads) {
		getPrevious().setBytesDownloaded(getBytesDownloaded());
		getPrevious().setTotalSize(getTotalSize());
		if (speed) {
			getPrevious().setSpeed(getSpeed());
		}
		if (threads) {
			getPrevious().setThreads(getThreads());
		}
	}
	
	public int getProgress() {
		return Utils.getDownloadProgress(getBytesDownloaded(), getTotalSize());
	}

	@Override
	public long getSpeed() {
		return speed;
	}
	
	public long getThreads() {
		return threads;
	}

	/**
	 * Status codes: 0 ready, 1 queued, 2 created, 3 running, 4 paused, 5 failed, 6 cancelled, 10
	 * completed.
	 */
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

	public boolean isProgressChanged(boolean speed, boolean threads) {
		FileDownload previousStatistics = getPrevious();
		// Progress is compared as the value Utils.getDownloadProgress derives from bytes and
		// total, not as raw bytes, so a byte change that leaves that value equal is not reported.
		boolean changed = previousStatistics.getProgress() != getProgress();
		if (speed) {
			changed = changed || (previousStatistics.getSpeed() != getSpeed());
		}
		if (threads) {
			changed = changed || (previousStatistics.getThreads() != getThreads());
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
	
	public void setCancelled() {
		// Each status setter passes the whole object to DbHelper right after changing the code.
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

	@Override
	public void setSpeed(long speed) {
		this.speed = speed;
	}

	public void setThreads(long threads) {
		this.threads = threads;
	}

	@Override
	public String toString() {
		return "FileDownload [threads=" + threads + ", completed=" + getBytesDownloaded() + ", total=" + getTotalSize() + ", "
				+ "speed=" + getSpeed() + "]";
	}

	public void updateToDb() {
		DbHelper.getInstance().updateFileDownload(this);
	}

}
