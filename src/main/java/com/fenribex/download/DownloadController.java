package com.fenribex.download;

import com.fenribex.download.core.FileDownload;
import com.fenribex.download.core.TorrentDownload;
import com.fenribex.util.Logger;
import com.fenribex.util.Utils;

/**
 * Fixed pool of three download slots. Slot i of processors is served only by the thread in slot i
 * of processorThreads, so both arrays must keep the same length. Every read or write of processors
 * happens while holding the processors array lock.
 */
public class DownloadController
{
	volatile boolean														running					= true;

	DownloadController$TimeOutWatcherThread				timeOutWatcher			= new DownloadController$TimeOutWatcherThread(this);

	DownloadController$DownloadProcessorThread[]				processorThreads		= new DownloadController$DownloadProcessorThread[3];

	DownloadProcessor[]					processors				= new DownloadProcessor[3];

	DownloadController()
	{
		// The watcher starts before any processor thread exists. It skips null entries, so the
		// slots it sees may still be empty at first.
		timeOutWatcher.start();
		for (int i = 0; i < processorThreads.length; i++)
		{
			processorThreads[i] = new DownloadController$DownloadProcessorThread(this, i);
			processorThreads[i].start();
		}
	}

	protected void cleanDownloadProcessor(DownloadProcessor dp)
	{
	}

	/**
	 * Fills this slot with the next processor. If finished is false and there is no next
	 * processor, the current occupant stays. If the next processor already sits in any slot,
	 * including this one, the slot is cleared so one download never runs on two threads.
	 */
	final void checkNextDownloadProcessor(int index, boolean finished)
	{
		boolean forceCheck = finished;

		// Fetched before taking the lock, so the lock is not held while the next processor is
		// chosen.
		DownloadProcessor nextDp = getNextDownloadProcessor();
		Logger.i("mg_download", "getNextDownloadProcessor(" + index + "): " + (nextDp == null ? "null" : nextDp.getId()));

		DownloadProcessor dpOld;
		synchronized (processors)
		{
			dpOld = processors[index];
			if ((nextDp != null) || (forceCheck))
			{
				if (nextDp == null)
				{
					processors[index] = null;
				}
				else
				{
					// Be sure DP is not already being processed
					if (findDownloadProcessor(nextDp.getType(), nextDp.getId()) < 0)
					{
						processors[index] = nextDp;
					}
					else
					{
						processors[index] = null;
					}
				}
			}
		}
		// Called outside the lock with the previous occupant. That may be null, or the same
		// processor that was left in the slot.
		cleanDownloadProcessor(dpOld);
	}

	protected DownloadProcessor getNextDownloadProcessor()
	{
		return null;
	}

	protected DownloadProcessor getDownloadProcessor(DownloadType type, long id)
	{
		return null;
	}

	/**
	 * If the processor is already in a slot, this only wakes that slot's thread. Otherwise it
	 * takes the first free slot. When all three slots are busy, i ends at 3, nothing is stored, no
	 * thread is woken and false is returned.
	 */
	private boolean queueDownloadProcessor(DownloadProcessor dp)
	{
		synchronized (processors)
		{
			int i = findDownloadProcessor(dp.getType(), dp.getId());
			if (i < 0)
			{
				i = 0;
				while (i < processors.length)
				{
					if (processors[i] == null)
					{
						processors[i] = dp;
						break;
					}
					i++;
				}
			}

			if (i < processors.length)
			{
				notifyThread(i);
			}
			return i < processors.length;
		}
	}

	private void notifyThread(int index)
	{
		// notifyAll needs this monitor. It is the same object the slot thread waits on in doWait
		// and doTimedWait.
		synchronized (processorThreads[index])
		{
			processorThreads[index].notified = true;
			processorThreads[index].notifyAll();
		}
	}

	/**
	 * The caller must hold the processors lock. Returns -1 when no slot holds that type and id.
	 */
	private int findDownloadProcessor(DownloadType type, long id)
	{
		for (int i = 0; i < processors.length; i++)
		{
			DownloadProcessor dp = processors[i];
			if ((dp != null) && (dp.getType() == type) && (dp.getId() == id))
			{
				return i;
			}
		}
		return -1;
	}

	public void resume(DownloadItem item)
	{
		if (item.isPaused())
		{
			item.setReady();
			boolean queued = enqueueOp(item.getType(), item.getItemId(), DownloadProcessor.Status.PENDING, DownloadProcessor.Operation.RESUME);
			if (!queued)
			{
				DownloadProcessor dp = getDownloadProcessor(item.getType(), item.getItemId());
				// Without a free slot the item is ready again, so the next slot that frees takes it.
				if (dp != null && !queueDownloadProcessor(dp))
				{
					item.setReady();
				}
			}
		}
	}

	public void pause(DownloadType type, long id)
	{
		enqueueOp(type, id, null, DownloadProcessor.Operation.PAUSE);
	}

	public void addProgressReadLevels(ProgressReadLevel[] pcnts)
	{
		// The lock is taken per slot, so slots may change between iterations.
		for (int i = 0; i < processors.length; i++)
		{
			synchronized (processors)
			{
				DownloadProcessor dp = processors[i];
				if (dp != null)
				{
					dp.addProgressReadLevels(pcnts);
				}
			}
		}
	}

