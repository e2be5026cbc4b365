/*
 * Posts a single name=value form field to a url on a background thread and records the outcome in
 * the persisted error counter that CustomTracker reads before each send. The parameters arrive in
 * the order url, parameter name, parameter value.
 */
package com.fenribex.analytics;

import android.content.Context;
import android.os.AsyncTask;

import com.fenribex.util.Logger;
import com.fenribex.util.PreferencesUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

class HttpPostTask extends AsyncTask<String, Void, Void> {

	private Context context;

	public HttpPostTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(String... params) {
		boolean successfulSent = false;
		HttpURLConnection httpConnection = null;
		try {
			String url = params[0];
			String paramName = params[1];
			String paramValue = params[2];
			// Encoding to UTF-8 bytes first makes Content-Length count bytes rather than
			// characters: "h=é" is 3 characters but 4 bytes.
			byte[] requestData = (paramName + "=" + paramValue)
					.getBytes(Charset.forName("UTF-8"));
			int requestLength = requestData.length;
			URL requestUrl = new URL(url);
			httpConnection = (HttpURLConnection) requestUrl
					.openConnection();
			httpConnection.setDoOutput(true);
			// Redirects are not followed, so a 3xx response counts as a failure below.
			httpConnection.setInstanceFollowRedirects(false);
			httpConnection.setConnectTimeout(5000);
			httpConnection.setReadTimeout(5000);
			httpConnection.setRequestMethod("POST");
			httpConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			httpConnection.setRequestProperty("charset", "utf-8");
			httpConnection.setRequestProperty("Content-Length",
					Integer.toString(requestLength));
			httpConnection.setUseCaches(false);
			DataOutputStream wr = new DataOutputStream(
					httpConnection.getOutputStream());
			wr.write(requestData);
			wr.flush();
			wr.close();

			int responseCode = httpConnection.getResponseCode();
			Logger.i("mg", "Sent POST request: " + responseCode);
			// Only HTTP 200 counts as success; any other code, or an IOException, leaves
			// successfulSent false.
			successfulSent = responseCode == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			Logger.e("mg", "Cannot send POST request", e);
		} finally {
			// Runs in finally so the connection is released on both the success path and the
			// exception path.
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
		}
		// the error counter lets the tracker stop after repeated failures
		if (successfulSent) {
			// A success sets the count back to 0, so earlier failures no longer count toward the
			// limit of 5.
			PreferencesUtils.putInt(context,
					"custom.tracker.errors.count", 0);
		} else {
			int errorCount = PreferencesUtils.getInt(
					context, "custom.tracker.errors.count", 0);
			PreferencesUtils.putInt(context,
					"custom.tracker.errors.count", errorCount + 1);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
	}

}
