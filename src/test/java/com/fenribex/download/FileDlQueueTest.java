/*
 * Tests how a file gets into the download queue and what name it is saved under. The entry points
 * are the WebView's download listener with a Content-Disposition, VIEW intents of a plain URL, a
 * redirecting link or a content URI, the add-link dialog, and the tab's Save link menu. Where a
 * confirmation dialog appears, it is confirmed through FileDlHarness. The saved bytes are compared
 * with the served data, and the database row or the Active downloads list is checked where it
 * matters. tearDown clears the process-wide download manager before stopping the server.
 */
package com.fenribex.download;

import static com.fenribex.download.FileDlHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.fenribex.BrowserWebEngine;
import com.fenribex.MainActivity;
import com.fenribex.R;
import com.fenribex.db.DbHelper;
import com.fenribex.download.core.FileDownload;
import com.fenribex.host.App;
import com.fenribex.host.TestServer;
import com.fenribex.storage.Storage;
import com.fenribex.view.dialogs.AddDownloadLinkDialog;
import com.fenribex.view.dialogs.ConfirmFileDownloadDialog;
import com.fenribex.view.fragments.ActiveDownloadsFragment;
import com.fenribex.view.fragments.BrowserFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserWebEngine.EngineShadow.class)
public class FileDlQueueTest {

