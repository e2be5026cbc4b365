/*
 * Keeps the registered file and torrent downloads in two arrays keyed by item id, and supplies the
 * anonymous controller that hands download processors to worker threads. The queue and requeue
 * methods first persist through DbHelper, then store the item, wake the controller threads, and
 * tell listeners and the notification manager that the list changed. Listeners sit in their own
 * list under their own monitor, and their progress read levels are passed both to the controller
 * and to every processor created here. setDownloadNotificationManager must run before any method
 * that notifies, because the notify methods call the notification manager with no null check.
 */
package com.fenribex.download;

import android.support.v4.util.LongSparseArray;

import com.fenribex.db.DbHelper;
import com.fenribex.download.core.FileDownload;
import com.fenribex.download.core.TorrentDownload;
import com.fenribex.download.core.TorrentFileDownload;
import com.fenribex.download.notifications.DownloadNotificationManager;
import com.fenribex.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide singleton. The constructor is private, so every caller shares the same download
 * collections, listeners and controller. The methods that add to or remove from the download
 * arrays are synchronized, as the processor threads scan them.
 */
public class DownloadManager {
	public static final DownloadManager instance = new DownloadManager();
	/**
	 * Values are FileDownloadItem, cast on each read. put with an id that is already present
	 * replaces the older item, which is how requeueFile swaps in a fresh item for the same
	 * download.
	 */
	LongSparseArray fileDownloads = new LongSparseArray();
	/**
	 * Values are TorrentDownloadItem and are keyed and replaced the same way as fileDownloads.
	 */
	LongSparseArray torrentDownloads = new LongSparseArray();
	/**
	 * Guarded by its own monitor rather than the manager's. addDownloadListener keeps listener ids
	 * unique, so each id adds its progress read levels only once.
	 */
	private final List listeners = new ArrayList();
	DownloadController controller = new DownloadController() {

		/**
		 * @see com.fenribex.download.DownloadController#getNextDownloadProcessor()
		 */
		@Override
		protected DownloadProcessor getNextDownloadProcessor() {
			DownloadProcessor result = null;
			DownloadItem item = null;
			// search for next download item, under the manager's monitor that the methods changing
			// the arrays hold
			synchronized (DownloadManager.this) {
				// Each ready item overwrites item, so the last ready entry wins. Because the
				// torrent loop runs second, any ready torrent is chosen over every ready file.
				for (int i = 0; i < fileDownloads.size(); i++) {
					FileDownloadItem fi = (FileDownloadItem) fileDownloads.valueAt(i);
					if (fi.isReady()) {
						item = fi;
					}
				}
				for (int i = 0; i < torrentDownloads.size(); i++) {
					TorrentDownloadItem ti = (TorrentDownloadItem) torrentDownloads.valueAt(i);
					if (ti.isReady()) {
						item = ti;
					}
				}
			}
			if (item != null) {
				// The scan above runs without the controller's monitor. The item is re-checked and
				// marked under it, the same one getDownloadProcessor uses.
				synchronized (controller) {
					// The item may have been taken by another thread between the scan and this
					// lock. A false result leaves result null, so the caller gets no processor
					// this round.
					if (item.checkReadyAndMarkQueued()) {
						result = createDownloadProcessor(item);
					}
				}
			}
			Logger.i("mg_download",
					Thread.currentThread().getName() + "->getNextDownloadProcessor() = " + (result != null ? result.getId() : null));
			return result;
		}

		/**
		 * @see com.fenribex.download.DownloadController#getDownloadProcessor(com.fenribex.download.DownloadType, long)
		 */
		@Override
		protected DownloadProcessor getDownloadProcessor(DownloadType type, long id) {
			DownloadProcessor result = null;
			DownloadItem item = null;
			// Unlike the scan in getNextDownloadProcessor, this lookup runs without the manager's
			// monitor. An unknown id leaves item null, and the method returns null.
			switch (type) {
			case FILE:
				item = (DownloadItem) fileDownloads.get(id);
				break;
			case TORRENT:
				item = (DownloadItem) torrentDownloads.get(id);
				break;
			}
			if (item != null) {
				synchronized (controller) {
					if (item.checkReadyAndMarkQueued()) {
						result = createDownloadProcessor(item);
					}
				}
			}
			Logger.i("mg_download",
					Thread.currentThread().getName() + "->getDownloadProcessor(" + type + ", " + id + ") = " + (result != null ? result.getId() : null));
			return result;
		}

		/**
		 * @see com.fenribex.download.DownloadController#cleanDownloadProcessor(com.fenribex.download.DownloadProcessor)
		 */
		@Override
		protected void cleanDownloadProcessor(DownloadProcessor processor) {
			super.cleanDownloadProcessor(processor);
		}
	};
	/**
	 * Set only through setDownloadNotificationManager. Every notify method below calls it after
	 * the listeners have been notified.
	 */
	private DownloadNotificationManager notificationManager;

