/*
 * Gives the app static entry points for downloads. Most calls pass straight to the
 * DownloadManager.instance singleton; listing calls read stored file and torrent downloads through
 * DbHelper, and the pause, cancel and remove actions open a confirmation dialog instead of acting
 * at once. Files always come before torrents wherever both kinds are gathered or loaded.
 */
package com.fenribex.download;

import android.support.v4.util.LongSparseArray;

import com.fenribex.R;
import com.fenribex.MainActivity;
import com.fenribex.db.DbHelper;
import com.fenribex.download.core.FileDownload;
import com.fenribex.download.core.TorrentDownload;
import com.fenribex.download.notifications.DownloadNotificationManager;
import com.fenribex.util.Logger;
import com.fenribex.util.Utils;
import com.fenribex.view.dialogs.CancelDownloadDialog;
import com.fenribex.view.dialogs.PauseAllDownloadsDialog;
import com.fenribex.view.dialogs.PauseDownloadsDialog;
import com.fenribex.view.dialogs.RemoveDownloadDialog;

import java.util.ArrayList;
import java.util.List;

public class DownloadFacade
{
	public static void addDownloadListener(DownloadListener downloadListener)
	{
		DownloadManager.instance.addDownloadListener(downloadListener);
	}

	public static boolean delete(Object downloadObject)
	{
		return DownloadManager.instance.delete(downloadObject);
	}

	public static List getAllFinishedDownloads()
	{
        // A raw list holding FileDownload and TorrentDownload objects side by side, with files
        // first.
        List downloads = new ArrayList();

		List<FileDownload> fdlist = DbHelper.getInstance().getAllFileDownloads(true, true);
		for (FileDownload fileDownload : fdlist)
		{
			downloads.add(fileDownload);
		}

		List<TorrentDownload> tdlist = DbHelper.getInstance().getAllTorrentDownloads(true, true);
		for (TorrentDownload torrentDownload : tdlist)
		{
			downloads.add(torrentDownload);
		}
		return downloads;
	}

	public static DownloadNotificationManager getDownloadNotificationManager()
	{
		return DownloadManager.instance.getDownloadNotificationManager();
	}

	public static DownloadsSnapshot getDownloadsSnapshot()
	{
		return DownloadManager.instance.getSnapshot();
	}

	public static LongSparseArray getFilesArray()
	{
		return DownloadManager.instance.getFilesArray();
	}

	public static LongSparseArray getTorrentsArray()
	{
		return DownloadManager.instance.getTorrentsArray();
	}

	public static void loadAllExistingDownloads()
	{
		// The two false flags select which stored rows are loaded; each row is added to the
		// manager.
		List<FileDownload> fdlist = DbHelper.getInstance().getAllFileDownloads(false, false);
		for (FileDownload fileDownload : fdlist)
		{
			DownloadManager.instance.add(fileDownload);
		}

		List<TorrentDownload> tdlist = DbHelper.getInstance().getAllTorrentDownloads(false, false);
		for (TorrentDownload torrentDownload : tdlist)
		{
			DownloadManager.instance.add(torrentDownload);
		}
	}

	public static void pause(DownloadItem item)
	{
		DownloadManager.instance.pause(item);
	}

	public static void pauseAll(MainActivity mainActivity)
	{
		// Only shows the dialog; pausing happens from there.
		PauseAllDownloadsDialog.newInstance().showDialog(mainActivity);
	}

	public static void pauseAll(MainActivity mainActivity, DownloadType type)
	{
		// Empty unless the type matches one of the two cases.
		String msg = "";
		String subMsg = "";
		String confPause = mainActivity.getResources().getString(R.string.conf_pause_title);
		switch (type)
		{
		case FILE:
			subMsg = mainActivity.getResources().getString(R.string.conf_pause_all_file_downloads);
			msg = mainActivity.getResources().getString(R.string.msg_all_file_downloads_paused);
			break;
		case TORRENT:
			subMsg = mainActivity.getResources().getString(R.string.conf_pause_all_torrent_downloads);
			msg = mainActivity.getResources().getString(R.string.msg_all_torrent_downloads_paused);
			break;
		}
		// The dialog receives the type, title, confirmation text and a message, all resolved from
		// resources here.
		PauseDownloadsDialog.newInstance(type, confPause, subMsg, msg).showDialog(mainActivity);
	}

