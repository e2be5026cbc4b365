package com.fenribex.analytics;

import android.content.Context;

import com.fenribex.R;
import com.google.android.gms.analytics.b;
import com.google.android.gms.analytics.d;
import com.google.android.gms.analytics.e;
import com.google.android.gms.analytics.g;
import com.google.android.gms.analytics.i;
import com.fenribex.util.Logger;

import java.util.HashMap;

public class AnalyticsManager {
	
	/**
	 * Static, so the cached trackers live for the whole process and are shared by every
	 * AnalyticsManager instance.
	 */
	private static HashMap<TrackerName, i> trackers = new HashMap<TrackerName, i>();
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
		if (simpleName.equals("NullPointerException")) {
			simpleName = "NPE";
		}
		sb.append(simpleName);
	}
	
	/**
	 * One-line summary: name, "$", up to two top frames joined by "&", then "|", the cause's name,
	 * ":" and its top frame. Example: "NPE$.ui.Foo.bar[Foo.java]:42&.ui.Foo.run[Foo.java]:10".
	 */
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
		// Capped at 150 characters; anything beyond that, often the cause part, is dropped.
		if (sb.length() > 150) {
			return sb.substring(0, 150);
		}
		return sb.toString();
	}
	
	/**
	 * trackingId is used only when the tracker is first created; later calls get the cached one,
	 * whatever id they pass.
	 */
	synchronized private i getTracker(TrackerName trackerId, 
			String trackingId) {
	  if (!trackers.containsKey(trackerId)) {
	
	    b analytics = b.a(context);
	    i t = analytics.a(trackingId);
	    trackers.put(trackerId, t);

	  }
	  return trackers.get(trackerId);
	}

	public void track() {
		i t = getTracker(TrackerName.APP_TRACKER, trackingId);
		t.a("MainActivity");
		t.a(new g().a());
	}
	
	public void track(String category, String action, String label) {
		i t = getTracker(TrackerName.APP_TRACKER, trackingId);

	    d builder =
	        new d();
	    // "&ec", "&ea" and "&el" are the Analytics event category, action and label parameters.
	    builder.a("&ec", category);
	    builder.a("&ea", action);
	    builder.a("&el", label);
	    t.a(builder.a());
	}
	
	public void trackException(Throwable cause, boolean fatal) {
		i t = getTracker(TrackerName.APP_TRACKER, trackingId);

	    String description = composeDescription(cause);

	    Logger.i("mg", "Sending ex: " + description);
	    e builder =
	        new e();
	    // "&exd" is the exception description and "&exf" the fatal flag, sent as "1" or "0".
	    builder.a("&exd", description);
	    builder.a("&exf", fatal ? "1" : "0");
	    t.a(builder.a());
	}
}