	private DownloadManager() {
	}

	/**
	 * The processor counts each level it receives, so a listener with TASK_PROGRESS makes that
	 * level active on this processor until the count drops back to zero.
	 */
	private void addProgressReadLevels(DownloadProcessor processor) {
		DownloadListener[] dls;
		// The listeners are copied under the lock and called outside it, so a listener can add or
		// remove listeners during a callback without changing the list being walked.
		synchronized (listeners) {
			dls = new DownloadListener[listeners.size()];
			listeners.toArray(dls);
		}
		for (int i = 0; i < dls.length; i++) {
			DownloadListener dl = dls[i]; 
			if (dl.getProgressReadLevels() != null) {
				processor.addProgressReadLevels(dl.getProgressReadLevels());
			}
		}
	}

	/**
	 * Factory method for creation of download processors depending on download item type
	 */
	final DownloadProcessor createDownloadProcessor(DownloadItem item) {
		// Any other type returns null, and the controller methods above then return that null as
		// the processor.
		switch (item.getType()) {
		case FILE:
			return createFileDownloadProcessor((FileDownloadItem) item);
		case TORRENT:
			return createTorrentDownloadProcessor((TorrentDownloadItem) item);
		}
		return null;
	}

	private FileDownloadProcessor createFileDownloadProcessor(FileDownloadItem item) {
		FileDownloadProcessorImpl result = new FileDownloadProcessorImpl(this, item);
		addProgressReadLevels(result);
		return result;
	}

	private TorrentDownloadProcessor createTorrentDownloadProcessor(TorrentDownloadItem item) {
		TorrentDownloadProcessorImpl result = new TorrentDownloadProcessorImpl(this, item);
		addProgressReadLevels(result);
		return result;
	}

	/**
	 * Listeners are called first, then the notification manager, all on the caller's thread.
	 */
	final void notifyDownloadItemProgressUpdated(DownloadType type, DownloadItem item) {
		DownloadListener[] dls;
		synchronized (listeners) {
			dls = new DownloadListener[listeners.size()];
			listeners.toArray(dls);
		}
		for (int i = 0; i < dls.length; i++) {
			dls[i].onItemProgressUpdated(type, item);
		}
		notificationManager.sendItemProgressUpdated(type, item);
	}

	final void notifyDownloadItemStateChanged(DownloadType type, DownloadItem item) {
		DownloadListener[] dls;
		synchronized (listeners) {
			dls = new DownloadListener[listeners.size()];
			listeners.toArray(dls);
		}
		for (int i = 0; i < dls.length; i++) {
			dls[i].onItemStateChanged(type, item);
		}
		notificationManager.sendItemStateChanged(type, item);
	}

	private void notifyDownloadListChanged(DownloadType type) {
		DownloadListener[] dls;
		synchronized (listeners) {
			dls = new DownloadListener[listeners.size()];
			listeners.toArray(dls);
		}
		for (int i = 0; i < dls.length; i++) {
			dls[i].onListChanged(type);
		}
		notificationManager.sendItemsListChanged(type);
	}

