/*
 * Builds the ongoing status-bar notification that sums up all active downloads. The constructor
 * takes one set of figures: count, leading type, bytes done and total, speed and percent. build
 * turns them into a title, text, progress bar and a tap action that opens the downloads screen for
 * that type. The shown time comes from a timestamp shared by every instance. It is set on the
 * first build or by renewTimestamp, so a new instance keeps the earlier time unless renewed.
 */
package com.fenribex.download.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;

import com.fenribex.R;
import com.fenribex.SplashScreenActivity;
import com.fenribex.download.DownloadType;
import com.fenribex.util.Utils;

import java.util.Calendar;

class ActionBarNotification {
	private int progress;
	/**
	 * Static, so every instance shows the same time; zero means it has not been set yet.
	 */
	private static long timestamp;

	private int downloadCount;
	private DownloadType downloadType;
	private long downloaded;
	private long total;
	private long speed;
	
	public ActionBarNotification(int downloadCount, DownloadType downloadType,
			long downloaded, long total, long speed, int progress) {
		this.downloadCount = downloadCount;
		this.downloadType = downloadType;
		this.downloaded = downloaded;
		this.total = total;
		this.speed = speed;
		this.progress = progress;
	}
	
	public Notification build(Context context) {
		Intent downloadNotificationIntent = new Intent(context, SplashScreenActivity.class);
		// A switch on a null enum would throw, so a null type leaves the intent without an action
		// and it only opens the splash screen.
		if (downloadType != null) {
			switch (downloadType) {
				case FILE:
					downloadNotificationIntent.setAction("fenribex.intent.action.OPEN_FILE_DOWNLOADS");
					break;
				case TORRENT:
					downloadNotificationIntent.setAction("fenribex.intent.action.OPEN_TORRENT_DOWNLOADS");
					break;
			}
		}
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and replaces
		// its extras instead of creating a second one.
		PendingIntent launchDownloadsIntent = PendingIntent.getActivity(context, 0, downloadNotificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Resources res = context.getResources();
		// A total of zero or less means the size is unknown, which makes the bar indeterminate and
		// drops the total from the text.
		boolean indefinite = total <= 0;
		String sizeText = Utils.formatProgress(context, downloaded, progress, indefinite);
		String speedText = Utils.formatSpeed(speed);
		String notificationTitle = res.getString(R.string.msg_download_notification_title, downloadCount);
		String notificationText;
		// With an unknown size and nothing received yet there is no figure to show, so the text is
		// left empty.
		if (indefinite) {
			if (downloaded > 0)
				notificationText = res.getString(R.string.msg_download_notification_text, sizeText, speedText);
			else
				notificationText = "";
		} else {
			notificationText = res.getString(R.string.msg_download_notification_text_of,
					sizeText, Utils.formatSize(context, total), speedText);
		}

		// Only the first build sets the time; later builds keep it unless renewTimestamp is
		// called.
		if (timestamp == 0) {
			renewTimestamp();
		}

		// Ongoing stops the user from swiping it away, and the fixed timestamp keeps the shown
		// time from jumping on every rebuild.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(notificationTitle)
				.setContentText(notificationText)
				.setContentIntent(launchDownloadsIntent)
				.setOngoing(true)
				.setAutoCancel(true)
				.setWhen(timestamp);
		// The bar appears only with at least one active download; its maximum is 100, so progress
		// is read as a percentage.
		if (downloadCount > 0)
			builder.setProgress(100, progress, indefinite);

		return builder.build();
	}

	public void renewTimestamp() {
		timestamp = Calendar.getInstance().getTimeInMillis();
	}
}