	public static void queueFile(String fileURL, String mimeType, long totalSize, String userName, String password, String fileName)
	{
		DownloadManager.instance.queueFile(fileURL, mimeType, totalSize, userName, password, fileName);
	}

	public static void queueTorrent(String torrentUrl, long size, String localPath)
	{
		DownloadManager.instance.queueTorrent(torrentUrl, size, localPath);
	}

	public static void queueTorrent(String magnetUri, String localPath)
	{
		DownloadManager.instance.queueTorrent(magnetUri, localPath);
	}

	public static void remove(MainActivity mainActivity, DownloadItem item)
	{
		// Opens the remove dialog without cancelling.
		cancelAndRemoveDownloadItem(mainActivity, item, false);
	}

	/**
	 * Se muestra el dialog de confirmación para cancelar y borrar el
	 * download.
	 */
	public static void cancelAndRemove(MainActivity activity, DownloadItem downloadItem)
	{
		// A null item is only logged.
		if (downloadItem != null)
		{
			cancelAndRemoveDownloadItem(activity, downloadItem, true);
		}
		else
		{
			Logger.i("mg", "Trying to remove non existing item");
		}
	}

	/**
	 * @param cancel
	 *            - false: Borra solo el download - true: Cancela y borra el
	 *            download
	 */
	private static void cancelAndRemoveDownloadItem(MainActivity mainActivity, DownloadItem downloadItem, boolean cancel)
	{
		// The dialog gets type, id and display name instead of the item.
		String filename = Utils.obtainFileName(downloadItem, true, true);
		if (cancel)
		{
			CancelDownloadDialog.newInstance(downloadItem.getType(), downloadItem.getItemId(), filename).showDialog(mainActivity);
		}
		else
		{
			RemoveDownloadDialog.newInstance(downloadItem.getType(), downloadItem.getItemId(), filename).showDialog(mainActivity);
		}
	}

	public static void removeDownloadListener(String tag)
	{
		DownloadManager.instance.removeDownloadListener(tag);
	}

	public static void requeueDownload(Object downloadObject)
	{
		// Dispatch is on the runtime class; any other object is ignored.
		if (downloadObject instanceof FileDownload)
		{
			FileDownload fileDownload = (FileDownload) downloadObject;
			DownloadManager.instance.requeueFile(fileDownload);
		}
		if (downloadObject instanceof TorrentDownload)
		{
			TorrentDownload torrentDownload = (TorrentDownload) downloadObject;
			DownloadManager.instance.requeueTorrent(torrentDownload);
		}
	}

	public static void resume(DownloadItem item)
	{
		DownloadManager.instance.resume(item);
	}

	public static void runThreads()
	{
		// Starts the manager's work; this facade does nothing else here.
		DownloadManager.instance.start();
	}

	public static void setDownloadNotificationManager(DownloadNotificationManager notificationManager)
	{
		DownloadManager.instance.setDownloadNotificationManager(notificationManager);
	}

	/**
	 * Listener with empty callbacks; subclasses override only the events they need.
	 */
	public static class DownloadListenerImpl implements DownloadListener
	{
		private final String id;
		/**
		 * Null when the single-argument constructor was used.
		 */
		private final ProgressReadLevel[] progressReadLevels;

		public DownloadListenerImpl(String id)
		{
			this(id, null);
		}

		public DownloadListenerImpl(String id, ProgressReadLevel[] progressReadLevels)
		{
			this.id = id;
			this.progressReadLevels = progressReadLevels;
		}

		@Override
		public String getId()
		{
			return id;
		}

		@Override
		public ProgressReadLevel[] getProgressReadLevels()
		{
			return progressReadLevels;
		}

		@Override
		public void onItemProgressUpdated(DownloadType type, DownloadItem item)
		{
		}

		@Override
		public void onItemStateChanged(DownloadType type, DownloadItem item)
		{
		}

		@Override
		public void onListChanged(DownloadType type)
		{
		}
	}
}