	/**
	 * Registers downloads in manager
	 */
	public synchronized void add(FileDownload fd) {
		// A download saved as queued, created or running is reset to ready, so the controller
		// builds a new processor for it. Paused, failed or completed downloads keep their stored
		// state and are not picked up by the ready scan.
		if (fd.isQueued() || fd.isCreated() || fd.isRunning()) {
			fd.setReady();
		}
		FileDownloadItem fi = new FileDownloadItem(fd);
		fileDownloads.put(fi.getItemId(), fi);
	}

	/**
	 * Registers downloads in manager
	 */
	public synchronized void add(TorrentDownload td) {
		if (td.isQueued() || td.isCreated() || td.isRunning()) {
			td.setReady();
		}
		TorrentDownloadItem ti = new TorrentDownloadItem(td);
		// Loads the file rows stored for this torrent id. An empty list leaves the item's torrent
		// files unset rather than setting an empty array.
		List list = DbHelper.getInstance().getAllTorrentFiles(td.getId());
		if (list.size() > 0) {
			TorrentFileDownload[] tfs = new TorrentFileDownload[list.size()];
			list.toArray(tfs);
			ti.setTorrentFiles(tfs);
		}

		torrentDownloads.put(ti.getItemId(), ti);
	}

	/**
	 * A listener whose id is already registered is ignored, including its levels, so calling this
	 * twice with the same id adds its levels to the controller only once.
	 */
	public void addDownloadListener(DownloadListener downloadListener) {
		synchronized (listeners) {
			Iterator iter = listeners.iterator();
			while (iter.hasNext()) {
				DownloadListener dl = (DownloadListener) iter.next();
				if (dl.getId().equals(downloadListener.getId())) {
					return;
				}
			}
			listeners.add(downloadListener);
			if (downloadListener.getProgressReadLevels() != null) {
				controller.addProgressReadLevels(downloadListener.getProgressReadLevels());
			}
		}
	}

	/**
	 * Deletes only database rows, and for a torrent also its file rows. The in-memory arrays and
	 * the controller are not touched. Any object that is not a FileDownload or a TorrentDownload
	 * returns false.
	 */
	public boolean delete(final Object object) {
		boolean result = false;
		if (object != null) {
			if (object instanceof FileDownload) {
				FileDownload dli = (FileDownload) object;
				DbHelper.getInstance().deleteFileDownload(dli);
				result = true;
			} else if (object instanceof TorrentDownload) {
				TorrentDownload tdi = (TorrentDownload) object;
				DbHelper.getInstance().deleteTorrentDownload(tdi);
				DbHelper.getInstance().deleteAllTorrentFiles(tdi.getId());
				result = true;
			}
		} else {
			Logger.i("mg", "Trying to delete non existing item");
		}
		return result;
	}

	public DownloadNotificationManager getDownloadNotificationManager() {
		return notificationManager;
	}

	/**
	 * @return the fileDownloads
	 */
	public LongSparseArray getFilesArray() {
		return fileDownloads;
	}

	public DownloadsSnapshot getSnapshot() {
		return controller.getSnapshot();
	}

	/**
	 * @return the torrentDownloads
	 */
	public LongSparseArray getTorrentsArray() {
		return torrentDownloads;
	}

	public boolean pause(final DownloadItem downloadItem) {
		boolean result = false;
		if (downloadItem != null) {
			// Only an item that is still live can be paused. The item is marked paused before the
			// controller is told, and listeners hear of it afterwards.
			if (!downloadItem.isPaused() && !downloadItem.isFailed() && !downloadItem.isCancelled() && !downloadItem.isCompleted()) {
				downloadItem.setPaused();
				controller.pause(downloadItem.getType(), downloadItem.getItemId());
				notifyDownloadItemStateChanged(downloadItem.getType(), downloadItem);
				result = true;
			} else {
				Logger.i("mg", "pause() skipped due to item state " + downloadItem.getDownloadStatus());
			}
		} else {
			Logger.i("mg", "Trying to remove non existing item");
		}
		return result;
	}

