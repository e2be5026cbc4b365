/*
 * Robolectric tests of file download controls. They cover pause and resume with a ranged request
 * for the rest, pause and resume racing the start of a slot, resume while every slot is busy,
 * cancel, clear, pause all, and picking up downloads left running when the service starts. Each
 * test gets two TestServers and one latch, release, which slow handlers wait on. tearDown opens
 * the latch before stopping the servers so no held response blocks them, and forgets the
 * downloads.
 */
package com.fenribex.download;

import static com.fenribex.download.FileDlHarness.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fenribex.MainActivity;
import com.fenribex.R;
import com.fenribex.db.DbHelper;
import com.fenribex.download.core.FileDownload;
import com.fenribex.host.App;
import com.fenribex.host.TestServer;
import com.fenribex.service.DownloadService;
import com.fenribex.storage.Storage;
import com.fenribex.view.dialogs.CancelDownloadDialog;
import com.fenribex.view.dialogs.ConfirmFileDownloadDialog;
import com.fenribex.view.dialogs.PauseDownloadsDialog;
import com.fenribex.view.dialogs.RemoveDownloadDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileDlControlTest {

	private final TestServer[] servers = new TestServer[2];
	/**
	 * Handed to serveSlowly and awaited by the handler in the slot test. tearDown counts it down
	 * so blocked handlers return.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	/**
	 * 600000 bytes, so half done means at least 300000.
	 */
	private final byte[] data = data(600_000);

	@Before
	public void setUp() throws Exception {
		servers[0] = new TestServer();
		servers[1] = new TestServer();
	}

	@After
	public void tearDown() throws Exception {
		// Opens the latch first so handlers still writing can finish before the servers stop.
		release.countDown();
		forgetDownloads();
		servers[0].stop();
		servers[1].stop();
	}

	/** Opens url from a VIEW intent, confirms it and waits until half of it has come. */
	private MainActivity startHalfDone(String url) {
		MainActivity main = App.start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		confirm(main, ConfirmFileDownloadDialog.class);
		// only() is null before the item exists and bytes downloaded is null before the first
		// bytes, so both are checked before the comparison.
		assertTrue("half done", App.waitFor(() -> only() != null && only().isRunning() && only().getBytesDownloaded() != null
				&& only().getBytesDownloaded() >= data.length / 2, 15000));
		return main;
	}

	private static boolean noneActive() {
		return DownloadFacade.getDownloadsSnapshot().getActiveDownloads() == 0;
	}

	@Test
	public void pauseKeepsThePartialFileAndResumeFetchesOnlyTheRest() throws Exception {
		TestServer server = servers[0];
		serveSlowly(server, "/movie.avi", "video/avi", data, release);
		MainActivity main = startHalfDone(server.url("/movie.avi"));
		FileDownloadItem item = item(0);

		click(main, item, R.id.button_dl_pause);
		// Waits both for no active download and for the resume button to be shown.
		assertTrue("paused", App.waitFor(() -> noneActive() && row(main, item).findViewById(R.id.button_dl_resume).isShown(), 10000));
		// The partial data is kept under the name with .part added.
		long kept = new File(Storage.INSTANCE.getBaseDownloadsDir(), "movie.avi.part").length();
		assertTrue(kept >= data.length / 2);
		assertEquals(Long.valueOf(kept), item.getFileDownload().getBytesDownloaded());
		assertEquals(4, DbHelper.getInstance().getAllFileDownloads(false, false).get(0).getStatus());

		click(main, item, R.id.button_dl_resume);
		assertTrue("completed", App.waitFor(() -> item.isCompleted(), 15000));
		assertArrayEquals(data, Files.readAllBytes(new File(Storage.INSTANCE.getBaseDownloadsDir(), "movie.avi").toPath()));
		// The last request asks for the rest only. For example, kept = 300000 gives
		// bytes=300000-599999.
		assertEquals("GET /movie.avi bytes=" + kept + "-" + (data.length - 1), server.requests.get(server.requests.size() - 1));
	}

	@Test
	public void pauseAndResumeBeforeTheSlotWorksOnTheDownloadStillRunIt() throws Exception {
		servers[0].serve("/movie.avi", "video/avi", data);
		App.start();
		// The row is saved and marked paused before the manager gets it, so it starts paused.
		FileDownload fd = DbHelper.getInstance().saveNewFileDownload(servers[0].url("/movie.avi"), "video/avi", data.length, "movie.avi");
		fd.setPaused();
		DownloadManager.instance.add(fd);
		FileDownloadItem item = item(0);

		// The slot's thread waits for this lock, so the resume reaches the processor before its task is created
		synchronized (DownloadManager.instance.controller.processors) {
			DownloadFacade.resume(item);
			DownloadFacade.pause(item);
			DownloadFacade.resume(item);
		}
		// Stops waiting on either outcome, then requires completion.
		assertTrue("ended", App.waitFor(() -> item.isCompleted() || item.isFailed(), 15000));
		assertTrue(item.isCompleted());
		assertArrayEquals(data, Files.readAllBytes(new File(Storage.INSTANCE.getBaseDownloadsDir(), "movie.avi").toPath()));
	}

	@Test
	public void aDownloadResumedWhileEverySlotIsBusyRunsWhenOneIsFree() throws Exception {
		App.start();
		// without ranges, so each download keeps its slot until release
		servers[0].handle("/", exchange -> {
			// A HEAD gets length -1, meaning no body. A GET sends its body only after release,
			// with no range support.
			exchange.sendResponseHeaders(200, "HEAD".equals(exchange.getRequestMethod()) ? -1 : data.length);
			try (OutputStream out = exchange.getResponseBody()) {
				release.await();
				out.write(data);
			} catch (InterruptedException e) {
				// the test ended
			}
			exchange.close();
		});
		String[] names = {"a.avi", "b.avi", "c.avi", "d.avi"};
		for (int i = 0; i < names.length; i++) {
			FileDownload fd = DbHelper.getInstance().saveNewFileDownload(servers[0].url("/" + names[i]), "video/avi", data.length, names[i]);
			// Only the fourth download, d.avi, is added paused.
			if (i == 3) {
				fd.setPaused();
			}
			DownloadManager.instance.add(fd);
			DownloadFacade.runThreads();
			// Expected active counts are 1, 2, 3, 3: three slots are taken, and paused d.avi adds
			// none.
			int running = Math.min(i + 1, 3);
			assertTrue("running", App.waitFor(() -> DownloadFacade.getDownloadsSnapshot().getActiveDownloads() == running, 15000));
		}
		FileDownloadItem paused = item(3);
		assertEquals("d.avi", paused.getFileName());

		// The resume comes while a, b and c hold every slot. Opening the latch lets them finish
		// and free one for d.
		DownloadFacade.resume(paused);
		release.countDown();

		assertTrue("d completed", App.waitFor(paused::isCompleted, 30000));
		assertArrayEquals(data, Files.readAllBytes(new File(Storage.INSTANCE.getBaseDownloadsDir(), "d.avi").toPath()));
	}

	@Test
	public void cancelAsksThenStopsTheDownloadAndRemovesIt() throws Exception {
		TestServer server = servers[0];
		serveSlowly(server, "/movie.avi", "video/avi", data, release);
		MainActivity main = startHalfDone(server.url("/movie.avi"));
		FileDownloadItem item = item(0);

		click(main, item, R.id.button_dl_cancel);
		confirm(main, CancelDownloadDialog.class);

		// The item leaves the list as soon as the cancel is confirmed, and the stop follows.
		assertEquals(0, count());
		assertTrue("stopped", App.waitFor(() -> item.isCancelled() && noneActive(), 10000));
		assertEquals(0, find(main.getWindow().getDecorView(), android.widget.ListView.class).getAdapter().getCount());
		// Cancelling deletes the partial file and the stored row.
		assertFalse(new File(Storage.INSTANCE.getBaseDownloadsDir(), "movie.avi.part").exists());
		assertTrue(DbHelper.getInstance().getAllFileDownloads(false, false).isEmpty());
	}

	@Test
	public void clearOnAFinishedRowAsksThenRemovesTheRowAndKeepsTheFile() throws Exception {
		TestServer server = servers[0];
		server.serve("/notes.txt", "text/plain", data);
		MainActivity main = App.start(new Intent(Intent.ACTION_VIEW, Uri.parse(server.url("/notes.txt"))));
		confirm(main, ConfirmFileDownloadDialog.class);
		assertTrue("completed", App.waitFor(() -> only() != null && only().isCompleted(), 15000));
		FileDownloadItem item = item(0);

		click(main, item, R.id.button_dl_clear);
		confirm(main, RemoveDownloadDialog.class);

		assertEquals(0, count());
		// Gives the list time to redraw before its adapter is counted.
		App.idle(500);
		assertEquals(0, find(main.getWindow().getDecorView(), android.widget.ListView.class).getAdapter().getCount());
		// Clearing removes only the row, and the downloaded file stays.
		assertTrue(new File(Storage.INSTANCE.getBaseDownloadsDir(), "notes.txt").exists());
		assertEquals(1, DbHelper.getInstance().getAllFileDownloads(true, true).size());
	}

	@Test
	public void pauseAllFromTheToolbarPausesEveryRunningFileDownload() throws Exception {
		serveSlowly(servers[0], "/a.bin", "application/octet-stream", data, release);
		serveSlowly(servers[1], "/b.bin", "application/octet-stream", data, release);
		MainActivity main = App.start();
		for (String url : new String[] {servers[0].url("/a.bin"), servers[1].url("/b.bin")}) {
			// Both downloads arrive through the WebView's download listener, each confirmed in
			// turn.
			shadowOf(webView(main)).getDownloadListener().onDownloadStart(url, "Mozilla", null, "application/octet-stream", data.length);
			confirm(main, ConfirmFileDownloadDialog.class);
		}
		assertTrue("both run", App.waitFor(() -> count() == 2 && item(0).isRunning() && item(1).isRunning(), 15000));
		// The pause-all menu item is clicked in the active downloads section.
		main.showActiveDownloadsSection();
		App.idle(500);

		shadowOf(main).clickMenuItem(R.id.ab_pause_all_downloads);
		confirm(main, PauseDownloadsDialog.class);

		assertEquals(main.getString(R.string.msg_all_file_downloads_paused), ShadowToast.getTextOfLatestToast());
		assertTrue("paused", App.waitFor(() -> item(0).isPaused() && item(1).isPaused() && noneActive(), 10000));
	}

	@Test
	public void downloadsLeftRunningArePickedUpWhenTheServiceStartsAndFinishFromTheirPartialFiles() throws Exception {
		TestServer server = servers[0];
		serveSlowly(server, "/movie.avi", "video/avi", data, release);
		startHalfDone(server.url("/movie.avi"));
		// The process dies while the download runs: its threads end, its row stays "running"
		FileDownloadItem item = item(0);
		// Pausing ends the download's threads, as the death of the process would.
		DownloadFacade.pause(item);
		assertTrue(App.waitFor(() -> noneActive(), 10000));
		long kept = new File(Storage.INSTANCE.getBaseDownloadsDir(), "movie.avi.part").length();
		// Marks the stored row running again, the state left behind by a process that died
		// mid-download.
		DbHelper.getInstance().getAllFileDownloads(false, false).get(0).setRunning();
		loseMemory();

		// Creating the service alone must pick the row up and finish it.
		Robolectric.buildService(DownloadService.class).create();

		assertTrue("completed", App.waitFor(() -> only() != null && only().isCompleted(), 15000));
		assertArrayEquals(data, Files.readAllBytes(new File(Storage.INSTANCE.getBaseDownloadsDir(), "movie.avi").toPath()));
		// The download continues from the kept partial file, requesting only the bytes after it.
		assertEquals("GET /movie.avi bytes=" + kept + "-" + (data.length - 1), server.requests.get(server.requests.size() - 1));
	}
}
