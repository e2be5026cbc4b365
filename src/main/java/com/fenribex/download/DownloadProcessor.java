/*
 * Drives one download's native task through a state machine, advancing one step each time a worker
 * thread calls process. Each step applies at most one queued operation if the current status
 * allows it. It then either queues the next automatic operation, CREATE from PENDING or START from
 * CREATED, or reads the native task state to finish a pending transition. Commands sent to the
 * task set an in-between status such as CREATING or PAUSING, and the on-task callbacks replace it
 * once readTaskState reports the matching native state. Progress reads are enabled by per-level
 * reference counts and spaced out by tickCount.
 */
package com.fenribex.download;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.fenribex.MainApplication;
import com.fenribex.jni.Wrapper;
import com.fenribex.util.Logger;

import java.util.LinkedList;

public abstract class DownloadProcessor {
	/**
	 * Built once by create and reused by every later command.
	 */
	private DownloadTask task;
	/**
	 * Read only while the native task reports running. It blocks the started and resumed callbacks
	 * and progress reads from then on.
	 */
	private boolean canceled;
	/**
	 * Advanced only by readProgress. Until the task runs it stays 0, so the state line in
	 * processTaskNativeState is logged on every call.
	 */
	private long tickCount;
	private Thread thread;

	private Status status = Status.PENDING;
	/**
	 * Each process call takes at most one operation from the head, so operations run in the order
	 * they were queued.
	 */
	private LinkedList operations = new LinkedList();

	/**
	 * Indexed by ProgressReadLevel ordinal. Each entry counts how many registrations asked for
	 * that level, and any value above zero enables it.
	 */
	private byte[] progressReadLevelCounts = new byte[ProgressReadLevel.values().length];
	
	public DownloadProcessor() {
		for (int i=0; i<progressReadLevelCounts.length; i++) progressReadLevelCounts[i] = 0;
	}

	/** Reads the native task state and updates the processing status accordingly */
	private void processTaskNativeState() {
		// thread is set by process, so this method relies on being reached only through process.
		String tName = thread.getName();
		int taskState = readTaskState();
		if ((tickCount % 1000) == 0) Logger.i("mg_download", tName+" reading state #"+getId()+": "+taskState);
		if (taskState == Wrapper.DLNTASKSTATECREATED()) {
			// The CREATED native state moves the status on only once. Later reads while the status
			// is CREATED change nothing.
			if (status == Status.CREATING) {
				onTaskCreated();
				Logger.i("mg_download", tName + " task created #"+getId());
			}
		} else if (taskState == Wrapper.DLNTASKSTATERUNNING()) {
			if (canceled) {
				if (status == Status.STARTING && !TextUtils.isEmpty(task.readTaskFileName())) {
					// A canceled task is stopped only while starting, once its file name is known
					Logger.i("mg_download", tName + " stopping #"+getId());
					stop();
				}
			} else {
				if (status == Status.STARTING) {
					onTaskStarted();
					Logger.i("mg_download", tName + " task started #"+getId());
				}
				if (status == Status.RESUMING) {
					onTaskResumed();
					Logger.i("mg_download", tName + " task resumed #"+getId());
				}
				// Once a pause or stop has been sent, progress reading stops even while the task
				// still reports running.
				if (status != Status.PAUSING && status != Status.STOPPING) {
					// Keep reading while started or resumed
					readProgress();
				}
			}
		} else if (taskState == Wrapper.DLNTASKSTATEPAUSED()) {
			if (status == Status.PAUSING) {
				onTaskPaused();
				Logger.i("mg_download", tName + " task paused #"+getId());
			}
		} else if (taskState == Wrapper.DLNTASKSTATEFINISHED()) {
			// A finished native state means stopped if a stop was requested, and completed
			// otherwise.
			if (status == Status.STOPPING) {
				onTaskStopped();
				Logger.i("mg_download", tName + " task stopped #"+getId());
			} else {
				onTaskCompleted();
				Logger.i("mg_download", tName + " task finished #"+getId());
			}
		} else {
			Logger.i("mg_download", tName + " unknown task state #"+getId());
			onError();
		}
	}
	
