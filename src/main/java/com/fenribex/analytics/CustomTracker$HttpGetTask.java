package com.fenribex.analytics;

import android.os.AsyncTask;

import com.fenribex.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one GET request off the main thread and logs the response code.
 */
class CustomTracker$HttpGetTask extends AsyncTask<String, Void, Void> {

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
