/*
 * Static helpers for the download screens: null and boolean defaults, text for size, speed and
 * progress, URL parsing, and finding a download's local file. FileDownload and TorrentDownload
 * objects are wrapped in FileDownloadItem or TorrentDownloadItem and passed to the private
 * getLocalFile overloads. Those use an absolute local path as is, or else a name under Storage's
 * base downloads directory. fileExists, getFileLocation, openFile and openFileLocation all build
 * on that result. The rest show toasts and notifications, sleep, or start threads.
 */
package com.fenribex.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.fenribex.R;
import com.fenribex.SplashScreenActivity;
import com.fenribex.common.view.sections.TopAppSectionsSupport;
import com.fenribex.download.DownloadItem;
import com.fenribex.download.FileDownloadItem;
import com.fenribex.download.TorrentDownloadItem;
import com.fenribex.download.core.FileDownload;
import com.fenribex.download.core.TorrentDownload;
import com.fenribex.ratings.RateAppEventListener;
import com.fenribex.storage.Storage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Generic system utils
 */
public class Utils {

	/**
	 * A null Boolean is read as false.
	 */
	public static boolean booleanValue(Boolean aValue) {
		return aValue == null ? false : aValue;
	}

	/**
	 * Returns true at the first substring found; with no compare strings it returns false. aString
	 * must not be null.
	 */
	public static boolean containsAny(String aString, String... aCompare) {
		for (String sub : aCompare) {
			if (aString.contains(sub)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Pads with null entries until size is reached; a list already at or over size is left
	 * unchanged.
	 */
	public static void ensureSize(ArrayList list, int size) {
		// Prevent excessive copying while we're adding
		list.ensureCapacity(size);
		while (list.size() < size) {
			list.add(null);
		}
	}

	/**
	 * Objects of any other type leave localFile null, so the result is false.
	 */
	public static boolean fileExists(Object item) {
		File localFile = null;
		if (item instanceof FileDownload) {
			localFile = getLocalFile(new FileDownloadItem((FileDownload) item));
		}
		if (item instanceof TorrentDownload) {
			localFile = getLocalFile(new TorrentDownloadItem((TorrentDownload) item));
		}
		return localFile != null && localFile.exists();
	}

	public static String formatProgress(int aProgress) {
		return String.format("%s%% done", aProgress);
	}

	/**
	 * When aEtaKnown is true the text gives the bytes so far, or is empty if none; otherwise it
	 * gives the percentage.
	 */
	public static String formatProgress(Context aContext, long aProgressSize, int progressPercent,
			boolean aEtaKnown) {
		if (aEtaKnown) {
			if (aProgressSize > 0) {
				return String.format("%s so far", Formatter.formatFileSize(aContext, aProgressSize));
			}
			return "";
		}
		return String.format("%s%% done", progressPercent);
	}

	/**
	 * A negative size stands for an unknown size.
	 */
	public static String formatSize(Context aContext, long aSize) {
		if (aSize < 0) {
			return "Unknown";
		} else {
			return Formatter.formatFileSize(aContext, aSize);
		}
	}

	/**
	 * Bytes are turned into bits by a left shift of three, then a 1024-based unit is picked from
	 * the highest set bit. Example: 2000 bytes per second is 16000 bits, whose highest bit is 13,
	 * so exp is 1 and 16000 / 1024 = 15.6 prints as "16 Kbs".
	 */
	public static String formatSpeed(long bytesPerSecond) {
		long bitsPerSecond = bytesPerSecond << 3;
		if (bitsPerSecond < 1024) {
			return bitsPerSecond + " bs";
		}
		// exp indexes " KMGTPE"; index 0 is never reached here because values under 1024 returned
		// earlier.
		int exp = (63 - Long.numberOfLeadingZeros(bitsPerSecond)) / 10;
		return String.format(Locale.getDefault(), "%.0f %sbs", (double) bitsPerSecond
				/ (1L << (exp * 10)), " KMGTPE".charAt(exp));
	}

	/**
	 * Positive when date2 is later; TimeUnit.convert truncates, so 90 seconds in minutes gives 1.
	 */
	public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
		long diffInMillies = date2.getTime() - date1.getTime();
		return timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);
	}

	public static String getDomainFromUrl(String url) {
		return getDomainFromUrl(url, false);
	}

	/**
	 * Returns the host, optionally prefixed by the scheme and "://"; a null url gives empty text.
	 * When the URI parser rejects the string, URLUtil.guessUrl rewrites it and that guess's host
	 * is returned, or empty text if it is rejected too.
	 */
	public static String getDomainFromUrl(String url, boolean addScheme) {
		if (url != null) {
			try {
				URI uri = new URI(url);
				if (addScheme) {
					return uri.getScheme() + "://" + uri.getHost();
				} else {
					return uri.getHost();
				}
			} catch (URISyntaxException e) {
				Logger.e("mg", e.getMessage(), e);
				try {
					String correctedUri = URLUtil.guessUrl(url);
					return new URI(correctedUri).getHost();
				} catch (URISyntaxException e1) {
					Logger.e("mg", e.getMessage(), e);
					return "";
				}
			}
		} else {
			return "";
		}
	}

	/**
	 * Rounds to the nearest percent and caps at 100; null inputs or a size of zero or less give 0.
	 * Example: 333 of 1000 gives round(33.3) = 33.
	 */
	public static int getDownloadProgress(Long aDownLoadedOrReceived, Long aFileSize) {
		if (aDownLoadedOrReceived == null || aFileSize == null) {
			return 0;
		}
		if (aFileSize <= 0)
			return 0;
		int newProgress = (int) Math.round((double) aDownLoadedOrReceived * 100 / aFileSize);
		if (newProgress > 100)
			return 100;
		return newProgress;
	}

	/**
	 * Splits a colon-separated variable such as a path list; an unset variable gives an empty
	 * list. The list from Arrays.asList has a fixed size.
	 */
	public static List getEnvVar(final String var) {
		final String valString = System.getenv(var);
		if (valString == null) {
			return new ArrayList();
		} else {
			return Arrays.asList(valString.split(":"));
		}
	}

	/**
	 * Returns the parent directory path without a trailing separator, or "Removed" when no file
	 * can be resolved or it no longer exists.
	 */
	public static Object getFileLocation(DownloadItem aSelectedDownload) {
		File localFile = null;
		switch (aSelectedDownload.getType()) {
			case FILE:
				localFile = getLocalFile((FileDownloadItem) aSelectedDownload);
				break;
			case TORRENT:
				localFile = getLocalFile((TorrentDownloadItem) aSelectedDownload);
				break;
		}
		if (localFile == null || !localFile.exists()) {
			return "Removed";
		}
		return removeTrailingSeparator(nullTo(localFile.getParent(), ""));
	}

	/**
	 * A path starting with the separator is used as is; otherwise the file name is placed under
	 * the base downloads directory. Null when neither is available.
	 */
	private static File getLocalFile(FileDownloadItem downloadItem) {
		if (downloadItem != null) {
			if (isValidDownloadItemPath(downloadItem.getLocalPath())) {
				return new File(downloadItem.getLocalPath());
			} else if (!TextUtils.isEmpty(downloadItem.getFileName())) {
				File downloadDir = Storage.INSTANCE.getBaseDownloadsDir();
				if (downloadDir != null) {
					return new File(downloadDir, downloadItem.getFileName());
				}
			}
		}
		return null;
	}

	/**
	 * For torrents the local path serves both as the absolute path and, when relative, as the name
	 * under the base downloads directory.
	 */
	private static File getLocalFile(TorrentDownloadItem downloadItem) {
		if (downloadItem != null) {
			if (isValidDownloadItemPath(downloadItem.getLocalPath())) {
				return new File(downloadItem.getLocalPath());
			} else if (!TextUtils.isEmpty(downloadItem.getLocalPath())) {
				File downloadDir = Storage.INSTANCE.getBaseDownloadsDir();
				if (downloadDir != null) {
					return new File(downloadDir, downloadItem.getLocalPath());
				}
			}
		}
		return null;
	}

	/**
	 * Uses the same guessUrl fallback as getDomainFromUrl but returns the path part.
	 */
	public static String getPathFromUrl(String url) {
		if (url != null) {
			try {
				return new URI(url).getPath();
			} catch (URISyntaxException e) {
				Logger.e("mg", e.getMessage(), e);
				try {
					String correctedUri = URLUtil.guessUrl(url);
					return new URI(correctedUri).getPath();
				} catch (URISyntaxException e1) {
					Logger.e("mg", e.getMessage(), e);
					return "";
				}
			}
		} else {
			return "";
		}
	}

	/**
	 * Splits on '&' and then '='; a key with no '=' gives "", a missing key gives null. The value
	 * is returned raw, and only the text up to the next '=', so "a=b=c" yields "b".
	 */
	public static String getRawParamFromPairs(String aUrl, String aName) {
		String[] pairs = aUrl.split("&");
		for (String pair : pairs) {
			String[] keyValue = pair.split("=");
			if (aName.equals(keyValue[0])) {
				return keyValue.length > 1 ? keyValue[1] : "";
			}
		}
		return null;
	}

	/**
	 * Decodes the bytes as UTF-8 and trims surrounding whitespace; the result stays null only if
	 * the encoding is rejected.
	 */
	public static String getStringFromBytesBuffer(byte[] aArray, int aOffset, int aLength) {
		String output = null;
		try {
			output = (new String(aArray, aOffset, aLength, "UTF8")).trim();
		} catch (UnsupportedEncodingException e) {
			Logger.e("mg", e.getMessage(), e);
		}
		return output;
	}

	/**
	 * Requires an absolute path ending with the separator: "/sdcard/Download/" passes,
	 * "/sdcard/Download" fails.
	 */
	public static boolean isValidDownloadDir(String aDownloadDir) {
		return !TextUtils.isEmpty(aDownloadDir) && aDownloadDir.startsWith(File.separator) && aDownloadDir.endsWith(File.separator);
	}

	/**
	 * Only absolute paths count; other values make getLocalFile fall back to the downloads
	 * directory.
	 */
	public static boolean isValidDownloadItemPath(String aPath) {
		return !TextUtils.isEmpty(aPath) && aPath.startsWith(File.separator);
	}

	public static CharSequence nullTo(CharSequence aValue, String aDefault) {
		return aValue == null ? aDefault : aValue;
	}

	public static String nullTo(String aValue, String aDefault) {
		return aValue == null ? aDefault : aValue;
	}

	public static long nullTo0(Long aValue) {
		return aValue == null ? 0 : aValue;
	}

	/**
	 * A null item gives "" when forceNonNullValue is set, otherwise null.
	 */
	public static String obtainFileName(DownloadItem aSelectedDownload, boolean forceNonNullValue, boolean cropForTitle) {
		if (aSelectedDownload == null) {
			return forceNonNullValue ? "" : null;
		}
		String fileName = aSelectedDownload.getFileName();
		return obtainFileName(fileName, aSelectedDownload.getFileUrl(), forceNonNullValue, cropForTitle);
	}

	/**
	 * With no stored name, URLUtil.guessFileName derives one from the URL; cropForTitle then
	 * shortens it through trimFileName.
	 */
	public static String obtainFileName(String fileName, String fileUrl, boolean forceNonNullValue,
			boolean cropForTitle) {
		if (fileName == null) {
			fileName = URLUtil.guessFileName(fileUrl, null, null);
		}
		if (fileName == null) {
			return forceNonNullValue ? "" : null;
		}
		if (cropForTitle) {
			fileName = trimFileName(fileName);
		}
		return fileName;
	}

	/**
	 * Does nothing when the adapter is null. Files and single-file torrents are opened through
	 * SystemUtils, torrent folders in the app's file list section, and the rating listener is told
	 * only when opening succeeds. A missing file shows a toast.
	 */
	public static void openFile(Context context, TopAppSectionsSupport sectionsSupportAdapter, DownloadItem selectedDownload) {
		if (sectionsSupportAdapter == null) {
			return;
		}
		File localFile = null;
		switch (selectedDownload.getType()) {
			case FILE:
				localFile = getLocalFile((FileDownloadItem) selectedDownload);
				if (localFile != null && localFile.exists()) {
					if (SystemUtils.openFile(context, localFile)) {
						RateAppEventListener.INSTANCE.notifyFileOpened();
					}
				} else {
					Toast.makeText(context, context.getResources().getString(R.string.msg_file_does_not_exist), Toast.LENGTH_SHORT).show();
				}
				break;
			case TORRENT:
				localFile = getLocalFile((TorrentDownloadItem) selectedDownload);
				if (localFile != null && localFile.exists()) {
					if (localFile.isDirectory()) {
						sectionsSupportAdapter.showFileListSection().openFolder(localFile);
					} else {
						if (SystemUtils.openFile(context, localFile)) {
							RateAppEventListener.INSTANCE.notifyTorrentOpened();
						}
					}
				} else {
					Toast.makeText(context, context.getResources().getString(R.string.msg_file_does_not_exist), Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	/**
	 * Wraps raw download objects in their item types; objects of other types are ignored.
	 */
	public static void openFile(Context context, TopAppSectionsSupport sectionsSupportAdapter, Object aSelectedDownload) {
		if (aSelectedDownload instanceof FileDownload) {
			openFile(context, sectionsSupportAdapter, new FileDownloadItem((FileDownload) aSelectedDownload));
		}
		if (aSelectedDownload instanceof TorrentDownload) {
			openFile(context, sectionsSupportAdapter, new TorrentDownloadItem((TorrentDownload) aSelectedDownload));
		}
	}

	/**
	 * Opens the parent folder of the resolved file in the file list section; the adapter must be
	 * non-null here, since it is used without a check.
	 */
	public static void openFileLocation(Context context, TopAppSectionsSupport sectionsSupportAdapter, DownloadItem selectedDownload) {
		File localFile = null;
		switch (selectedDownload.getType()) {
			case FILE:
				localFile = getLocalFile((FileDownloadItem) selectedDownload);
				break;
			case TORRENT:
				localFile = getLocalFile((TorrentDownloadItem) selectedDownload);
				break;
		}
		if (localFile != null && localFile.exists()) {
			sectionsSupportAdapter.showFileListSection().openFolder(localFile.getParentFile());
		} else {
			Toast.makeText(context, context.getResources().getString(R.string.msg_file_does_not_exist), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Wraps raw download objects in their item types; objects of other types are ignored.
	 */
	public static void openFileLocation(Context context, TopAppSectionsSupport sectionsSupportAdapter, Object aSelectedDownload) {
		if (aSelectedDownload instanceof FileDownload) {
			openFileLocation(context, sectionsSupportAdapter, new FileDownloadItem((FileDownload) aSelectedDownload));
		}
		if (aSelectedDownload instanceof TorrentDownload) {
			openFileLocation(context, sectionsSupportAdapter, new TorrentDownloadItem((TorrentDownload) aSelectedDownload));
		}
	}

	/**
	 * Strips one trailing separator; a null or empty path gives "".
	 */
	private static Object removeTrailingSeparator(String path) {
		if (TextUtils.isEmpty(path)) {
			return "";
		} else if (path.endsWith(File.separator)) {
			return path.substring(0, path.length() - File.separator.length());
		} else {
			return path;
		}
	}

	public static void showDownloadCompleteMessage(Context context, String originalFileName) {
		Toast.makeText(context, context.getResources().getString(R.string.msg_download_completed, originalFileName), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * A null notification is skipped.
	 */
	public static void showNotification(Context context, int id, Notification notification) {
		if (notification != null) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// id allows you to update the notification later on.
			notificationManager.notify(id, notification);
		}
	}

	/**
	 * Tapping the notification starts SplashScreenActivity with the OPEN_FILE_LIST action, and
	 * FLAG_UPDATE_CURRENT reuses any matching pending intent. Every call posts with id 0, so each
	 * one replaces the last.
	 */
	public static void showNotification(Context context, String title, String text) {
		Intent resultIntent = new Intent(context, SplashScreenActivity.class);
		resultIntent.setAction("fenribex.intent.action.OPEN_FILE_LIST");
		PendingIntent resultPendingIntent =
				PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder =
				new NotificationCompat.Builder(context)
						.setSmallIcon(R.drawable.ic_notification)
						.setContentTitle(title)
						.setContentText(text)
						.setContentIntent(resultPendingIntent);
		// Play sound
		builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		// Play vibration
		long[] pattern = {0, 1000, 1000, 1000, 1000};
		// The pattern starts at once and gives two 1000 ms vibrations, each followed by a 1000 ms
		// pause.
		builder.setVibrate(pattern);

		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id allows you to update the notification later on.
		notificationManager.notify(0, builder.build());
	}

	/**
	 * An interrupt ends the sleep early; the exception is caught and the method returns normally.
	 */
	public static void sleep(long mill) {
		try {
			Thread.sleep(mill);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Runs the given runnable on a new thread.
	 */
	public static void startThread(Runnable aRunnable) {
		new Thread(aRunnable).start();
	}

	/**
	 * Limit to 30 characters from file name
	 */
	public static String trimFileName(String fileName) {
		// Longer names keep their extension after "....": a 40-character name ending in ".mp4"
		// keeps its first 23 characters, then "....mp4", 30 in all. Names without a dot, or with
		// an extension of 26 or more characters, are cut at 30.
		if (fileName.length() <= 30) {
			return fileName;
		}
		String[] split = fileName.split("\\.");
		if (split.length > 1) {
			String extension = split[split.length - 1];
			if (extension.length() < 26) {
				return fileName.substring(0, 30 - extension.length() - 4) + "...." + extension;
			}
		}
		return fileName.substring(0, 30);
	}

}
