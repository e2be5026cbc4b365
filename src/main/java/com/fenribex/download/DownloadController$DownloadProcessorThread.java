package com.fenribex.download;

import android.os.SystemClock;

import com.fenribex.util.Logger;

/**
 * Thread that runs the download processor of one pool slot.
 */
class DownloadController$DownloadProcessorThread implements Runnable
{
	private Thread		thread;

	/**
	 * -1 while idle; otherwise the uptime at which the current step began. The watcher reads this
	 * to detect a step running longer than 60 s.
	 */
	private volatile long		busySince;

	private volatile boolean	killed;

	/** Set by the controller when it wakes this slot; read and cleared under this object's monitor. */
	boolean				notified;

	private String		name;

	private DownloadController	controller;

	private int			index;

	public DownloadController$DownloadProcessorThread(DownloadController controller, int index)
	{
		this.controller = controller;
		this.index = index;
	}

	@Override
	public void run()
	{
		thread = Thread.currentThread();
		// Priority 2 is below Thread.NORM_PRIORITY (5).
		thread.setPriority(2);
		Logger.i("mg_download", name + " thread started");

		// killed is checked again before each step, so a thread replaced by the watcher stops
		// after its current step.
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
					wakeUpWatcherThread();
					while (!killed)
					{
						busySince = SystemClock.uptimeMillis();
						// Null means keep going, and the thread waits up to 100 ms between steps.
						// Any other result hands the slot on. Paused (false) keeps this processor
						// in its slot only if no next processor is found.
						Boolean finished = loop(dp);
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
			// This call may also change the slot's occupant.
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
			// Any throwable from process is passed to onError. The resulting status then decides
			// whether the loop ends.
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
			notified = false;
		}
	}

	private void doTimedWait()
	{
		synchronized (this)
		{
			try
			{
				wait(100);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	private boolean isActiveDownloadProcessor()
	{
		controller.checkNextDownloadProcessor(index, false);
		return controller.getActiveDpFromPool(index) != null;
	}

	private void wakeUpWatcherThread()
	{
		if (controller.timeOutWatcher != null)
		{
			synchronized (controller.timeOutWatcher)
			{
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
		// The > 0 test excludes the idle value -1. Uptime does not advance during deep sleep, so
		// device sleep does not count toward the 60 000 ms.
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
		killed = true;
	}

	public void start()
	{
		name = "DownloadProcessorThread" + index;
		// The thread field is set only once run begins, so getThreadInstance returns null until
		// then.
		Thread dpt = new Thread(this, name);
		dpt.start();
	}
}
