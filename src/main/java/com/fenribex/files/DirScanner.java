/*
 * Lists one directory on a background thread and posts the result to a Handler as message 100,
 * whose obj is a DirContent holding directory items and file items. When the directory is the
 * shared root sentinel, the entries come from Storage's list of root directories instead of the
 * file system. Otherwise entries are split into directories and files, and each list is sorted by
 * name using Comparators. In scan mode 1 on a restricted volume, selectable directories are placed
 * ahead of the others. The owner may call cancel from another thread; run checks the volatile flag
 * between steps and exits without sending anything once it is set.
 */
package com.fenribex.files;

import android.os.Handler;
import android.os.Message;

import com.fenribex.storage.Storage;
import com.fenribex.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * File system scanner.
 *
 */
public class DirScanner extends Thread {

	/**
	 * Sentinel for the list of roots, matched by identity, so a separately created File("/") is
	 * treated as an ordinary directory; callers must pass the instance from getListOfRootsDir.
	 */
	private static final File listOfRootsFile = new File("/");
	
	/** Flag indicating that scaning was cancelled */
	private volatile boolean canceled;
	
	/** Directory to scan */
	private File dir;
	
	/** Receiver of results */
	private Handler handler;
	
	/** Flag indicating that files should be listed */
	private boolean listFiles = true;

	/** Flag indicating that directories should be listed */
	private boolean listDirs = true;
	
	/** 
	 * Scan mode. In mode 1, directories on a restricted volume that are
	 * enabled to select are listed before the other directories.
	 */
	private int scanMode;

	public DirScanner(File dir, Handler handler, int scanMode) {
		super("DirScanner");
		this.dir = dir;
		this.handler = handler;
		this.scanMode = scanMode;
	}

	/**
	 * Logs each time it finds the flag set, so one aborted scan logs once, at the check where it
	 * stops.
	 */
	private boolean checkCanceled() {
		if (canceled) { 
			Logger.i("mg", "Scan aborted"); 
			return true;
		}
		return false;
	}
	
	public static File getListOfRootsDir() { 
		return listOfRootsFile; 
	}
	
	public static boolean isListOfRoots(File f) { 
		return f == listOfRootsFile;
	}

	private void sendContent(List dirs, List files) {
		DirContent content = new DirContent(dirs, files);
		// The DirContent travels as the message's obj, and sendToTarget delivers it on the
		// handler's own thread, not on this scanner thread.
		Message msg = handler.obtainMessage(100);
		msg.obj = content;
		msg.sendToTarget();
		Logger.i("mg", "File list sent");
	}
	
	
	/**
	 * Used by the owner to cancel scanning process.
	 */
	public void cancel() {
		canceled = true;
	}
	
	public boolean isCurrentDirListOfRoots() {
		return dir == listOfRootsFile; 
	}

	@Override
	public void run() {
		Logger.i("mg", "Scanning directory " + dir);
		if (checkCanceled()) {
			return;
		}
		List dirItems = new ArrayList();
		List fileItems = new ArrayList();
		
		if (isCurrentDirListOfRoots()) {
			List rootDirs = Storage.INSTANCE.getListOfRootDirs();
			for (Iterator i=rootDirs.iterator(); i.hasNext();) {
				File rootDir = (File)i.next();
				dirItems.add(new FileItem(rootDir));
			}
		}
		else {
			// A null result occurs when dir is not a listable directory; the scan then still sends
			// an empty DirContent.
			File[] listedFiles = dir.listFiles(); 
			
			if (checkCanceled()) {
				return;
			}
			
			if (listedFiles == null) {
				Logger.i("mg", "No files returned");
			} 
			else {
				Logger.i("mg", "Found " + listedFiles.length + " files");
				
				if (checkCanceled()) {
					return;
				}
				
				// Restricted-volume branch: for entries a (selectable dir), b (file), c (disabled
				// dir), the first pass collects a, the second collects c and b, giving dirs [a, c]
				// and files [b].
				if (scanMode == 1 && Storage.INSTANCE.isOnRestrictedVolume(dir.getAbsolutePath())) {
					List selectableDirs = new ArrayList();
					List disabledDirs = new ArrayList();
				
					if (listDirs) {
						for (int i=0; i<listedFiles.length; i++) {
							if (checkCanceled()) {
								return;
							}
							File f = listedFiles[i];
							if (f.isDirectory()) {
								if (Storage.INSTANCE.isEnabledToSelect(f.getAbsolutePath())) {
									selectableDirs.add(new FileItem(f));
								}
							}
						}
					}
					
					for (int i=0; i<listedFiles.length; i++) {
						if (checkCanceled()) {
							return;
						}
						File f = listedFiles[i];
						if (f.isDirectory()) {
							if (listDirs && !Storage.INSTANCE.isEnabledToSelect(f.getAbsolutePath())) {
								disabledDirs.add(new FileItem(f));
							}
						}
						else {
							if (listFiles) {
								fileItems.add(new FileItem(f));
							}
						}
					}
					
					if (checkCanceled()) {
						return;
					}
					
					if (listDirs) {
						// The groups are sorted separately and then concatenated, so a selectable
						// "z" still comes before a disabled "a".
						Collections.sort(selectableDirs, Comparators.getForDirectory(1, true));
						Collections.sort(disabledDirs,  Comparators.getForDirectory(1, true));
						dirItems.addAll(selectableDirs);
						dirItems.addAll(disabledDirs);
					}
					
					if (checkCanceled()) {
						return;
					}

					if (listFiles) {
						Collections.sort(fileItems, Comparators.getForFile(1, true));
					}
				}
				else {
					for (int i=0; i<listedFiles.length; i++) {
						if (checkCanceled()) {
							return;
						}
						File f = listedFiles[i];
						if (f.isDirectory()) {
							if (listDirs) {
								dirItems.add(new FileItem(f));
							}
						}
						else {
							if (listFiles) {
								fileItems.add(new FileItem(f));
							}
						}
					}

					if (checkCanceled()) {
						return;
					}
	
					if (listDirs) {
						Collections.sort(dirItems, Comparators.getForDirectory(1, true));
					}
	
					if (checkCanceled()) {
						return;
					}
	
					if (listFiles) {
						Collections.sort(fileItems, Comparators.getForFile(1, true));
					}
				}
			}
		}
		
		// This last check means a cancel that arrives during sorting still stops the message from
		// being sent.
		if (checkCanceled()) {
			return;
		}
		
		sendContent(dirItems, fileItems);
	}

	/**
	 * The flag is not volatile, so it reliably applies only when set before start().
	 */
	public void setListDirs(boolean listDirs) {
		this.listDirs = listDirs;
	}

	public void setListFiles(boolean listFiles) {
		this.listFiles = listFiles;
	}
	
}
