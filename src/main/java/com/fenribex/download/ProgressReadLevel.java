package com.fenribex.download;

/**
 * What a listener wants the processors to read while a task runs. The ordinal indexes the
 * per-processor registration counts.
 */
public enum ProgressReadLevel {
	/** Bytes downloaded, total size and speed of the task */
	TASK_PROGRESS,
	/** Task details such as the torrent file list */
	TASK_INFO,
	/** Progress of every file of a torrent */
	TASK_FILES_PROGRESS
}
