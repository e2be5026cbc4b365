/*
 * Reports download extensions and hosts by POST and app starts by GET, each on a background
 * AsyncTask. The POST calls stop once the persisted error counter goes above 5; HttpPostTask
 * raises that counter on each failure and clears it on success.
 */
package com.fenribex.analytics;

import android.content.Context;
import android.os.AsyncTask;

import com.fenribex.util.Logger;
import com.fenribex.util.PreferencesUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class CustomTracker {
	
	/**
	 * Fixed when the class loads by comparing two string literals; while it is false, each track
	 * method returns at once.
	 */
	private static final boolean enabled = "citrio".equals("mdm");

	public static void trackDownloadExt(Context context, String ext) {
		if (!enabled) {
			return;
		}
		// A send is allowed while the count is 0 through 5; after six failures in a row the count
		// is 6 and the call is skipped, and since only a successful post resets it, no further
		// posts are made.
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
		new HttpGetTask().execute(" http://www.jscount.com/a/YOUR_SITE_ID/YOUR_COUNTER_KEY/z");
	}

	/**
	 * Sends one GET request off the main thread and logs the response code.
	 */
	private static class HttpGetTask extends AsyncTask<String, Void, Void> {

		/**
		 * params[0] is the url.
		 */
		@Override
		protected Void doInBackground(String... params) {
			try {
				URL requestUrl = new URL(params[0]);
				HttpURLConnection httpConnection = (HttpURLConnection) requestUrl
						.openConnection();
				httpConnection.setConnectTimeout(5000);
				httpConnection.setReadTimeout(5000);
				httpConnection.setRequestMethod("GET");
				httpConnection.setUseCaches(false);
				int responseCode = httpConnection.getResponseCode();
				Logger.i("mg", "Sent GET request: " + responseCode);
				httpConnection.disconnect();
			} catch (IOException e) {
				Logger.e("mg", "Cannot send GET request", e);
			}
			return null;
		}
	}
}
