/*
 * Sends screen views, events and exception reports to Google Analytics through one tracker per
 * key, created lazily with the tracking id read in the constructor. Exception reports first pass
 * through composeDescription, which packs the exception type, its top two stack frames and its
 * cause's top frame into one string of at most 150 characters.
 */
package com.fenribex.analytics;

import android.content.Context;

import com.fenribex.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fenribex.util.Logger;

import java.util.HashMap;

public class AnalyticsManager {
	
	/**
	 * Static, so a tracker created by one instance is reused by every other instance of this
	 * class.
	 */
	private static HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();
	private String trackingId;
	private Context context;
	
	public AnalyticsManager(Context context) {
		this.context = context;
		trackingId = context.getString(R.string.ga_tracking_id);
	}
	
	/**
	 * Appends "Class.method[file]:line". The known prefixes are cut at index 12 or 7, which keeps
	 * their final dot: com.fenribex.ui.Foo becomes .ui.Foo. The file name is left empty when it
	 * is unknown or starts with the shortened class name and a dot.
	 */
	private void addStackTraceElement(StringBuilder sb,
			StackTraceElement stackTraceElement) {
		String className = stackTraceElement.getClassName();
		if (className.startsWith("com.fenribex.")) {
			className = className.substring(12);
		}
		if (className.startsWith("android.")) {
			className = className.substring(7);
		}
		String fileName = stackTraceElement.getFileName();
		if (fileName == null || fileName.startsWith(className + ".")) {
			fileName = "";
		}
		sb.append(className);
		sb.append(".");
		sb.append(stackTraceElement.getMethodName());
		sb.append("[");
		sb.append(fileName);
		sb.append("]:");
		sb.append(stackTraceElement.getLineNumber());
	}
	
	private void appendSimpleName(StringBuilder sb, Throwable throwable) {
		String simpleName = throwable.getClass().getSimpleName();
		// Shortening the most common exception name leaves more of the 150-character description
		// for stack frames.
		if (simpleName.equals("NullPointerException")) {
			simpleName = "NPE";
		}
		sb.append(simpleName);
	}
	
	private String composeDescription(Throwable cause) {
		StringBuilder sb = new StringBuilder();
		appendSimpleName(sb, cause);
		sb.append("$");
		StackTraceElement[] stackTrace = cause.getStackTrace();
		if (stackTrace != null && stackTrace.length > 0) {
			addStackTraceElement(sb, stackTrace[0]);
			if (stackTrace.length > 1) {
				sb.append("&");
				addStackTraceElement(sb, stackTrace[1]);
			}
		}
		if (cause.getCause() != null) {
			sb.append("|");
			appendSimpleName(sb, cause.getCause());
			sb.append(":");
			stackTrace = cause.getCause().getStackTrace();
			if (stackTrace != null && stackTrace.length > 0) {
				addStackTraceElement(sb, stackTrace[0]);
			}
			
		}
		// Keeps only the first 150 characters, so the cause part and the second frame are the
		// first to be lost.
		if (sb.length() > 150) {
			return sb.substring(0, 150);
		}
		return sb.toString();
	}
	
	/**
	 * Creates the tracker the first time a key is asked for and caches it; later calls return the
	 * cached tracker even when a different trackingId is passed.
	 */
	synchronized private Tracker getTracker(TrackerName trackerId, 
			String trackingId) {
	  if (!trackers.containsKey(trackerId)) {
	
	    GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
	    Tracker t = analytics.newTracker(trackingId);
	    trackers.put(trackerId, t);

	  }
	  return trackers.get(trackerId);
	}

	public void track() {
		Tracker t = getTracker(TrackerName.APP_TRACKER, trackingId);
		// Every screen view is reported under this one fixed screen name.
		t.setScreenName("MainActivity");
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	public void track(String category, String action, String label) {
		Tracker t = getTracker(TrackerName.APP_TRACKER, trackingId);

	    HitBuilders.EventBuilder builder =
	        new HitBuilders.EventBuilder();
	    // Sets the raw hit parameters for event category, action and label directly.
	    builder.set("&ec", category);
	    builder.set("&ea", action);
	    builder.set("&el", label);
	    t.send(builder.build());
	}
	
	public void trackException(Throwable cause, boolean fatal) {
		Tracker t = getTracker(TrackerName.APP_TRACKER, trackingId);

	    String description = composeDescription(cause);

	    Logger.i("mg", "Sending ex: " + description);
	    HitBuilders.ExceptionBuilder builder =
	        new HitBuilders.ExceptionBuilder();
	    builder.set("&exd", description);
	    // The fatal flag is sent as the string "1" or "0".
	    builder.set("&exf", fatal ? "1" : "0");
	    t.send(builder.build());
	}
}
