package com.fenribex.download;

import com.fenribex.util.Logger;
import com.fenribex.util.Utils;

/**
 * Watchdog for timed out threads
 */
class DownloadController$TimeOutWatcherThread implements Runnable
{
	private DownloadController	controller;

	/** Set when a processor thread wakes this watcher; read and cleared under this object's monitor. */
	boolean						woken;

	DownloadController$TimeOutWatcherThread(DownloadController controller)
	{
		this.controller = controller;
	}

	@Override
	public void run()
	{
		// When every processor thread is in WAITING, this thread waits with no timeout until a
		// processor thread wakes it. Otherwise it polls once per second.
		while (controller.running)
		{
			boolean notifyThreads = false;
			synchronized (this)
			{
				woken = false;
				for (int i = 0; i < controller.processorThreads.length; i++)
				{
					DownloadController$DownloadProcessorThread thread = controller.processorThreads[i];
					// A thread inside wait(100) is TIMED_WAITING, not WAITING, so it counts as
					// busy here.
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
					DownloadController$DownloadProcessorThread thread = controller.processorThreads[i];
					if ((thread != null) && (thread.isTimedOut()))
					{
						Logger.i("mg_download", Logger.toString(thread.getThreadInstance().getStackTrace()));
						// The stuck thread is flagged and interrupted. A new thread then takes the
						// same slot index, unless the controller has stopped.
						thread.kill();
						thread.interrupt();
						Utils.sleep(100L);
						if (controller.running)
						{
							controller.processorThreads[i] = new DownloadController$DownloadProcessorThread(controller, i);
							controller.processorThreads[i].start();
						}
					}
				}

				synchronized (this)
				{
					try
					{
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
