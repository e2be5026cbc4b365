/*
 * Turns the integer status code that a subclass stores into state checks and setters, each of
 * which compares against or writes a fixed code. checkReadyAndMarkQueued moves a ready item to
 * queued atomically. getDownloadSite strips the last path segment from the URL.
 */
package com.fenribex.download;

import android.net.Uri;

public abstract class DownloadItem
{
	public abstract int getDownloadStatus();

	public boolean isCancelled()
	{
		return getDownloadStatus() == 6;
	}

	public boolean isCompleted()
	{
		return getDownloadStatus() == 10;
	}

	public boolean isCreated()
	{
		return getDownloadStatus() == 2;
	}

	public boolean isFailed()
	{
		return getDownloadStatus() == 5;
	}

	public boolean isPaused()
	{
		return getDownloadStatus() == 4;
	}

	public boolean isQueued()
	{
		return getDownloadStatus() == 1;
	}

	public boolean isReady()
	{
		return getDownloadStatus() == 0;
	}

	public boolean isRunning()
	{
		return getDownloadStatus() == 3;
	}

	public void setCancelled()
	{
		setDownloadStatus(6);
	}

	public void setCompleted()
	{
		setDownloadStatus(10);
	}

	public void setPaused()
	{
		setDownloadStatus(4);
	}

	public void setQueued()
	{
		setDownloadStatus(1);
	}

	public void setReady()
	{
		setDownloadStatus(0);
	}

	public abstract void setDownloadStatus(int status);

	/**
	 * Synchronized on the item, so only one of two concurrent calls can see ready and return true.
	 */
	public synchronized boolean checkReadyAndMarkQueued()
	{
		boolean queued = false;
		if (isReady())
		{
			setQueued();
			queued = true;
		}

		return queued;
	}

	public abstract String getFileName();

	public abstract String getFileUrl();

	public abstract Long getItemId();

	public abstract DownloadType getType();

	public String getDownloadSite()
	{
		Uri uri = Uri.parse(getFileUrl());
		String fileName = uri.getLastPathSegment();
		if (fileName == null)
		{
			return uri.toString();
		}
		else
		{
			return uri.toString().replace(fileName, "");
		}
	}
}
