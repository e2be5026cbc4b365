package com.fenribex.files;

import java.util.List;

/**
 * Result of a DirScanner run: the directories and the files of the scanned directory, both as
 * lists of FileItem.
 */
public class DirContent {

	private final List dirs;
	private final List files;

	public DirContent(List dirs, List files) {
		this.dirs = dirs;
		this.files = files;
	}

	public List getDirs() {
		return dirs;
	}

	public List getFiles() {
		return files;
	}

}
