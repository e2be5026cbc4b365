package com.fenribex.analytics;

import android.content.Context;

import com.fenribex.util.PreferencesUtils;

import java.util.Locale;

public class CustomTracker {
	
	/**
	 * Every method returns at once unless this flag is true.
	 */
	private static final boolean enabled = "citrio".equals("mdm");

	public static void trackDownloadExt(Context context, String ext) {
		if (!enabled) {
			return;
		}
		// Posting stops once consecutive failures have raised the stored counter above 5;
		// HttpPostTask maintains that counter.
		if (PreferencesUtils.getInt(context,
				"custom.tracker.errors.count", 0) <= 5) {
			new HttpPostTask(context).execute("http://stats.example/StatisticsExtentions.jsp",
					"ext",
					ext.toLowerCase(Locale.getDefault()));
		}
	}

	public static void trackDownloadHost(Context context, String host) {
		if (!enabled) {
			return;
		}
		if (PreferencesUtils.getInt(context,
				"custom.tracker.errors.count", 0) <= 5) {
			new HttpPostTask(context).execute("http://stats.example/Statistics.jsp",
					"h",
					host);
		}
	}

	public static void trackStart() {
		if (!enabled) {
			return;
		}
		new CustomTracker$HttpGetTask().execute(" http://www.jscount.com/a/YOUR_SITE_ID/YOUR_COUNTER_KEY/z");
	}
}