	public void removeProgressReadLevels(ProgressReadLevel[] pcnts)
	{
		for (int i = 0; i < processors.length; i++)
		{
			synchronized (processors)
			{
				DownloadProcessor dp = processors[i];
				if (dp != null)
				{
					dp.removeProgressReadLevels(pcnts);
				}
			}
		}
	}

	public void stop(DownloadItem item)
	{
		if ((item.isQueued()) || (item.isReady()) || (item.isCreated()) || (item.isRunning()) || (item.isPaused()))
		{
			item.setCancelled();
			// The item is marked cancelled before the operation is queued. When no slot holds it,
			// the item is reset to ready and the processor is marked canceled before being queued,
			// so its thread sees the cancel.
			boolean queued = enqueueOp(item.getType(), item.getItemId(), DownloadProcessor.Status.CANCELED, DownloadProcessor.Operation.STOP);
			if (!queued)
			{
				item.setReady();
				DownloadProcessor dp = getDownloadProcessor(item.getType(), item.getItemId());
				if (dp != null)
				{
					dp.setCanceled();
					queueDownloadProcessor(dp);
				}
			}
		}
	}

	/**
	 * Returns true only when the download is currently in a slot. A null status leaves the
	 * processor status unchanged, as pause does.
	 */
	private boolean enqueueOp(DownloadType type, long correlationId, DownloadProcessor.Status status, DownloadProcessor.Operation op)
	{
		boolean queued = false;

		synchronized (processors)
		{
			int index = findDownloadProcessor(type, correlationId);
			if (index >= 0)
			{
				DownloadProcessor dp = processors[index];
				if (dp != null)
				{
					if (status != null)
					{
						dp.setStatus(status);
					}
					dp.enqueueOp(op);
					queued = true;
					notifyThread(index);
				}
			}
		}

		return queued;
	}

	final DownloadProcessor getActiveDpFromPool(int index)
	{
		synchronized (processors)
		{
			DownloadProcessor dp = processors[index];
			return ((dp != null) && (dp.isActive())) ? dp : null;
		}
	}

	/**
	 * Sums only active slots. Null sizes count as 0. The top type is the type of the first active
	 * slot in index order.
	 */
	public DownloadsSnapshot getSnapshot()
	{
		DownloadsSnapshot downloadsSnapshot = new DownloadsSnapshot();
		synchronized (processors)
		{
			for (int i = 0; i < processors.length; i++)
			{
				DownloadProcessor dp = processors[i];
				if ((dp != null) && (dp.isActive()))
				{
					downloadsSnapshot.setActiveDownloads(downloadsSnapshot.getActiveDownloads() + 1);
					if (downloadsSnapshot.getTopDownloadType() == null)
					{
						downloadsSnapshot.setTopDownloadType(dp.getType());
					}
					switch (dp.getType())
					{
					case FILE:
						FileDownloadProcessor fdpx = (FileDownloadProcessor) dp;
						FileDownload tmpFileDownload = fdpx.getFileDownloadItem().getFileDownload();
						if (tmpFileDownload != null)
						{
							downloadsSnapshot.setDownloaded(downloadsSnapshot.getDownloaded() + Utils.nullTo0(tmpFileDownload.getBytesDownloaded()));
							downloadsSnapshot.setTotal(downloadsSnapshot.getTotal() + Utils.nullTo0(tmpFileDownload.getTotalSize()));
							downloadsSnapshot.setSpeed(downloadsSnapshot.getSpeed() + tmpFileDownload.getSpeed());
						}
						break;
					case TORRENT:
						TorrentDownloadProcessor tdpx = (TorrentDownloadProcessor) dp;
						TorrentDownload tmpTorrentDownload = tdpx.getTorrentDownloadItem().getTorrentDownload();
						if (tmpTorrentDownload != null)
						{
							downloadsSnapshot.setDownloaded(downloadsSnapshot.getDownloaded() + Utils.nullTo0(tmpTorrentDownload.getBytesDownloaded()));
							downloadsSnapshot.setTotal(downloadsSnapshot.getTotal() + Utils.nullTo0(tmpTorrentDownload.getTotalSize()));
							downloadsSnapshot.setSpeed(downloadsSnapshot.getSpeed() + tmpTorrentDownload.getSpeed());
						}
						break;
					}
				}
			}
		}
		return downloadsSnapshot;
	}

	public void notifyThreads()
	{
		for (int i = 0; i < processorThreads.length; i++)
		{
			notifyThread(i);
		}
	}

	final void checkOtherThreadsSleep(int index)
	{
		synchronized (this)
		{
			// Scans the threads before the given index
			for (int i = 0; i < processorThreads.length && i != index; i++)
			{
				DownloadController$DownloadProcessorThread thread = processorThreads[i];
				if ((thread != null) && (thread.getThreadInstance() != null) && (thread.getThreadInstance().getState() != Thread.State.WAITING))
				{
					break;
				}
			}
		}
	}
}
