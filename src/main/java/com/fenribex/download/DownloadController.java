/*
 * Runs downloads on a fixed pool of three slots, each with its own worker thread, plus a watchdog
 * thread that replaces any worker stuck in one processing step for over a minute. The processors
 * array holds the state the threads share and is guarded by its own monitor. Each worker takes the
 * active processor in its slot, runs it step by step until it ends or pauses, then asks
 * checkNextDownloadProcessor for the next one. resume, pause and stop find an item's processor in
 * a slot, set its status and queue an operation on it, then wake that slot's thread.
 */
package com.fenribex.download;

import android.os.SystemClock;

import com.fenribex.download.core.FileDownload;
import com.fenribex.download.core.TorrentDownload;
import com.fenribex.util.Logger;
import com.fenribex.util.Utils;

public class DownloadController
{
	/**
	 * Volatile so that every worker and watchdog loop sees a change without taking a lock.
	 */
	volatile boolean														running					= true;

	TimeOutWatcherThread				timeOutWatcher			= new TimeOutWatcherThread(this);

	/**
	 * Indexed by slot, in step with processors; the watchdog may swap in a new thread at any
	 * index.
	 */
	DownloadProcessorThread[]				processorThreads		= new DownloadProcessorThread[3];

	/**
	 * Slot i is served only by processorThreads[i]; all reads and writes lock this array.
	 */
	DownloadProcessor[]					processors				= new DownloadProcessor[3];

	DownloadController()
	{
		// The threads start from the constructor, so they run against this controller as soon as
		// it is built.
		timeOutWatcher.start();
		for (int i = 0; i < processorThreads.length; i++)
		{
			processorThreads[i] = new DownloadProcessorThread(this, i);
			processorThreads[i].start();
		}
	}

	protected void cleanDownloadProcessor(DownloadProcessor dp)
	{
	}