	/**
	 * Returns true if at least one item was paused. Items that are already paused or finished add
	 * false and are only logged.
	 */
	public boolean pauseAll() {
		boolean result = false;
		for (int i = 0; i < fileDownloads.size(); i++) {
			result |= pause((DownloadItem) fileDownloads.valueAt(i));
		}
		for (int i = 0; i < torrentDownloads.size(); i++) {
			result |= pause((DownloadItem) torrentDownloads.valueAt(i));
		}
		return result;
	}

	public boolean pauseAll(DownloadType type) {
		boolean result = false;
		switch (type) {
		case FILE:
			for (int i = 0; i < fileDownloads.size(); i++) {
				result |= pause((DownloadItem) fileDownloads.valueAt(i));
			}
			break;
		case TORRENT:
			for (int i = 0; i < torrentDownloads.size(); i++) {
				result |= pause((DownloadItem) torrentDownloads.valueAt(i));
			}
			break;

		}
		return result;
	}

	/**
	 * The database save comes first because it assigns the id used as the array key. The user name
	 * and password are set only on the in-memory item and are not passed to saveNewFileDownload.
	 */
	public synchronized void queueFile(final String uri, final String mimeType, final long fileSize, final String userName, final String password,
			final String fileName) {
		FileDownload fd = DbHelper.getInstance().saveNewFileDownload(uri, mimeType, fileSize, fileName);
		FileDownloadItem fi = new FileDownloadItem(fd);
		fi.setUserName(userName);
		fi.setPassword(password);
		fileDownloads.put(fi.getItemId(), fi);
		// Wakes the controller threads while the new item is already in the array, so the next
		// scan can find it.
		controller.notifyThreads();
		notifyDownloadListChanged(fi.getType());
		Logger.i("mg_download", "queued " + fi);
	}

	public synchronized void queueTorrent(final File torrent, final String localPath) {
		// A local torrent file is stored by its absolute path with size 0, the same size the
		// magnet overload uses.
		TorrentDownload td = DbHelper.getInstance().saveNewTorrentDownload(torrent.getAbsolutePath(), 0, localPath);
		TorrentDownloadItem ti = new TorrentDownloadItem(td);
		torrentDownloads.put(ti.getItemId(), ti);
		controller.notifyThreads();
		notifyDownloadListChanged(ti.getType());
		Logger.i("mg_download", "queued local torrent file " + ti);
	}

	/**
	 * Same flow as the other overloads, but the caller supplies the size.
	 */
	public synchronized void queueTorrent(final String torrentUrl, final long fileSize, final String localPath) {
		TorrentDownload td = DbHelper.getInstance().saveNewTorrentDownload(torrentUrl, fileSize, localPath);
		TorrentDownloadItem ti = new TorrentDownloadItem(td);
		torrentDownloads.put(ti.getItemId(), ti);
		controller.notifyThreads();
		notifyDownloadListChanged(ti.getType());
		Logger.i("mg_download", "queued " + ti);
	}

	public synchronized void queueTorrent(final String magnetUri, final String localPath) {
		TorrentDownload td = DbHelper.getInstance().saveNewTorrentDownload(magnetUri, 0, localPath);
		TorrentDownloadItem ti = new TorrentDownloadItem(td);
		torrentDownloads.put(ti.getItemId(), ti);
		controller.notifyThreads();
		notifyDownloadListChanged(ti.getType());
		Logger.i("mg_download", "queued " + ti);
	}

	/**
	 * Unlike addDownloadListener, this keeps iterating after a match and removes every listener
	 * with the id, taking back each one's levels from the controller.
	 */
	public void removeDownloadListener(String listenerId) {
		synchronized (listeners) {
			Iterator iter = listeners.iterator();
			while (iter.hasNext()) {
				DownloadListener dl = (DownloadListener) iter.next();
				if (dl.getId().equals(listenerId)) {
					iter.remove();
					if (dl.getProgressReadLevels() != null) {
						controller.removeProgressReadLevels(dl.getProgressReadLevels());
					}
				}
			}
		}
	}

