/*
 * Handles install-referrer broadcasts by reading the "referrer" extra. A value of exactly "banner"
 * is tracked. A "data" parameter is then taken from the referrer, and only when it is absent is
 * "data_non_logged_in" tried. The chosen value is decoded to JSON by InstallParamDecoder, and the
 * main activity is opened with a URL from it plus flag extras. Any exception is printed and ends
 * handling silently.
 */
package com.fenribex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenribex.analytics.AnalyticsManager;
import com.fenribex.misc.InstallParamDecoder;
import com.fenribex.util.SystemUtils;
import com.fenribex.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferrerCatcher extends BroadcastReceiver {

	private void processData(Context context, String data) throws JSONException {
		JSONObject json = InstallParamDecoder.parse(data);

		// Requires "url", and getString also throws when "product_file_Name" is missing, which
		// sends control to onReceive's catch with no launch.
		if (json != null && json.has("url")) {
			String url = json.getString("url");
			Bundle extras = new Bundle();
			extras.putBoolean("fromReferrer", true);
			String downloadFileName = json.getString("product_file_Name");
			extras.putString("fileName", downloadFileName);
			AnalyticsManager analyticsManager = new AnalyticsManager(context);
			analyticsManager.track("Install Event", "Launch with referrer", "Data");
			SystemUtils.startMainActivity(context, Uri.parse(url), extras);
		}
	}

	private void processDataNonLoggedIn(Context context, String data) throws JSONException {
		JSONObject json = InstallParamDecoder.parse(data);

		if (json != null && json.has("metaurl")) {
			String url = json.getString("metaurl");
			Bundle extras = new Bundle();
			extras.putBoolean("fromReferrer", true);
			extras.putBoolean("mdm_referrer", true);
			AnalyticsManager analyticsManager = new AnalyticsManager(context);
			analyticsManager.track("Install Event", "Launch with referrer", "DataNonLoggedIn");
			SystemUtils.startMainActivity(context, Uri.parse(url.split("\\?")[0]), extras);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			String referrer = extras.getString("referrer");
			if (referrer != null) {
				try {
					if ("banner".equals(referrer)) {
						new AnalyticsManager(context).track("Install Event", "Installed from banner", "");
					}
					// "data" wins whenever it is present, even if "data_non_logged_in" is also
					// there.
					String data = Utils.getRawParamFromPairs(referrer, "data");
					if (data != null) {
						processData(context, data);
					} else {
						String dataNonLoggedIn = Utils.getRawParamFromPairs(referrer, "data_non_logged_in");
						if (dataNonLoggedIn != null) {
							processDataNonLoggedIn(context, dataNonLoggedIn);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