	/**
	 * Gets a candidate outside the lock, then decides this slot under the lock: a candidate
	 * already held in any slot (this one included) leaves the slot empty. With no candidate and
	 * finished false, the slot keeps its occupant.
	 */
	final void checkNextDownloadProcessor(int index, boolean finished)
	{
		boolean forceCheck = finished;

		DownloadProcessor nextDp = getNextDownloadProcessor();
		Logger.i("mg_download", "getNextDownloadProcessor(" + index + "): " + (nextDp == null ? "null" : nextDp.getId()));

		DownloadProcessor dpOld;
		synchronized (processors)
		{
			dpOld = processors[index];
			// Example: a worker that found no processor calls this with finished false and a null
			// candidate, so nothing changes.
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
		// Runs outside the lock with the slot's previous occupant, which may be null.
		cleanDownloadProcessor(dpOld);
	}

	protected DownloadProcessor getNextDownloadProcessor()
	{
		// Returns null in this class, so no slot is refilled unless a subclass overrides it.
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
				// Wakes the thread of the slot that was found or just filled.
				notifyThread(i);
			}
			return i < processors.length;
		}
	}

	private void notifyThread(int index)
	{
		// The flag is set under the thread's own monitor before notifyAll, so a doWait that has
		// not reached wait() yet still sees it and returns.
		synchronized (processorThreads[index])
		{
			processorThreads[index].notified = true;
			processorThreads[index].notifyAll();
		}
	}

	private int findDownloadProcessor(DownloadType type, long id)
	{
		// Callers hold the processors lock. Matches on type and id together, and returns -1 when
		// no slot holds that pair.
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
		// Only paused items are resumed; any other state is left alone.
		if (item.isPaused())
		{
			item.setReady();
			// If a slot already holds the processor, it becomes PENDING with a RESUME operation
			// queued.
			boolean queued = enqueueOp(item.getType(), item.getItemId(), DownloadProcessor.Status.PENDING, DownloadProcessor.Operation.RESUME);
			if (!queued)
			{
				// Otherwise the processor is looked up and offered a free slot.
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
		// A null status leaves the processor's status as it is. When no slot holds the item,
		// nothing happens and the result is dropped.
		enqueueOp(type, id, null, DownloadProcessor.Operation.PAUSE);
	}

	public void addProgressReadLevels(ProgressReadLevel[] pcnts)
	{
		for (int i = 0; i < processors.length; i++)
		{
			// The lock is taken once per slot, so slots can change between two iterations.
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
			// The item is marked cancelled before the processor is reached.
			item.setCancelled();
			boolean queued = enqueueOp(item.getType(), item.getItemId(), DownloadProcessor.Status.CANCELED, DownloadProcessor.Operation.STOP);
			if (!queued)
			{
				// Not in a slot: the item goes back to ready, and its processor, if there is one,
				// is marked canceled and offered a slot. The result of that offer is not checked.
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
					// The status is set before the operation is queued, so the woken thread sees
					// both.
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
			// Returns null for an empty slot and for an inactive processor alike.
			return ((dp != null) && (dp.isActive())) ? dp : null;
		}
	}

	public DownloadsSnapshot getSnapshot()
	{
		// Sums over active slots only. Example: slot 0 FILE at 10 of 100 bytes and slot 2 TORRENT
		// at 5 of 50 give 2 active, 15 downloaded, 150 total and top type FILE, taken from the
		// first active slot.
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
						// The cast relies on a FILE processor being a FileDownloadProcessor.
						FileDownloadProcessor fdpx = (FileDownloadProcessor) dp;
						FileDownload tmpFileDownload = fdpx.getFileDownloadItem().getFileDownload();
						if (tmpFileDownload != null)
						{
							// Byte counts may be null and count as 0; speed is added as it is.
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
				DownloadProcessorThread thread = processorThreads[i];
				if ((thread != null) && (thread.getThreadInstance() != null) && (thread.getThreadInstance().getState() != Thread.State.WAITING))
				{
					break;
				}
			}
		}
	}

	/**
	 * Thread that runs the download processor of one pool slot.
	 */
	static class DownloadProcessorThread implements Runnable
	{
		/**
		 * Set when run starts and null until then; callers check for null.
		 */
		private Thread		thread;

		/**
		 * Uptime in milliseconds when the current step began, or -1 while idle. The watchdog reads
		 * it from its own thread.
		 */
		private volatile long		busySince;

		/**
		 * Set by the watchdog; the loops stop at their next check.
		 */
		private volatile boolean	killed;

		/** Set by the controller when it wakes this slot; read and cleared under this object's monitor. */
		boolean				notified;

		private String		name;

		private DownloadController	controller;

		private int			index;

		public DownloadProcessorThread(DownloadController controller, int index)
		{
			this.controller = controller;
			this.index = index;
		}

		@Override
		public void run()
		{
			thread = Thread.currentThread();
			// Runs below normal priority so that downloads yield to other work.
			thread.setPriority(2);
			Logger.i("mg_download", name + " thread started");

			while (controller.running && !killed)
			{
				busySince = -1;
				boolean isNextActiveDownloadProcessor = false;
				if (!killed)
				{
					isNextActiveDownloadProcessor = controller.getActiveDpFromPool(index) != null;
				}
				if (!killed && (isNextActiveDownloadProcessor))
				{
					DownloadProcessor dp = null;
					synchronized (controller.processors)
					{
						dp = controller.getActiveDpFromPool(index);
					}
					if (dp != null)
					{
						// Wakes the watchdog so it watches this busy thread.
						wakeUpWatcherThread();
						while (!killed)
						{
							// Stamped before each step, so only a single step that runs too long
							// counts as a timeout.
							busySince = SystemClock.uptimeMillis();
							Boolean finished = loop(dp);
							// Ended or paused both free the slot for the next processor; null
							// means wait up to 100 ms and run another step.
							if (finished != null)
							{
								busySince = -1;
								controller.checkNextDownloadProcessor(index, finished);
								break;
							}
							else
							{
								busySince = -1;
								if (!killed)
								{
									doTimedWait();
								}
							}
						}
					}
				}
				// Refills the slot first and only sleeps if it is still without an active
				// processor.
				if (!killed && (!isActiveDownloadProcessor()))
				{
					doWait();
				}
			}
		}

		/**
		 * Runs one processing step; returns true when the download ended, false
		 * when it is paused and null when it should keep going.
		 */
		private Boolean loop(DownloadProcessor dp)
		{
			try
			{
				dp.process(thread);
			}
			catch (Throwable t)
			{
				Logger.e("mg_download", t.getMessage(), t);
				dp.onError();
			}
			DownloadProcessor.Status status = dp.getStatus();
			if ((status == DownloadProcessor.Status.STOPPED) || (status == DownloadProcessor.Status.FINISHED) || (status == DownloadProcessor.Status.FAILED))
			{
				return true;
			}
			if (status == DownloadProcessor.Status.PAUSED)
			{
				return false;
			}
			return null;
		}

		private void doWait()
		{
			controller.checkOtherThreadsSleep(index);

			Logger.i("mg_download", name + " waiting");
			synchronized (this)
			{
				try
				{
					// A wake-up that came after the check for work is not lost: it was noted, and the
					// slot is checked again.
					while (!notified)
					{
						wait();
					}
				}
				catch (InterruptedException e)
				{
				}
				// Cleared after waking so that each notification ends one wait. An interrupt also
				// ends the wait and clears the flag.
				notified = false;
			}
		}

		private void doTimedWait()
		{
			synchronized (this)
			{
				try
				{
					// Paces steps at up to 100 ms apart; notifyThread's notifyAll ends the pause
					// early but leaves the flag set, so the next doWait returns at once.
					wait(100);
				}
				catch (InterruptedException e)
				{
				}
			}
		}

		private boolean isActiveDownloadProcessor()
		{
			// Passing false keeps the slot's occupant when no candidate exists.
			controller.checkNextDownloadProcessor(index, false);
			return controller.getActiveDpFromPool(index) != null;
		}

		private void wakeUpWatcherThread()
		{
			if (controller.timeOutWatcher != null)
			{
				synchronized (controller.timeOutWatcher)
				{
					// Set before notify so a watchdog between its scan and its wait does not
					// sleep.
					controller.timeOutWatcher.woken = true;
					controller.timeOutWatcher.notify();
				}
			}
		}

		public Thread getThreadInstance()
		{
			return thread;
		}

		public void interrupt()
		{
			if (thread != null)
			{
				thread.interrupt();
			}
		}

		public boolean isTimedOut()
		{
			// busySince -1 or 0 never times out. Example: busySince 1,000 and uptime 62,000 give
			// 61,000 > 60,000, so true.
			if ((busySince > 0) && (SystemClock.uptimeMillis() - busySince > 60 * 1000))
			{
				Logger.i("mg_download", name + " timed out (since " + busySince + ")");
				return true;
			}
			else
			{
				return false;
			}
		}

		public void kill()
		{
			// Only a flag; pair it with interrupt to end a wait at once.
			killed = true;
		}

		public void start()
		{
			// The name is set before the thread starts so that run's logs can use it.
			name = "DownloadProcessorThread" + index;
			Thread dpt = new Thread(this, name);
			dpt.start();
		}
	}

	/**
	 * Watchdog for timed out threads
	 */
	static class TimeOutWatcherThread implements Runnable
	{
		private DownloadController	controller;

		/** Set when a processor thread wakes this watcher; read and cleared under this object's monitor. */
		boolean						woken;

		TimeOutWatcherThread(DownloadController controller)
		{
			this.controller = controller;
		}

		@Override
		public void run()
		{
			while (controller.running)
			{
				boolean notifyThreads = false;
				synchronized (this)
				{
					// Cleared under the lock before the scan, so a wake-up arriving after it is
					// kept.
					woken = false;
					for (int i = 0; i < controller.processorThreads.length; i++)
					{
						DownloadProcessorThread thread = controller.processorThreads[i];
						// TIMED_WAITING counts as busy here, so a worker pausing between steps
						// keeps the watchdog polling.
						if ((thread != null) && (thread.getThreadInstance() != null) && (thread.getThreadInstance().getState() != Thread.State.WAITING))
						{
							notifyThreads = true;
							break;
						}
					}
				}
				if (notifyThreads)
				{
					for (int i = 0; i < controller.processorThreads.length; i++)
					{
						DownloadProcessorThread thread = controller.processorThreads[i];
						if ((thread != null) && (thread.isTimedOut()))
						{
							// Logs the stuck thread's stack before it is replaced.
							Logger.i("mg_download", Logger.toString(thread.getThreadInstance().getStackTrace()));
							thread.kill();
							thread.interrupt();
							// Gives the interrupted thread a moment before a new thread takes over
							// the same slot; the slot's processor stays in place.
							Utils.sleep(100L);
							if (controller.running)
							{
								controller.processorThreads[i] = new DownloadProcessorThread(controller, i);
								controller.processorThreads[i].start();
							}
						}
					}

					synchronized (this)
					{
						try
						{
							// Polls once a second while any worker is busy.
							wait(1000);
						}
						catch (InterruptedException e)
						{
						}
					}
				}
				else
				{
					synchronized (this)
					{
						try
						{
							// A wake-up that came after the scan is not lost: the threads are scanned again
							if (!woken)
							{
								wait();
							}
						}
						catch (InterruptedException e)
						{
						}
					}
				}
			}
		}

		public void start()
		{
			Thread t = new Thread(this, "TimeOutWatcherThread");
			t.start();
		}
	}
}