	/**
	 * The download is reset to a blank state, with no bytes and no local path, and marked ready on
	 * both the entity and the new item. The put replaces any item with the same id, so the ready
	 * scan picks it up as a new download.
	 */
	public synchronized void requeueFile(FileDownload fdi) {
		// full cleared for cleared state
		fdi.setBytesDownloaded(null);
		fdi.setLocalPath(null);
		fdi.setReady();
		FileDownloadItem fi = new FileDownloadItem(fdi);
		fi.setReady();
		fileDownloads.put(fi.getItemId(), fi);
		controller.notifyThreads();
		notifyDownloadListChanged(fi.getType());
		Logger.i("mg_download", "requeued " + fi);
	}

	/**
	 * Same reset as requeueFile, applied to a torrent download and the torrent array.
	 */
	public synchronized void requeueTorrent(TorrentDownload tdi) {
		// full cleared for cleared state
		tdi.setBytesDownloaded(null);
		tdi.setLocalPath(null);
		tdi.setReady();
		TorrentDownloadItem ti = new TorrentDownloadItem(tdi);
		ti.setReady();
		torrentDownloads.put(ti.getItemId(), ti);
		controller.notifyThreads();
		notifyDownloadListChanged(ti.getType());
		Logger.i("mg_download", "requeued " + ti);
	}

	/**
	 * The item's state change is left to the controller. Listeners are notified afterwards
	 * whatever the controller did.
	 */
	public void resume(final DownloadItem downloadItem) {
		if (downloadItem != null) {
			controller.resume(downloadItem);
			notifyDownloadItemStateChanged(downloadItem.getType(), downloadItem);
		} else {
			Logger.i("mg", "Trying to remove non existing item");
		}
	}

	public void setDownloadNotificationManager(DownloadNotificationManager downloadNotificationManager) {
		this.notificationManager = downloadNotificationManager;
	}

	/**
	 * Wakes the controller threads so they scan for items made ready by add.
	 */
	public void start() {
		controller.notifyThreads();
	}

	/**
	 * The controller is told to stop only when onlyStop is true. For either value the download is
	 * marked deleted, saved, and removed from its array, so after this call the manager no longer
	 * holds it.
	 */
	public synchronized void stop(final DownloadItem downloadItem, boolean onlyStop) {
		if (downloadItem != null) {
			if (onlyStop) {
				controller.stop(downloadItem);
			}
			if (downloadItem instanceof FileDownloadItem) {
				FileDownloadItem fi = (FileDownloadItem) downloadItem;
				fi.getFileDownload().setDeleted(true);
				DbHelper.getInstance().updateFileDownload(fi.getFileDownload());
				fileDownloads.remove(fi.getItemId());
			}
			if (downloadItem instanceof TorrentDownloadItem) {
				TorrentDownloadItem ti = (TorrentDownloadItem) downloadItem;
				ti.getTorrentDownload().setDeleted(true);
				DbHelper.getInstance().updateTorrentDownload(ti.getTorrentDownload());
				torrentDownloads.remove(ti.getItemId());
			}
			notifyDownloadListChanged(downloadItem.getType());
		} else {
			Logger.i("mg", "Trying to stop non existing item");
		}
	}

	/**
	 * An id that is not found gives a null item, which the other stop only logs.
	 */
	public void stop(final DownloadType type, final Long itemId, boolean onlyStop) {
		DownloadItem downloadItem = null;
		switch (type) {
		case FILE:
			downloadItem = (DownloadItem) fileDownloads.get(itemId.longValue());
			break;
		case TORRENT:
			downloadItem = (DownloadItem) torrentDownloads.get(itemId.longValue());
			break;
		}
		stop(downloadItem, onlyStop);
	}

}
