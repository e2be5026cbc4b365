/*
 * Wraps a native-backed download task for torrents and turns the buffers filled by the inherited
 * native read calls into per-file and whole-torrent model objects. readTorrentFiles builds the
 * file list once from an info snapshot. readTorrentProgress then takes a file array, such as the
 * one readTorrentFiles returns, and refreshes its byte counts along with the torrent's progress,
 * seeds and peers. A failed read in these helpers is logged and leaves the model objects as they
 * were.
 */
package com.fenribex.download;

import com.fenribex.download.core.TorrentDownload;
import com.fenribex.download.core.TorrentFileDownload;
import com.fenribex.jni.Buffers;
import com.fenribex.jni.IntRef;
import com.fenribex.util.Logger;
import com.fenribex.util.Utils;

public class TorrentDownloadTask extends DownloadTask {

	/**
	 * Uses "torrent_file" as the task name when none is given.
	 */
	public TorrentDownloadTask(String id, String path) {
		this("torrent_file", id, path);
	}
	
	public TorrentDownloadTask(String id, String name, String path) {
		super(id, name, path, null);
	}

	private void readFilesNames(long snapshot, TorrentFileDownload[] torrentFiles) {
		byte[] names = Buffers.getInstance().getByteArrayBuffer();
		IntRef length = new IntRef();
		// Each name is taken as length.getValue() bytes from offset, and offset then moves on by
		// that amount. The loop ends when either the files or the buffer run out, so extra names
		// are dropped and files past the end of the buffer stay unnamed.
		if (!isError(readTorrentFilesNames(snapshot, names, length))) {
			int fileIndex = 0;
			int offset = 0;
			while (fileIndex < torrentFiles.length && offset < names.length) {
				String fileName =  Utils.getStringFromBytesBuffer(names, offset, length.getValue());
				torrentFiles[fileIndex].setFileName(fileName);
				offset += length.getValue();
				fileIndex++;
			}
		} else {
			Logger.e("mg_wrapper", "Cannot read torrent files names");
		}
	}

	private void readFilesSizes(long snapshot, TorrentFileDownload[] torrentFiles) {
		long[] sizes = Buffers.getInstance().getLongArrayBuffer();
		// Zeroes one slot per file, so a slot the native read leaves unwritten gives a size of 0
		// rather than whatever the buffer held before.
		for (int i = 0; i < torrentFiles.length; i++) {
			sizes[i] = 0;
		}
		if (!isError(readTorrentFilesSizes(snapshot, sizes))) {
			for (int j = 0; j < torrentFiles.length; j++) {
				torrentFiles[j].setSize(sizes[j]);
			}
		} else {
			Logger.e("mg_wrapper", "Cannot read torrent files sizes");
		}
	}

	private void readSeedsAndPeers(TorrentDownload download) {
		long[] seedsPeers = Buffers.getInstance().getLongArrayBuffer();
		// Slot 0 receives the seed count and slot 1 the peer count, and both start at 0.
		seedsPeers[0] = seedsPeers[1] = 0;
		if (!isError(readTorrentSeedsPeers(seedsPeers))) {
			download.setSeeds(seedsPeers[0]);
			download.setPeers(seedsPeers[1]);
		} else {
			Logger.e("mg_wrapper", "Cannot read seeds and peers count");
		}
	}

	private void readTorrentFilesProgress(long snapshot, TorrentFileDownload[] torrentFiles) {
		long[] progress = Buffers.getInstance().getLongArrayBuffer();
		for (int i = 0; i < torrentFiles.length; i++) {
			progress[i] = 0;
		}
		if (!isError(readTorrentFilesProgress(snapshot, progress))) {
			for (int i = 0; i < torrentFiles.length; i++) {
				torrentFiles[i].setBytesDownloaded(progress[i]);
			}
		} else {
			Logger.e("mg_wrapper", "Cannot read torrent files progress");
		}
	}

	@Override
	public DownloadType getType() {
		return DownloadType.TORRENT;
	}

	public void readProgress(TorrentDownload download, boolean speed, boolean threads) {
		// The current values are copied into the previous snapshot before new ones are read, so a
		// later change check compares this poll with the last one.
		download.copy(speed, threads);
		readTaskProgress(download, speed);
		readSeedsAndPeers(download);
	}

	public TorrentFileDownload[] readTorrentFiles() {
		long infoSnapshot = readTaskInfoSnapshot();
		if (!isError(infoSnapshot)) {
			long torrentFilesCount = readTaskInfoItemsCount(infoSnapshot);
			// A count of 0 is treated like an error: the method returns null instead of an empty
			// array, so callers must check for null.
			if (!isError(torrentFilesCount) && torrentFilesCount > 0) {
				TorrentFileDownload[] torrentFiles = new TorrentFileDownload[(int)torrentFilesCount];
				for (int i = 0; i < torrentFiles.length; i++) {
					torrentFiles[i] = new TorrentFileDownload();
				}
				readFilesNames(infoSnapshot, torrentFiles);
				readFilesSizes(infoSnapshot, torrentFiles);
				return torrentFiles;
			} else {
				Logger.e("mg_wrapper", "Cannot get torrent info items count");
			}
		} else {
			Logger.e("mg_wrapper", "Cannot get torrent snapshot");
		}
		return null;
	}

	public void readTorrentProgress(TorrentDownload download, TorrentFileDownload[] torrentFiles) {
		readProgress(download, true, true);
		// A fresh snapshot is taken on each call. The item count only checks that the snapshot is
		// readable; the length of torrentFiles decides how many progress values are applied.
		long infoSnapshot = readTaskInfoSnapshot();
		if (!isError(infoSnapshot)) {
			long torrentFilesCount = readTaskInfoItemsCount(infoSnapshot);
			if (!isError(torrentFilesCount)) {
				readTorrentFilesProgress(infoSnapshot, torrentFiles);
			} else {
				Logger.e("mg_wrapper", "Cannot read torrent progress");
			}
		} else {
			Logger.e("mg_wrapper", "Cannot read torrent progress");
		}
	}

}
