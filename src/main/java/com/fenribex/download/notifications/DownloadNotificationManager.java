/*
 * Keeps the downloads status notification in step with the download engine and reacts when items
 * finish. goForeground builds the first notification from a fresh DownloadsSnapshot and registers
 * a listener under this class's name. While the foreground flag is set, each progress, state or
 * list change re-posts notification id 1; state and list changes renew the shown time, progress
 * ticks do not. leaveForeground removes the listener under the same name and clears the flag. When
 * an item completes, it alerts the user if the "alerts" preference is on, then reports size,
 * source host and file extension to analytics.
 */
package com.fenribex.download.notifications;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.fenribex.R;
import com.fenribex.InstallSources;
import com.fenribex.MainApplication;
import com.fenribex.analytics.AnalyticsManager;
import com.fenribex.analytics.CustomTracker;
import com.fenribex.download.DownloadFacade;
import com.fenribex.download.DownloadFacade.DownloadListenerImpl;
import com.fenribex.download.DownloadItem;
import com.fenribex.download.DownloadType;
import com.fenribex.download.DownloadsSnapshot;
import com.fenribex.download.FileDownloadItem;
import com.fenribex.download.FileDownloadsController;
import com.fenribex.download.ProgressReadLevel;
import com.fenribex.download.TorrentDownloadItem;
import com.fenribex.download.TorrentDownloadsController;
import com.fenribex.download.core.FileDownload;
import com.fenribex.download.core.TorrentDownload;
import com.fenribex.util.FileUtils;
import com.fenribex.util.Logger;
import com.fenribex.util.Utils;
import com.fenribex.view.DownloadCompleteDialog;

import java.net.URI;
import java.net.URISyntaxException;

public class DownloadNotificationManager {
	/**
	 * Used for resources, preferences, posting notifications and showing the completion dialog.
	 */
	Context context;
	/**
	 * Set between goForeground and leaveForeground; while it is false, changes do not re-post the
	 * status notification.
	 */
	private boolean foreground;

	public DownloadNotificationManager(Context context) {
		this.context = context;
	}

	/**
	 * Reads a new snapshot on each call, so the notification always reflects the current totals;
	 * passing true makes it show the current time.
	 */
	private Notification buildNotification(boolean renewTimestamp) {
		DownloadsSnapshot snapshot = DownloadFacade.getDownloadsSnapshot();
		int downloadCount = snapshot.getActiveDownloads();
		DownloadType downloadType = snapshot.getTopDownloadType();
		long downloaded = snapshot.getDownloaded();
		long total = snapshot.getTotal();
		long speed = snapshot.getSpeed();
		// The snapshot's byte counts are turned into the percentage that the notification's 0–100
		// bar uses.
		int progress = Utils.getDownloadProgress(downloaded, total);
		ActionBarNotification builder = new ActionBarNotification(
				downloadCount, downloadType, downloaded, total, speed, progress);
		if (renewTimestamp) {
			builder.renewTimestamp();
		}
		return builder.build(context);
	}

	/**
	 * Buckets a byte count into the largest listed binary megabyte threshold it exceeds, checked
	 * from largest down. For example, 7 MB is 7340032 bytes: not over 10485760, but over 5242880,
	 * so it gives "> 5 mb". Exactly 1 MB, zero or a negative size gives "< 1 mb".
	 */
	private String getTotalSizeString(long totalSize) {
		final int[] SIZES = {1000, 500, 100, 50, 10, 5, 4, 3, 2, 1};
		for (int size : SIZES) {
			long thresholdSize = ((long) size) * 1024L * 1024L;
			if (totalSize > thresholdSize) {
				return "> " + size + " mb";
			}
		}
		return "< 1 mb";
	}

