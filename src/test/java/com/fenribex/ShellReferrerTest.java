/*
 * Sends the INSTALL_REFERRER broadcast to the app's own package and reads the activity its
 * receiver started, if any. A data referrer starts MainActivity with a VIEW of the decoded url,
 * the fileName extra and fromReferrer. A data_non_logged_in referrer starts it on the metaurl
 * without its query, marked mdm_referrer, and banner starts nothing and only logs. Started intents
 * are then fed to ShellHarness.main to check what the activity does with them.
 */
package com.fenribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.fenribex.host.App;
import com.fenribex.util.PreferencesUtils;
import com.fenribex.view.fragments.BrowserFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The install referrer broadcast (com.android.vending.INSTALL_REFERRER) and the first launch it
 * leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellReferrerTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Setting the package limits delivery to the app's own receivers. The idle lets onReceive run,
	 * and getNextStartedActivity gives null when the receiver started nothing.
	 */
	private Intent referrerBroadcast(String referrer) {
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(app.getPackageName()).putExtra("referrer", referrer));
		App.idle(500);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void dataReferrerStartsTheAppOnItsDownload() throws Exception {
		// The url becomes the started intent's data and product_file_Name its fileName extra.
		String data = ShellHarness.encode(new JSONObject()
				.put("url", "https://example.com/files/setup.zip").put("product_file_Name", "setup.zip"));

		Intent started = referrerBroadcast("utm_source=site&data=" + data);

		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("https://example.com/files/setup.zip", started.getDataString());
		assertTrue(started.getBooleanExtra("fromReferrer", false));
		assertEquals("setup.zip", started.getStringExtra("fileName"));
		assertTrue(ShellHarness.events().contains("Install Event/Launch with referrer/Data"));

		MainActivity main = ShellHarness.main(started).get();

		assertEquals("setup.zip", ShellHarness.message(ShellHarness.downloadPrompt(main)));
		// The preference marks the user as referred, so no Organic Install Event may be sent for
		// this launch.
		assertTrue(PreferencesUtils.getBoolean(main, "fromReferrer", false));
		for (String event : ShellHarness.events()) {
			assertFalse(event, event.startsWith("Organic Install Event"));
		}
	}

	@Test
	public void nonLoggedInReferrerOpensItsPageWithoutTheQuery() throws Exception {
		String data = ShellHarness.encode(new JSONObject()
				.put("metaurl", "http://installer.example/files/setup.zip?token=1"));

		Intent started = referrerBroadcast("data_non_logged_in=" + data);

		assertEquals("http://installer.example/files/setup.zip", started.getDataString());
		assertTrue(started.getBooleanExtra("mdm_referrer", false));
		assertTrue(started.getBooleanExtra("fromReferrer", false));
		assertTrue(ShellHarness.events().contains("Install Event/Launch with referrer/DataNonLoggedIn"));

		MainActivity main = ShellHarness.main(started).get();

		assertEquals(BrowserFragment.class, ShellHarness.section(main).getClass());
		assertEquals("http://installer.example/files/setup.zip", ShellHarness.loadedUrl(ShellHarness.section(main)));
		assertNull(ShellHarness.downloadPrompt(main));
	}

	@Test
	public void bannerReferrerRecordsTheInstall() {
		Intent started = referrerBroadcast("banner");

		assertNull(started);
		assertTrue(ShellHarness.events().contains("Install Event/Installed from banner/"));
	}

	@Test
	public void organicFirstLaunchIsRecordedOnce() {
		// The first activity is destroyed before a second start in the same process, yet across
		// both launches exactly one organic first-launch event may exist. fromReferrer must stay
		// false.
		ActivityController<MainActivity> first = ShellHarness.start(new Intent(Intent.ACTION_MAIN));
		first.pause().stop().destroy();
		ShellHarness.start(new Intent(Intent.ACTION_MAIN));

		int organic = 0;
		List<String> events = ShellHarness.events();
		for (String event : events) {
			if (event.startsWith("Organic Install Event/First launch/")) {
				organic++;
			}
		}
		assertEquals(events.toString(), 1, organic);
		assertFalse(PreferencesUtils.getBoolean(app, "fromReferrer", false));
	}
}
