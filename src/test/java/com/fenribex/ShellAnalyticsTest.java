/*
 * Checks the hits an analytics tracker receives from a started MainActivity, read back through
 * ShellHarness.hits and ShellHarness.events. One test drives the activity through stop and restart
 * and looks for the session events and the restart event. The other sends a hand-built exception
 * straight to AnalyticsManager and checks how its stack traces are encoded. Hits are maps keyed by
 * parameters such as &t for the hit type, &cd for the screen name, &exd for the exception
 * description and &exf for the fatal flag.
 */
package com.fenribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenribex.host.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

/**
 * Analytics as the stand-in tracker receives it: the screen view at start, the session events
 * when the app stops, and its restart.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellAnalyticsTest {

	@Test
	public void stoppingSendsTheSessionEventsAndComingBackTheRestart() {
		ActivityController<MainActivity> main = ShellHarness.start(new Intent(Intent.ACTION_MAIN));
		// The first hit is the screen view of MainActivity sent at start.
		Map<String, String> first = ShellHarness.hits().get(0);
		assertEquals("screenview", first.get("&t"));
		assertEquals("MainActivity", first.get("&cd"));
		// Two tabs are added to the one open at start, hence the three tabs in the session event.
		main.get().addNewBrowserTab("https://example.com/one", false);
		main.get().addNewBrowserTab("https://example.com/two", false);
		App.idle(500);

		// Stopping the activity is what sends the session events checked below.
		main.pause().stop();

		List<String> events = ShellHarness.events();
		assertTrue(events.toString(), events.contains("Session/3 tab(s) session/3"));
		assertTrue(events.contains("Session/Less than 3 files in Downloads/0"));
		assertTrue(events.contains("Session/Less than 3 torrents in Downloads/0"));

		// Coming back after the stop reports a RESTARTED UI event.
		main.restart().resume();

		assertTrue(ShellHarness.events().contains("UI Event/Activity RESTARTED/"));
	}

	@Test
	public void anExceptionReachesAnalyticsWithItsClassNamesShortened() {
		ShellHarness.start(new Intent(Intent.ACTION_MAIN));
		RuntimeException cause = new RuntimeException();
		cause.setStackTrace(new StackTraceElement[] {
				new StackTraceElement("com.fenribex.Config", "read", null, -2)});
		NullPointerException failure = new NullPointerException();
		failure.initCause(cause);
		failure.setStackTrace(new StackTraceElement[] {
				new StackTraceElement("com.fenribex.download.DownloadManager", "load", "DownloadManager.java", 10),
				new StackTraceElement("android.app.Activity", "performCreate", "Activity.java", 20)});

		new com.fenribex.analytics.AnalyticsManager(RuntimeEnvironment.getApplication()).trackException(failure, true);

		Map<String, String> hit = ShellHarness.hits().get(ShellHarness.hits().size() - 1);
		assertEquals("exception", hit.get("&t"));
		// Worked encoding: NullPointerException becomes NPE; the com.fenribex and android prefixes
		// shrink to a leading dot; frames are joined with &; the file name sits in brackets, empty
		// when null; the line number is kept even at -2. The cause follows after | under its
		// simple class name.
		assertEquals("NPE$.download.DownloadManager.load[DownloadManager.java]:10&.app.Activity.performCreate[Activity.java]:20"
				+ "|RuntimeException:.Config.read[]:-2", hit.get("&exd"));
		// trackException's true argument arrives as "1".
		assertEquals("1", hit.get("&exf"));
	}
}