	/**
	 * Torrents carry no URL here, so for them only the size and the torrent event are reported.
	 * Any exception, such as a cast failing because the item does not match the type, reaches the
	 * catch in sendItemStateChanged.
	 */
	private void trackDownload(DownloadType downloadType, DownloadItem item) {
		Long totalSize = null;
		String fileUrl = null;
		switch (downloadType) {
			case FILE:
				FileDownload fileDownload = ((FileDownloadItem) item).getFileDownload();
				if (fileDownload != null) {
					totalSize = fileDownload.getTotalSize();
					fileUrl = fileDownload.getFileUrl();
				}
				break;
			case TORRENT:
				TorrentDownload torrentDownload = ((TorrentDownloadItem) item).getTorrentDownload();
				if (torrentDownload != null) {
					totalSize = torrentDownload.getTotalSize();
				}
				break;
		}
		String totalSizeString;
		if (totalSize == null) {
			totalSizeString = "downloaded file: no data";
		} else {
			totalSizeString = "downloaded file: " + getTotalSizeString(totalSize);
		}

		AnalyticsManager ga = new AnalyticsManager(context);
		ga.track("Downloaded file", "Downloaded files total", totalSizeString);

		if (downloadType == DownloadType.TORRENT) {
			// track Downloaded torrents
			ga.track("Downloaded file", "Downloaded torrents", "");
		}

		// Analyzed url
		if (fileUrl != null) {
			String host = null;
			// An unparsable URL leaves host null; source tracking is skipped but the extension is
			// still reported.
			try {
				URI uri = new URI(fileUrl);
				host = uri.getHost();
			} catch (URISyntaxException e) {}

			if (host != null) {
				boolean found = false;
				// Stops at the first source that is a dot-suffix of the host and reports it
				// without its last label. For example, host "dl.example.com" matches "example.com"
				// and reports "example". A host exactly equal to a source does not match, because
				// of the required leading dot.
				for (Object source : InstallSources.instance.getAll()) {
					String analyticSource = (String) source;
					if (host.endsWith("." + analyticSource)) {
						int index = analyticSource.lastIndexOf('.');
						ga.track("Downloaded file", analyticSource.substring(0, index), "");
						found = true;
						break;
					}
				}
				// Hosts matching no known source are counted as "Other", and the raw host is also
				// sent through CustomTracker.
				if (!found) {
					ga.track("Downloaded file", "Other", "");
					CustomTracker.trackDownloadHost(context, host);
				}
			}

			// Downloaded file:
			String fileExt = FileUtils.fileExt(fileUrl);
			String fileExtName;
			// Dropping the first character removes the leading dot, so ".zip" is reported as
			// "zip"; an empty result or a lone dot becomes "Other".
			if (fileExt.length() > 1) {
				fileExtName = fileExt.substring(1);
			} else {
				fileExtName = "Other";
			}
			CustomTracker.trackDownloadExt(context, fileExtName);
		}
	}

	/**
	 * Returns null and stays out of foreground mode when nothing is downloading, so callers must
	 * handle null. Otherwise it marks itself foreground and subscribes at task-progress level so
	 * later changes reach the send methods.
	 */
	public Notification goForeground() {
		if (DownloadFacade.getDownloadsSnapshot().getActiveDownloads() == 0) {
			return null;
		}
		Notification notification = buildNotification(true);
		foreground = true;
		// The listener id is the class name, the same key leaveForeground uses to remove it, so
		// the two must stay equal.
		DownloadListenerImpl listener = new DownloadListenerImpl(getClass().getName(),
				new ProgressReadLevel[]{ProgressReadLevel.TASK_PROGRESS});
		DownloadFacade.addDownloadListener(listener);
		return notification;
	}

	public void leaveForeground() {
		String listenerId = this.getClass().getName();
		DownloadFacade.removeDownloadListener(listenerId);
		foreground = false;
	}

	/**
	 * Progress ticks keep the existing timestamp so the notification's time label does not change
	 * on every update.
	 */
	public void sendItemProgressUpdated(DownloadType downloadType, DownloadItem item) {
		if (foreground) {
			Utils.showNotification(context, 1, buildNotification(false));
		}
	}

	/**
	 * The notification is refreshed only in foreground mode, but completion handling below runs in
	 * every case.
	 */
	public void sendItemStateChanged(DownloadType downloadType, final DownloadItem item) {
		if (foreground) {
			Utils.showNotification(context, 1, buildNotification(true));
		}

		if (item.isCompleted()) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// Completion alerts are off unless the user has turned the "alerts" preference on.
			if (prefs.getBoolean("alerts", false)) {
				if (MainApplication.isActivityVisible()) {
					final Message msg = new Message();

					// The dialog must be created on the UI thread, so a handler on the main looper
					// shows it. It does nothing if a file or torrent download dialog is already on
					// screen, avoiding stacked dialogs.
					final Handler mHandler = new Handler(Looper.getMainLooper(),
							new Handler.Callback() {
						public boolean handleMessage(Message msg) {
							if (FileDownloadsController.getInstance().isAnyFileDownloadDialogOnScreen())
								return true;
							if (TorrentDownloadsController.getInstance().isAnyTorrentDownloadDialogOnScreen())
								return true;

							DownloadCompleteDialog dialog = new DownloadCompleteDialog();
							dialog.setItem(item);
							dialog.show(context);
							return true;
						}
					});

					// The message is sent from a new thread, and the handler delivers it on the
					// main thread.
					new Thread() {
						public void run() {
							msg.arg1 = 1;
							mHandler.sendMessage(msg);
						}
					}.start();

				} else {
					// When no activity is visible, a system notification named after the file is
					// shown instead of the dialog.
					String fileName = Utils.obtainFileName(item, true, true);
					String text = context.getResources().getString(R.string.msg_download_complete_text);
					Utils.showNotification(context, fileName, text);
				}
			}

			// Analytics failures are only logged, so they never interrupt the caller's handling of
			// the state change.
			try {
				trackDownload(downloadType, item);
			} catch (Exception e) {
				Logger.e("mg", "", e);
			}
		}
	}

	public void sendItemsListChanged(DownloadType downloadType) {
		if (foreground) {
			// List changes renew the timestamp, just like state changes.
			Utils.showNotification(context, 1, buildNotification(true));
		}
	}
}