	/**
	 * Each array element adds one to its level, so a level listed twice counts twice.
	 * removeProgressReadLevels undoes this count for count.
	 */
	public synchronized void addProgressReadLevels(ProgressReadLevel[] progressReadLevels) {
		for (ProgressReadLevel level : progressReadLevels) {
			progressReadLevelCounts[level.ordinal()]++;
		}
	}
	
	/**
	 * The status becomes CREATING before the task exists, so if newDownloadTask returns null the
	 * status goes straight to FAILED and task.create is never called. The thread count comes from
	 * the "threads" preference and defaults to 0.
	 */
	public void create() {
		setStatus(Status.CREATING);
		Logger.i("mg_download", "DownloadProcessor.create()");
		if (task == null) {
			task = newDownloadTask();
			if (task == null) {
				Logger.e("mg_download", "Cannot create download task #" + getId());
				onError();
				return;
			}
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());
			int maxThreads = sharedPrefs.getInt("threads", 0);
			task.setMaxThreads(maxThreads);
		}

		task.create();
	}

	public boolean enqueueOp(Operation operation) {
		return operations.offer(operation);
	}

	/** Thread in which this processor currently works */
	public Thread getCurrentThread() {
		return thread;
	}
	
	public DownloadTask getDownloadTask() {
		return task;
	}

	public abstract long getId();
	
	/** Status of processing - not native loading status!!! */
	public Status getStatus() {
		return status;
	}

	public abstract DownloadType getType();

	public synchronized boolean hasProgressReadLevel(ProgressReadLevel progressReadLevel) {
		return progressReadLevelCounts[progressReadLevel.ordinal()] > 0;
	}

	/**
	 * CANCELED and every in-between status count as active. Only PAUSED, STOPPED, FAILED and
	 * FINISHED do not.
	 */
	public boolean isActive() {
		return status != Status.PAUSED && status != Status.STOPPED && status != Status.FAILED && status != Status.FINISHED;
	}
	
	protected abstract DownloadTask newDownloadTask();

	protected void onError() {
		setStatus(Status.FAILED);
	}

	protected void onTaskCompleted() {
		setStatus(Status.FINISHED);
	}

	protected void onTaskCreated() {
		setStatus(Status.CREATED);
	}

	protected void onTaskPaused() {
		setStatus(Status.PAUSED);
	}

	protected void onTaskResumed() {
		setStatus(Status.RESUMED);
	}

	protected void onTaskStarted() {
		setStatus(Status.STARTED);
	}

	protected void onTaskStopped() {
		setStatus(Status.STOPPED);
	}

	/**
	 * Uses task without a null check. process calls this only from STARTED or RESUMED, which both
	 * require a task to exist.
	 */
	public void pause() {
		setStatus(Status.PAUSING);
		Logger.i("mg_download", "DownloadProcessor.pause()");
		task.pause();
	}

	/** Processes state machine of concrete download 
	 * @param thread - thread which will work with DownloadTask now*/
	public void process(Thread thread) {
		this.thread = thread;
		String tName = thread.getName();
		Operation operation = (Operation) operations.poll();
		if (operation != null) {
			Logger.i("mg_download", tName + " pending " + operation + " to #"+getId()+" {" + status + "}");
			switch (operation) {
			case CREATE: {
				if (status == Status.PENDING) {
					Logger.i("mg_download", tName + " creating #"+getId());
					create();	
				}
				break;
			}
			case START: {
				if (status == Status.CREATED) {
					Logger.i("mg_download", tName + " starting #"+getId());
					start();	
				}
				break;
			}
			case PAUSE: {
				// Ignore pause when not running for this processor
				if (status == Status.STARTED || status == Status.RESUMED) {
					Logger.i("mg_download", tName + " pausing #"+getId());
					pause();
				}
				break;
			}
			case RESUME: {
				// Before create there is no task to resume; the pending status then creates it.
				if ((status == Status.PENDING || status == Status.PAUSED) && task != null) {
					Logger.i("mg_download", tName + " resuming #"+getId());
					resume();
				}
				break;
			}
			case STOP: {
				if (status == Status.STARTED || status == Status.PAUSED || status == Status.RESUMED || status == Status.CANCELED) {
					Logger.i("mg_download", tName + " stopping #"+getId());
					stop();
				}
				break;
			}
			}
		}
		// STOPPED, CANCELED, FAILED and FINISHED have no case, so the processor does nothing more.
		// PAUSED is left only when a RESUME operation arrives.
		switch (status) {
		case PENDING:
			enqueueOp(Operation.CREATE);
			break;
		case CREATED:
			enqueueOp(Operation.START);
			break;
		case CREATING:
		case STARTING:
		case STARTED:
		case PAUSING:
		case RESUMED:
		case RESUMING:
		case STOPPING:
			processTaskNativeState();
			break;
		case PAUSED:
			break;
		}
	}

	protected void readFilesFrequentProgress() {
	}

	protected void readFilesInfrequentProgress() {
	}

	protected void readFilesMediumFrequencyProgress() {
	}

	protected void readFrequentProgress() {
	}

	protected void readInfrequentProgress() {
	}

	protected void readMediumFrequencyProgress() {
	}

	/**
	 * Example for the task and files progress levels: tick 100 reads infrequent progress only,
	 * tick 40 medium, tick 15 frequent, and tick 7 nothing. Task info is read on every tenth tick.
	 * The counter advances even when no level is active.
	 */
	public void readProgress() {
		if (hasProgressReadLevel(ProgressReadLevel.TASK_PROGRESS)) {
			if (tickCount % 100 == 0) {
				readInfrequentProgress();
			} else if (tickCount % 20 == 0) {
				readMediumFrequencyProgress();
			} else if (tickCount % 5 == 0) {
				readFrequentProgress();
			}
		}
		
		if (hasProgressReadLevel(ProgressReadLevel.TASK_INFO)) {
			if (tickCount % 10 == 0) {
				readTaskInfo();
			}
		}

		if (hasProgressReadLevel(ProgressReadLevel.TASK_FILES_PROGRESS)) {
			if (tickCount % 100 == 0) {
				readFilesInfrequentProgress();
			} else if (tickCount % 20 == 0) {
				readFilesMediumFrequencyProgress();
			} else if (tickCount % 5 == 0) {
				readFilesFrequentProgress();
			}
		}
		tickCount++;
	}

	protected void readTaskInfo() {
		
	}

	public int readTaskState() {
		// The native state is narrowed to int before it is compared with the Wrapper constants.
		return (int) task.readTaskState();
	}

	public synchronized void removeProgressReadLevels(ProgressReadLevel[] progressReadLevels) {
		for (ProgressReadLevel level : progressReadLevels) {
			progressReadLevelCounts[level.ordinal()]--;
		}
	}
	
	public void resume() {
		setStatus(Status.RESUMING);
		Logger.i("mg_download", "DownloadProcessor.resume()");
		task.resume();
	}

	/**
	 * Only sets the flag. The actual stop comes later from processTaskNativeState, once the status
	 * is STARTING and the task reports a file name.
	 */
	public void setCanceled() {
		canceled = true;
	}

	/**
	 * A plain field write with no lock. Status is read and changed by the thread that calls
	 * process.
	 */
	public void setStatus(Status status) {
		this.status = status;
	}

	public void start() {
		setStatus(Status.STARTING);
		Logger.i("mg_download", "DownloadProcessor.start()");
		task.start();
	}
	
	public void stop() {
		setStatus(Status.STOPPING);
		Logger.i("mg_download", "DownloadProcessor.stop()");
		task.stop();
	}

	/** Processing status of a download processor */
	public enum Status {
		PENDING, CREATING, CREATED, STARTING, STARTED, PAUSING, PAUSED, RESUMING, RESUMED, STOPPING, STOPPED, CANCELED, FAILED, FINISHED
	}

	/** Operations queued to a download processor */
	public enum Operation {
		CREATE, START, PAUSE, RESUME, STOP
	}
}
