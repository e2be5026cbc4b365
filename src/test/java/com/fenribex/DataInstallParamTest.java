/*
 * Checks that a "data" parameter holding Base64 JSON with a url and a file name reaches the app by
 * two routes. One route is an install referrer broadcast, which is expected to start MainActivity
 * on that url. The other is a view intent on an installer link, which is expected to show a prompt
 * with the file name. Malformed values are expected to start no activity, show no dialog and leave
 * the default screen in place.
 */
package com.fenribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.fenribex.host.App;
import com.fenribex.view.fragments.ActiveDownloadsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DataInstallParamTest {

	/**
	 * {"url":"http://127.0.0.1:9/files/setup.exe","product_file_Name":"app~1.apk"} in URL-safe
	 * Base64: it holds a '-' and ends in "==" padding.
	 */
	static final String DATA = "eyJ1cmwiOiJodHRwOi8vMTI3LjAuMC4xOjkvZmlsZXMvc2V0dXAuZXhlIiwicHJvZHVjdF9maWxlX05hbWUiOiJhcHB-MS5hcGsifQ==";

	/**
	 * Sends the broadcast only to this app's package, lets queued work run for 500 ms through
	 * App.idle, then takes the next started activity. A null result means the receiver started
	 * nothing.
	 */
	static Intent referrer(String referrer) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", referrer));
		App.idle(500);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void referrerDataOpensTheAppOnTheDownloadWithItsFileName() {
		// The data parameter comes after another parameter, so the referrer has to be parsed as a
		// query string rather than read whole.
		Intent started = referrer("utm_source=site&data=" + DATA);

		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("http://127.0.0.1:9/files/setup.exe"), started.getData());
		assertEquals("app~1.apk", started.getStringExtra("fileName"));
		assertTrue(started.getBooleanExtra("fromReferrer", false));
	}

	@Test
	public void installerLinkDataPromptsForTheDownloadByItsFileName() {
		// Uri.encode escapes the '=' padding, so the value survives as one query parameter and
		// must be decoded before the Base64 step.
		App.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://installer.example/fdm?data=" + Uri.encode(DATA))));

		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("app~1.apk", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void malformedDataGivesNothing() {
		// The first value holds a character outside the Base64 alphabets. The second uses only
		// Base64 characters, so the check also covers input that gets past that alphabet, and both
		// must start nothing.
		assertNull(referrer("data=not*base64"));
		assertNull(referrer("data=bm90IGpzb24"));

		MainActivity main = App.start(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://installer.example/fdm?data=not*base64")));
		// After bad data the container still holds the default ActiveDownloadsFragment, and no
		// prompt was shown.
		Fragment section = main.getSupportFragmentManager().findFragmentById(R.id.container);
		assertEquals(ActiveDownloadsFragment.class, section.getClass());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
