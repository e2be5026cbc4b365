/*
 * Drives MainActivity with intents and checks which section fragment, browser tab and download
 * prompt follow. Intents arrive either at launch, passed through SplashScreenActivity by
 * ShellHarness.start, or later through ActivityController.newIntent while the activity lives.
 * Every newIntent is followed by 500 ms of main-looper idling, because section changes and dialogs
 * happen in posted work that an immediate assertion would miss. Each test gets its own TestServer,
 * which tearDown stops so it does not outlive the test.
 */
package com.fenribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.fenribex.download.DownloadFacade;
import com.fenribex.download.FileDownloadItem;
import com.fenribex.host.App;
import com.fenribex.host.TestServer;
import com.fenribex.view.fragments.ActiveDownloadsFragment;
import com.fenribex.view.fragments.BrowserFragment;
import com.fenribex.view.fragments.FileListFragment;
import com.fenribex.view.fragments.TorrentsFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


/**
 * Intents reaching MainActivity (through the launcher or while it lives): section actions, VIEW
 * of pages, downloads, referrer and installer links.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellIntentTest {

	private TestServer server;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
	}

	/**
	 * The server is stopped even for tests that never served from it, since setUp creates one for
	 * every test.
	 */
	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The section is whatever fragment sits in R.id.container, so each action must replace the
	 * fragment there, not add its own elsewhere.
	 */
	@Test
	public void sectionActionsOpenTheirSections() {
		ActivityController<MainActivity> main =
				ShellHarness.start(new Intent("fenribex.intent.action.OPEN_FILE_LIST"));
		assertEquals(FileListFragment.class, ShellHarness.section(main.get()).getClass());

		main.newIntent(new Intent("fenribex.intent.action.OPEN_FILE_DOWNLOADS"));
		App.idle(500);
		assertEquals(ActiveDownloadsFragment.class, ShellHarness.section(main.get()).getClass());

		main.newIntent(new Intent("fenribex.intent.action.OPEN_TORRENT_DOWNLOADS"));
		App.idle(500);
		assertEquals(TorrentsFragment.class, ShellHarness.section(main.get()).getClass());
	}

	/**
	 * Cancelling must remove the prompt, and recreation must not bring it back even though the
	 * recreated activity still holds the launch intent with its fileName extra.
	 */
	@Test
	public void aDownloadLinkIsPromptedOnceEvenWhenTheActivityIsRecreated() {
		ActivityController<MainActivity> main = ShellHarness.start(
				ShellHarness.view("https://example.com/files/a.zip").putExtra("fileName", "a.zip"));
		assertEquals(ActiveDownloadsFragment.class, ShellHarness.section(main.get()).getClass());
		DialogFragment prompt = ShellHarness.downloadPrompt(main.get());
		assertEquals("a.zip", ShellHarness.message(prompt));
		prompt.getDialog().cancel();
		App.idle(500);
		assertNull(ShellHarness.downloadPrompt(main.get()));

		main.recreate();
		App.idle(1000);

		assertNull(ShellHarness.downloadPrompt(main.get()));
		assertEquals(ActiveDownloadsFragment.class, ShellHarness.section(main.get()).getClass());
	}

	/**
	 * An html VIEW is loaded as a page, never offered as a download. The first intent gives the
	 * only tab (count 1); the second adds a tab (count 2) rather than reusing the first.
	 */
	@Test
	public void htmlOpensInANewBrowserTab() {
		ActivityController<MainActivity> main = ShellHarness.start(
				new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/Download/page.html"), "text/html"));
		MainActivity activity = main.get();
		assertEquals(1, activity.getBrowserTabsCount());
		assertEquals("file:///sdcard/Download/page.html", ShellHarness.loadedUrl(ShellHarness.section(activity)));
		assertNull(ShellHarness.downloadPrompt(activity));

		main.newIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(
				Uri.parse("https://example.com/page"), "text/html"));
		App.idle(500);

		assertEquals(2, activity.getBrowserTabsCount());
		assertEquals("https://example.com/page", ShellHarness.loadedUrl(ShellHarness.section(activity)));
		assertNull(ShellHarness.downloadPrompt(activity));
	}

	@Test
	public void referredLinkOpensInTheBrowserOnlyForAListedSourceHost() {
		ActivityController<MainActivity> main = ShellHarness.start(new Intent(Intent.ACTION_MAIN));
		MainActivity activity = main.get();
		// Row 5 leads to the file list, the section expected to remain when a referred link is
		// refused.
		ShellHarness.openDrawerRow(activity, 5);

		main.newIntent(ShellHarness.view("http://other.example/files/a.zip").putExtra("mdm_referrer", true));
		App.idle(500);
		assertEquals(FileListFragment.class, ShellHarness.section(activity).getClass());
		assertNull(ShellHarness.downloadPrompt(activity));

		main.newIntent(ShellHarness.view("http://www.installer.example/files/a.zip").putExtra("mdm_referrer", true));
		App.idle(500);
		assertEquals(BrowserFragment.class, ShellHarness.section(activity).getClass());
		assertEquals("http://www.installer.example/files/a.zip", ShellHarness.loadedUrl(ShellHarness.section(activity)));
		assertNull(ShellHarness.downloadPrompt(activity));
	}

	@Test
	public void installerLinkQueuesTheDownloadItCarries() throws Exception {
		byte[] apk = new byte[2048];
		server.serve("/app.apk", "application/vnd.android.package-archive", apk);
		// The data parameter is URL-safe Base64 of the JSON without padding, as
		// ShellHarness.encode builds it. Its url points at the local server, so the accepted
		// download can be checked on the wire.
		String data = ShellHarness.encode(new JSONObject().put("url", server.url("/app.apk")).put("product_file_Name", "app.apk"));

		MainActivity main = ShellHarness.start(ShellHarness.view("https://installer.example/fdm?data=" + data)).get();

		assertEquals(ActiveDownloadsFragment.class, ShellHarness.section(main).getClass());
		DialogFragment prompt = ShellHarness.downloadPrompt(main);
		assertEquals("app.apk", ShellHarness.message(prompt));
		((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download runs off the main thread, so waitFor polls for up to 10000 ms until a
		// single file entry exists and reports completion.
		assertTrue(App.waitFor(() -> DownloadFacade.getFilesArray().size() == 1
				&& ((FileDownloadItem) DownloadFacade.getFilesArray().valueAt(0)).isCompleted(), 10000));
		// The first 12 characters of the last request, "GET /app.apk", show the file was fetched
		// from the path the encoded link carried.
		assertEquals("GET /app.apk", server.requests.get(server.requests.size() - 1).substring(0, 12));
	}

	@Test
	public void unknownSchemeIsIgnored() {
		ActivityController<MainActivity> main = ShellHarness.start(new Intent(Intent.ACTION_MAIN));
		MainActivity activity = main.get();
		ShellHarness.openDrawerRow(activity, 5);

		// An ftp link is not taken up. The section stays on the file list, no prompt shows, and
		// the download list stays empty even with a fileName extra present.
		main.newIntent(ShellHarness.view("ftp://example.com/files/a.zip").putExtra("fileName", "a.zip"));
		App.idle(500);

		assertEquals(FileListFragment.class, ShellHarness.section(activity).getClass());
		assertNull(ShellHarness.downloadPrompt(activity));
		assertEquals(0, DownloadFacade.getFilesArray().size());
	}
}
