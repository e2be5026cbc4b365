/*
 * Holds the main activity through a weak reference so the holder does not keep it alive; get
 * returns null when nothing was set or the activity has been collected.
 */
package com.fenribex.common;

import com.fenribex.MainActivity;

import java.lang.ref.WeakReference;

public class MainActivityHolder {
	
	private WeakReference<MainActivity> activityRef;
	
	public MainActivityHolder() {
	}
	
	public MainActivityHolder(MainActivity mainActivity) {
		activityRef = new WeakReference<>(mainActivity);
	}
	
	public MainActivity get() {
		if (activityRef == null) {
			return null;
		}
		return activityRef.get();
	}
	
	public void set(MainActivity mainActivity) {
		activityRef = new WeakReference<>(mainActivity);
	}

}