	private TestServer server;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
	}

	@After
	public void tearDown() throws Exception {
		// The manager outlives the test's application, so its items and listeners are cleared here
		// or the next test's only() would return null.
		forgetDownloads();
		server.stop();
	}

	/** Serves data at path as the attachment report.pdf; a HEAD request gets the headers alone */
	private void serveReport(String path, byte[] data) {
		// The Content-Disposition always names report.pdf, whatever the path, so a saved name of
		// report.pdf proves the header was used rather than the URL.
		server.handle(path, exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "application/pdf");
			exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"report.pdf\"");
			boolean head = "HEAD".equals(exchange.getRequestMethod());
			// A length of -1 answers HEAD with headers and no body.
			exchange.sendResponseHeaders(200, head ? -1 : data.length);
			if (!head) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(data);
				}
			}
			exchange.close();
		});
	}

	@Test
	public void aBrowserDownloadIsConfirmedAndSavedUnderItsContentDispositionName() throws Exception {
		final byte[] data = data(200_000);
		serveReport("/get", data);
		MainActivity main = App.start();
		WebView web = webView(main);

		// The URL path ends in "get", so only the Content-Disposition passed here and sent by the
		// server can yield report.pdf.
		shadowOf(web).getDownloadListener().onDownloadStart(server.url("/get?id=7"), "Mozilla", "attachment; filename=\"report.pdf\"",
				"application/pdf", data.length);
		confirm(main, ConfirmFileDownloadDialog.class);

		assertTrue("completed", App.waitFor(() -> only() != null && only().isCompleted(), 20000));
		File file = new File(Storage.INSTANCE.getBaseDownloadsDir(), "report.pdf");
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));
		// The database holds exactly one row for the finished download, with the file name, its
		// absolute path, both sizes equal to 200_000 and a finish time.
		List<FileDownload> rows = DbHelper.getInstance().getAllFileDownloads(true, true);
		assertEquals(1, rows.size());
		FileDownload row = rows.get(0);
		assertEquals("report.pdf", row.getFileName());
		assertEquals(file.getAbsolutePath(), row.getLocalPath());
		assertEquals(Long.valueOf(data.length), row.getTotalSize());
		assertEquals(Long.valueOf(data.length), row.getBytesDownloaded());
		assertNotNull(row.getFinished());
	}

	@Test
	public void aViewIntentOfAFileUrlOpensActiveDownloadsAndQueuesItUnderTheUrlName() throws Exception {
		byte[] data = data(50_000);
		server.serve("/music/song.mp3", "audio/mpeg", data);

		MainActivity main = App.start(new Intent(Intent.ACTION_VIEW, Uri.parse(server.url("/music/song.mp3"))));

		// A VIEW intent of a file URL switches to Active downloads before the download is even
		// confirmed.
		assertEquals(ActiveDownloadsFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
		confirm(main, ConfirmFileDownloadDialog.class);
		assertTrue("completed", App.waitFor(() -> only() != null && only().isCompleted(), 20000));
		assertArrayEquals(data, Files.readAllBytes(new File(Storage.INSTANCE.getBaseDownloadsDir(), "song.mp3").toPath()));
		ListView list = find(main.getWindow().getDecorView(), ListView.class);
		// The list holds exactly one row, so the intent queued the file once.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void aViewIntentOfALinkThatRedirectsIsQueuedUnderTheNameOfTheFileItLeadsTo() throws Exception {
		byte[] data = data(20_000);
		server.handle("/get", exchange -> {
			exchange.getResponseHeaders().set("Location", "/files/report");
			// A 302 with no body that points to /files/report, which answers with a
			// Content-Disposition.
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		serveReport("/files/report", data);

		MainActivity main = App.start(new Intent(Intent.ACTION_VIEW, Uri.parse(server.url("/get?id=7"))));
		confirm(main, ConfirmFileDownloadDialog.class);

		// Checked right after confirming, before completion: the name already comes from the
		// redirect target's header, not from "get" or "report".
		assertEquals("report.pdf", item(0).getFileName());
		assertTrue("completed", App.waitFor(() -> only() != null && only().isCompleted(), 20000));
		assertArrayEquals(data, Files.readAllBytes(new File(Storage.INSTANCE.getBaseDownloadsDir(), "report.pdf").toPath()));
	}

	/** A media provider that resolves content://media.test/* to one file's path */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Static, so the test can set it before Robolectric creates the provider instance.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "video/mp4";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aViewIntentOfAContentUriQueuesTheFileItResolvesTo() throws Exception {
		File video = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
		// Puts a real 1000-byte file in the app's cache dir for the provider to point at.
		Files.write(video.toPath(), data(1000));
		MediaProvider.path = video.getAbsolutePath();
		Robolectric.setupContentProvider(MediaProvider.class, "media.test");

		MainActivity main = App.start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://media.test/video/5"), "video/mp4"));

		assertEquals(ActiveDownloadsFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
		confirm(main, ConfirmFileDownloadDialog.class);
		assertEquals(1, count());
		// The queued item holds the local path the provider resolved, not the content URI, and its
		// name is that path's last segment.
		assertEquals(video.getAbsolutePath(), item(0).getFileUrl());
		assertEquals("clip.mp4", item(0).getFileName());
	}

	@Test
	public void theAddLinkDialogRefusesAnEmptyLinkAndQueuesATypedOne() throws Exception {
		byte[] data = data(30_000);
		server.serve("/dl/archive.zip", "application/zip", data);
		MainActivity main = App.start();
		main.showActiveDownloadsSection();
		App.idle(500);

		find(main.getWindow().getDecorView(), FloatingActionButton.class).performClick();
		App.idle(500);
		AlertDialog add = (AlertDialog) dialog(main, AddDownloadLinkDialog.class).getDialog();
		EditText link = add.findViewById(R.id.add_download_link_url);
		// Pressing OK with the field still empty must keep the dialog open and put the invalid
		// link error on the field.
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.idle(500);
		assertTrue("still open", add.isShowing());
		assertEquals(main.getString(R.string.msg_invalid_download_link), String.valueOf(link.getError()));

		link.setText(server.url("/dl/archive.zip"));
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.idle(500);
		assertFalse(add.isShowing());
		confirm(main, ConfirmFileDownloadDialog.class);
		assertTrue("completed", App.waitFor(() -> only() != null && only().isCompleted(), 20000));
		assertArrayEquals(data, Files.readAllBytes(new File(Storage.INSTANCE.getBaseDownloadsDir(), "archive.zip").toPath()));
	}

	@Test
	public void aLinkAnsweringHtmlOpensInATabUnlessSavingIsForcedByTheSaveLinkMenu() throws Exception {
		byte[] page = "<html><body>hello</body></html>".getBytes("UTF-8");
		server.serve("/page", "text/html; charset=UTF-8", page);
		String url = server.url("/page");

		MainActivity main = App.start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		// An HTML answer opens a browser tab that loads the URL, and nothing is queued.
		assertTrue("tab opened", App.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BrowserFragment
				&& url.equals(shadowOf(webView(main)).getLastLoadedUrl()), 10000));
		assertEquals(0, count());

		BrowserFragment tab = (BrowserFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
		// Fakes a long-press on a link to the same URL, so the Save link menu item has an anchor
		// to act on.
		WebView.HitTestResult hit = new WebView.HitTestResult();
		hit.setType(WebView.HitTestResult.SRC_ANCHOR_TYPE);
		hit.setExtra(url);
		shadowOf(webView(main)).setHitTestResult(hit);
		// Save link queues the link even though it answers HTML, and no confirmation dialog is
		// pressed before completion.
		tab.onContextItemSelected(new RoboMenuItem(R.id.cm_save_link));

		assertTrue("completed", App.waitFor(() -> only() != null && only().isCompleted(), 20000));
		// The page is saved as page.html, a name the URL "/page" does not carry.
		assertArrayEquals(page, Files.readAllBytes(new File(Storage.INSTANCE.getBaseDownloadsDir(), "page.html").toPath()));
	}
}
