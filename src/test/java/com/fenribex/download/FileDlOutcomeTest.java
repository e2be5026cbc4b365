/*
 * Robolectric tests that drive the app as a user would and check how each file download ends.
 * Downloads are started through the Active downloads FAB dialog, a VIEW intent or the WebView's
 * download listener. The cases are: failed after a 404 or a refused connection; failed after a
 * dropped connection, with no bytes at a wrong offset; completed with the credentials typed into
 * the tab's auth dialog; and announced by a notification or a toast. Each test gets a fresh
 * TestServer, and the FileDlHarness helpers find views, confirm dialogs and read the manager's
 * items in list order.
 */
package com.fenribex.download;

import static com.fenribex.download.FileDlHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenribex.BrowserWebEngine;
import com.fenribex.MainActivity;
import com.fenribex.R;
import com.fenribex.host.App;
import com.fenribex.host.TestServer;
import com.fenribex.service.DownloadService;
import com.fenribex.storage.Storage;
import com.fenribex.view.dialogs.AddDownloadLinkDialog;
import com.fenribex.view.dialogs.ConfirmFileDownloadDialog;
import com.fenribex.view.fragments.ActiveDownloadsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserWebEngine.EngineShadow.class)
public class FileDlOutcomeTest {

	private TestServer server;
	/**
	 * Shared with serveSlowly, which trickles its reply until this latch reaches zero; a second
	 * countDown on a latch already at zero changes nothing.
	 */
	private final CountDownLatch release = new CountDownLatch(1);

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
	}

	@After
	public void tearDown() throws Exception {
		// Let go of any slowed reply first, or its handler keeps trickling 1 KB every 50 ms while
		// forgetDownloads waits up to 10 s for active downloads to reach zero.
		release.countDown();
		// The manager is process-wide, so without this the next test's count() and item(0) would
		// also see this test's downloads and listeners.
		forgetDownloads();
		server.stop();
	}

	/** Adds a link through the Active downloads section's FAB and confirms it. */
	private static void addLink(MainActivity main, String url) {
		main.showActiveDownloadsSection();
		App.idle(500);
		find(main.getWindow().getDecorView(), FloatingActionButton.class).performClick();
		App.idle(500);
		// dialog() finds the fragment by its class name used as the tag; the support AlertDialog
		// cast is needed for findViewById and getButton.
		android.support.v7.app.AlertDialog add = (android.support.v7.app.AlertDialog) dialog(main, AddDownloadLinkDialog.class).getDialog();
		((EditText) add.findViewById(R.id.add_download_link_url)).setText(url);
		// BUTTON_POSITIVE comes from the framework AlertDialog imported here; both dialog classes
		// inherit the same constant from DialogInterface.
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.idle(500);
		// The typed link is queued only once the confirmation dialog's positive button is pressed;
		// confirm waits up to 10 s for that dialog.
		confirm(main, ConfirmFileDownloadDialog.class);
	}

	@Test
	public void anHttp404AndARefusedConnectionEndFailed() throws Exception {
		int closedPort;
		// Binding port 0 takes a free port; closing the socket again leaves that port with no
		// listener, so the second download's connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		server.handle("/gone.zip", exchange -> {
			byte[] page = "<html><body>404 Not Found</body></html>".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html");
			boolean head = "HEAD".equals(exchange.getRequestMethod());
			// A length of -1 sends headers with no body, which is how HEAD is answered; a GET gets
			// the small HTML page with the 404.
			exchange.sendResponseHeaders(404, head ? -1 : page.length);
			if (!head) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(page);
				}
			}
			exchange.close();
		});
		MainActivity main = App.start();

		addLink(main, server.url("/gone.zip"));
		addLink(main, "http://127.0.0.1:" + closedPort + "/file.zip");

		// Items keep the order they were added in, so item(0) is the 404 link and item(1) is the
		// refused one.
		assertEquals(2, count());
		assertTrue("404 failed", App.waitFor(() -> item(0).isFailed(), 10000));
		assertTrue("refused failed", App.waitFor(() -> item(1).isFailed(), 30000));
		// The refused link never reaches this server, so the last request recorded must be the GET
		// for /gone.zip.
		assertEquals("GET /gone.zip -", server.requests.get(server.requests.size() - 1));
	}

	@Test
	public void aConnectionDroppedMidFileWithoutRangesEndsFailedAndWritesNothingAtAWrongOffset() throws Exception {
		final byte[] data = data(900_000);
		server.handle("/broken.bin", exchange -> {
			boolean head = "HEAD".equals(exchange.getRequestMethod());
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			// The full 900_000-byte length is declared with status 200 and no Accept-Ranges,
			// whatever Range the request carries.
			exchange.sendResponseHeaders(200, head ? -1 : data.length);
			if (!head) {
				// A third of the file, whatever Range asked, then the connection drops
				OutputStream out = exchange.getResponseBody();
				out.write(data, 0, 300_000);
				out.flush();
			}
			// Closing after 300_000 of the declared 900_000 bytes ends the body short, which the
			// client sees as a connection dropped mid-file.
			exchange.close();
		});
		MainActivity main = App.start(new Intent(Intent.ACTION_VIEW, Uri.parse(server.url("/broken.bin"))));
		confirm(main, ConfirmFileDownloadDialog.class);

		assertTrue("failed", App.waitFor(() -> only() != null && only().isFailed(), 40000));
		assertFalse(only().isCompleted());
		// A failed download never takes its final name.
		assertFalse(new File(Storage.INSTANCE.getBaseDownloadsDir(), "broken.bin").exists());
		byte[] part = Files.readAllBytes(new File(Storage.INSTANCE.getBaseDownloadsDir(), "broken.bin.part").toPath());
		// The .part file must match data from byte 0 for its whole length. For example, if a retry
		// got a fresh 200 reply starting at byte 0 and it was appended after the first 300_000
		// bytes, the bytes at offset 300_000 would hold data[0] onward, and this check would fail.
		assertArrayEquals(Arrays.copyOf(data, part.length), part);
		App.idle(1500);
		View row = row(main, item(0));
		// After 1.5 s the failed row still shows its download controls and a threads count of "0".
		assertEquals(View.VISIBLE, row.findViewById(R.id.adi_download_controls).getVisibility());
		assertEquals("0", ((TextView) row.findViewById(R.id.adi_threads)).getText().toString());
	}

	@Test
	public void theCredentialsGivenToTheTabGoWithItsDownload() throws Exception {
		final byte[] data = data(20_000);
		// The value a client sends for user "ann" and password "s3cret" under HTTP Basic
		// authentication: the Base64 of "user:password" after "Basic ".
		final String expected = "Basic " + Base64.getEncoder().encodeToString("ann:s3cret".getBytes(StandardCharsets.UTF_8));
		server.handle("/private/report.pdf", exchange -> {
			boolean head = "HEAD".equals(exchange.getRequestMethod());
			// Any request without exactly this header, HEAD included, gets a 401 with a Basic
			// challenge, so the file only completes if the download sends the credentials.
			if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				byte[] page = "<html><body>401 Unauthorized</body></html>".getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"files\"");
				exchange.getResponseHeaders().set("Content-Type", "text/html");
				exchange.sendResponseHeaders(401, head ? -1 : page.length);
				if (!head) {
					try (OutputStream out = exchange.getResponseBody()) {
						out.write(page);
					}
				}
			} else {
				exchange.getResponseHeaders().set("Content-Type", "application/pdf");
				exchange.sendResponseHeaders(200, head ? -1 : data.length);
				if (!head) {
					try (OutputStream out = exchange.getResponseBody()) {
						out.write(data);
					}
				}
			}
			exchange.close();
		});
		String url = server.url("/private/report.pdf");
		String host = url.substring("http://".length(), url.indexOf("/private"));
		MainActivity main = App.start();
		WebView web = webView(main);
		// Holds the user name and password the auth dialog passes to proceed.
		final String[] proceeded = new String[2];
		HttpAuthHandler handler = new HttpAuthHandler() {
			@Override
			public boolean useHttpAuthUsernamePassword() {
				// Reports that no stored credentials should be used, so the user has to fill in
				// the dialog.
				return false;
			}

			@Override
			public void proceed(String userName, String password) {
				proceeded[0] = userName;
				proceeded[1] = password;
			}
		};

		// The tab's page asks for credentials: the user gives them in the BasicAuthDialog
		shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, handler, host, "files");
		App.idle(500);
		AlertDialog auth = ShadowAlertDialog.getLatestAlertDialog();
		EditText userName = (EditText) find(auth.getWindow().getDecorView(), EditText.class);
		userName.setText("ann");
		// The password field is taken as the fourth child of the user name field's parent, so this
		// index depends on the dialog's layout order.
		EditText password = (EditText) ((android.view.ViewGroup) userName.getParent()).getChildAt(3);
		password.setText("s3cret");
		auth.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.idle(500);
		assertEquals("ann", proceeded[0]);
		// With them the page turns out to be a file, which the WebView hands over
		shadowOf(web).getDownloadListener().onDownloadStart(url, "Mozilla", null, "application/pdf", data.length);
		confirm(main, ConfirmFileDownloadDialog.class);

		assertTrue("completed", App.waitFor(() -> only() != null && only().isCompleted(), 15000));
		assertArrayEquals(data, Files.readAllBytes(new File(Storage.INSTANCE.getBaseDownloadsDir(), "report.pdf").toPath()));
	}

	@Test
	public void inTheBackgroundTheServiceShowsTheRunningDownloadAndItsCompletion() throws Exception {
		// serveSlowly sends the first 300_000 bytes at once, then 1 KB every 50 ms until release
		// is counted down.
		byte[] data = data(600_000);
		serveSlowly(server, "/big.zip", "application/zip", data, release);
		Context context = RuntimeEnvironment.getApplication();
		// The "alerts" preference is set before the app starts; the notification checks below
		// depend on it being on.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("alerts", true).commit();
		MainActivity main = App.start();
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create().bind();
		shadowOf(webView(main)).getDownloadListener().onDownloadStart(server.url("/big.zip"), "Mozilla", null, "application/zip", data.length);
		confirm(main, ConfirmFileDownloadDialog.class);
		assertTrue("running", App.waitFor(() -> only() != null && only().isRunning(), 15000));

		// The user leaves the app: the activity pauses and lets go of the service
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		service.unbind();

		// After the activity pauses and unbinds, the service has gone to the foreground with a
		// notification titled for one running download.
		Notification ongoing = shadowOf(service.get()).getLastForegroundNotification();
		assertEquals(context.getString(R.string.msg_download_notification_title, 1), shadowOf(ongoing).getContentTitle());
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1 carries the progress. Half of the data arrives at once (300_000 of
		// 600_000 bytes), so progress can reach 50 while the rest still trickles.
		assertTrue("progress shown", App.waitFor(() -> shadowOf(notifications).getNotification(1) != null
				&& shadowOf(notifications).getNotification(1).extras.getInt(Notification.EXTRA_PROGRESS) >= 50, 10000));
		Notification progress = shadowOf(notifications).getNotification(1);
		assertEquals(context.getString(R.string.msg_download_notification_title, 1), shadowOf(progress).getContentTitle());
		assertTrue(String.valueOf(shadowOf(progress).getContentText()), shadowOf(progress).getContentText().toString().contains(" of "));

		// Let the reply finish, so the download completes and notification id 0 announces it under
		// the file name.
		release.countDown();
		assertTrue("completed", App.waitFor(() -> only() != null && only().isCompleted(), 15000));
		assertTrue("completion notified", App.waitFor(() -> shadowOf(notifications).getNotification(0) != null, 5000));
		Notification done = shadowOf(notifications).getNotification(0);
		assertEquals("big.zip", shadowOf(done).getContentTitle());
		assertEquals(context.getString(R.string.msg_download_complete_text), shadowOf(done).getContentText());

		// A tap on the ongoing notification goes to Active downloads
		Intent tap = shadowOf(ongoing.contentIntent).getSavedIntent();
		MainActivity again = App.start(tap);
		assertEquals(ActiveDownloadsFragment.class, again.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
	}

	@Test
	public void aCompletedDownloadIsAnnouncedOverTheVisibleApp() throws Exception {
		// A small file that completes quickly while MainActivity stays in front.
		server.serve("/tune.ogg", "audio/ogg", data(10_000));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("alerts", true).commit();
		MainActivity main = App.start();

		shadowOf(webView(main)).getDownloadListener().onDownloadStart(server.url("/tune.ogg"), "Mozilla", null, "audio/ogg", 10_000);
		confirm(main, ConfirmFileDownloadDialog.class);

		String announced = main.getString(R.string.msg_download_completed, "tune.ogg");
		// The app announces completion with a toast carrying the file name; the test waits until
		// the latest toast shows exactly that text.
		assertTrue("announced", App.waitFor(() -> announced.equals(ShadowToast.getTextOfLatestToast()), 15000));
	}
}
