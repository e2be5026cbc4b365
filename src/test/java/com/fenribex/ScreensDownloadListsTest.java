/*
 * Drives the active downloads and torrents screens through MainActivity's drawer and checks their
 * rows, buttons and drawer counters. File downloads are real ones from a local TestServer, queued
 * through DownloadFacade. One response is held part-way by the release latch so that a row can be
 * seen running. Torrents are written straight into the database and loaded by starting
 * DownloadService. The shared helpers press a dialog's positive button, read row texts and drawer
 * counters, and wait for the file list to show a folder; text and showsFolder are also used by the
 * explorer test.
 */
package com.fenribex;

import static com.fenribex.ShellHarness.openDrawerRow;
import static com.fenribex.ShellHarness.section;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenribex.db.DbHelper;
import com.fenribex.download.DownloadFacade;
import com.fenribex.download.FileDownloadItem;
import com.fenribex.download.core.TorrentDownload;
import com.fenribex.download.core.TorrentFileDownload;
import com.fenribex.host.App;
import com.fenribex.host.TestServer;
import com.fenribex.service.DownloadService;
import com.fenribex.storage.Storage;
import com.fenribex.util.Utils;
import com.fenribex.view.dialogs.CancelDownloadDialog;
import com.fenribex.view.dialogs.RemoveDownloadDialog;
import com.fenribex.view.fragments.ActiveDownloadsFragment;
import com.fenribex.view.fragments.DownloadsExplorerFragment;
import com.fenribex.view.fragments.FileListFragment;
import com.fenribex.view.fragments.TorrentFilesFragment;
import com.fenribex.view.fragments.TorrentsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The active downloads and torrents screens, opened from the drawer, with rows made through the
 * app's own download queue.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensDownloadListsTest {

	/**
	 * Created fresh for each test and stopped in tearDown.
	 */
	private TestServer server;
	/**
	 * Holds the b.bin handler in the middle of its response until it is counted down or 10 s pass.
	 */
	private final CountDownLatch release = new CountDownLatch(1);

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
	}

	@After
	public void tearDown() {
		// Counting down before stopping the server lets a handler still blocked in await finish
		// its response first.
		release.countDown();
		server.stop();
	}

	static void confirm(MainActivity main, Class<?> dialog) {
		// The dialog fragment is found by its class name used as its tag, so it must have been
		// shown under that tag. Its positive button is pressed, then 500 ms let the UI settle.
		DialogFragment shown = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(dialog.getName());
		((AlertDialog) shown.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(500);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Idles first so the counter reflects the latest change. position is the drawer row index: 3
	 * for active downloads and 4 for torrents in these tests.
	 */
	static String drawerCounter(MainActivity main, int position) {
		App.idle(300);
		return text(main.navigationListView.getChildAt(position), R.id.counter);
	}

	/** Waits for the file list to show folder */
	static void showsFolder(Fragment files, String folder) {
		assertEquals(FileListFragment.class, files.getClass());
		// Polls for up to 3 s until the current-directory text equals the folder.
		assertTrue(App.waitFor(() -> folder.equals(text(files.getView(), R.id.files_current_dir)), 3000));
	}

	static void click(View row, int id) {
		row.findViewById(id).performClick();
		App.idle(500);
	}

	@Test
	public void activeDownloadsListNewestFirstWithEveryRowButton() throws Exception {
		MainActivity main = App.start();
		final byte[] data = new byte[3000];
		server.serve("/a.txt", "text/plain", data);
		// b.bin sends a third, then waits for the test
		server.handle("/b.bin", exchange -> {
			// The declared length is the full 3000 bytes while only 1000 are sent before the wait,
			// so the client has 1000 of 3000.
			exchange.sendResponseHeaders(200, data.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(data, 0, 1000);
				out.flush();
				// After release or the timeout the remaining 2000 bytes are sent. If the app has
				// already closed the connection, the write fails and the exception is ignored.
				release.await(10, TimeUnit.SECONDS);
				out.write(data, 1000, 2000);
			} catch (Exception e) {
				// the app dropped the connection
			}
			exchange.close();
		});
		DownloadFacade.queueFile(server.url("/a.txt"), "text/plain", data.length, null, null, "a.txt");
		// a is read at index 0 and b at index 1, which assumes the array keeps queue order.
		FileDownloadItem a = (FileDownloadItem) DownloadFacade.getFilesArray().valueAt(0);
		// a must be complete before b is queued, so the list shows one finished row and one
		// running row.
		assertTrue(App.waitFor(() -> a.isCompleted(), 10000));
		DownloadFacade.queueFile(server.url("/b.bin"), "application/octet-stream", data.length, null, null, "b.bin");
		FileDownloadItem b = (FileDownloadItem) DownloadFacade.getFilesArray().valueAt(1);

		Fragment section = openDrawerRow(main, 3);
		assertEquals(ActiveDownloadsFragment.class, section.getClass());
		ListView list = (ListView) section.getView().findViewById(R.id.active_downloads_list);
		// Rows are newest first, so b, queued last, is row 0.
		assertEquals(2, list.getChildCount());
		// the row follows the download's progress
		assertTrue(App.waitFor(() -> ((ProgressBar) list.getChildAt(0).findViewById(R.id.adi_progressbar)).getProgress() == 33, 10000));
		assertEquals("2", drawerCounter(main, 3));
		View running = list.getChildAt(0);
		View done = list.getChildAt(1);
		assertEquals("b.bin", text(running, R.id.adi_title));
		assertEquals(server.url("/"), text(running, R.id.adi_description));
		assertNotNull(((ImageView) running.findViewById(R.id.adi_icon)).getDrawable());
		assertEquals("3.00 kB", text(running, R.id.adi_file_size));
		assertEquals("33% done", text(running, R.id.adi_downloaded_size));
		// the engine's counters, read at their own pace
		assertTrue(App.waitFor(() -> Utils.formatSpeed(b.getFileDownload().getSpeed()).equals(text(running, R.id.adi_speed))
				&& String.valueOf(b.getFileDownload().getThreads()).equals(text(running, R.id.adi_threads)), 3000));
		assertEquals(View.VISIBLE, running.findViewById(R.id.adi_download_controls).getVisibility());
		assertEquals("a.txt", text(done, R.id.adi_title));
		assertEquals(View.VISIBLE, done.findViewById(R.id.adi_file_controls).getVisibility());
		assertEquals(View.VISIBLE, done.findViewById(R.id.adi_path).getVisibility());

		// pause, resume and cancel the running download
		click(running, R.id.button_dl_pause);
		// The item's own state is awaited first, then 500 ms let the row swap its pause and resume
		// buttons.
		assertTrue(App.waitFor(() -> b.isPaused(), 5000));
		App.idle(500);
		assertEquals(View.VISIBLE, running.findViewById(R.id.button_dl_resume).getVisibility());
		assertEquals(View.GONE, running.findViewById(R.id.button_dl_pause).getVisibility());

		click(running, R.id.button_dl_resume);
		assertTrue(App.waitFor(() -> b.isRunning(), 5000));
		App.idle(500);
		assertEquals(View.VISIBLE, running.findViewById(R.id.button_dl_pause).getVisibility());

		click(running, R.id.button_dl_cancel);
		confirm(main, CancelDownloadDialog.class);
		// Cancel marks the download deleted and removes its row, so the list count and the drawer
		// counter both drop to 1.
		assertTrue(b.getFileDownload().getDeleted());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("1", drawerCounter(main, 3));

		// open, open the location of and clear the finished one
		done = list.getChildAt(0);
		click(done, R.id.button_dl_open);
		Intent view = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("content", view.getData().getScheme());
		// The file is offered through a content uri with read permission granted, not as a plain
		// file path.
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

		click(done, R.id.button_dl_open_location);
		showsFolder(section(main), Storage.INSTANCE.getBaseDownloadsDir().getPath());

		// The same list is used afterwards, so the drawer is expected to bring back the same
		// fragment view.
		openDrawerRow(main, 3);
		click(list.getChildAt(0), R.id.button_dl_clear);
		confirm(main, RemoveDownloadDialog.class);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("0", drawerCounter(main, 3));
	}

	private static TorrentDownload savedTorrent(String name, long size, long done, int status, String... files) {
		// Saves a torrent row, then sets its name, bytes and status and updates it. It then stores
		// one file entry per name, splitting size and bytes evenly by integer division. Example:
		// "movie.mkv" with 1000 and 400 gets one file of 1000 bytes with 400 done, shown as 40%.
		TorrentDownload torrent = DbHelper.getInstance().saveNewTorrentDownload("/tmp/" + name + ".torrent", size, name);
		torrent.setTorrentFileName(name);
		torrent.setBytesDownloaded(done);
		torrent.setStatus(status);
		DbHelper.getInstance().updateTorrentDownload(torrent);
		TorrentFileDownload[] parts = new TorrentFileDownload[files.length];
		for (int i = 0; i < files.length; i++) {
			parts[i] = new TorrentFileDownload();
			parts[i].setFileName(files[i]);
			parts[i].setSize(size / files.length);
			parts[i].setBytesDownloaded(done / files.length);
		}
		DbHelper.getInstance().saveTorrentFiles(torrent.getId(), parts);
		return torrent;
	}

	@Test
	public void torrentsListShowsFilesAndOpensAFolderTorrentInTheFileList() throws Exception {
		File album = new File(Storage.INSTANCE.getBaseDownloadsDir(), "album");
		album.mkdirs();
		new File(album, "a.mp3").createNewFile();
		new File(album, "b.mp3").createNewFile();
		// The album, with all bytes done and status 10, is expected to show an open button. The
		// movie, with status 4, is expected to show as paused.
		savedTorrent("album", 2000, 2000, 10, "a.mp3", "b.mp3");
		savedTorrent("movie.mkv", 1000, 400, 4, "movie.mkv");
		// the download service loads the stored downloads when it starts
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
		MainActivity main = App.start();

		Fragment section = openDrawerRow(main, 4);
		assertEquals(TorrentsFragment.class, section.getClass());
		assertEquals("2", drawerCounter(main, 4));
		ListView list = (ListView) section.getView().findViewById(R.id.torrents_list);
		assertEquals(2, list.getChildCount());
		// The movie torrent, saved second, comes first.
		View paused = list.getChildAt(0);
		assertEquals("movie.mkv", text(paused, R.id.ti_title));
		assertEquals("40% done - Paused", text(paused, R.id.ti_downloaded_size));
		assertEquals("1.00 kB", text(paused, R.id.ti_file_size));
		assertEquals("0", text(paused, R.id.ti_threads));
		assertEquals(View.VISIBLE, paused.findViewById(R.id.button_dl_resume).getVisibility());
		// The button text carries the file count, one for the movie.
		assertEquals("Show files (1)", text(paused, R.id.button_show_files));
		View done = list.getChildAt(1);
		assertEquals("album", text(done, R.id.ti_title));
		assertEquals(View.VISIBLE, done.findViewById(R.id.button_dl_open).getVisibility());

		click(done, R.id.button_show_files);
		Fragment files = section(main);
		assertEquals(TorrentFilesFragment.class, files.getClass());
		assertEquals("album", text(files.getView(), R.id.torrent_name));
		ListView fileRows = (ListView) files.getView().findViewById(R.id.torrent_files_list);
		assertEquals(2, fileRows.getChildCount());
		assertEquals("b.mp3", text(fileRows.getChildAt(1), R.id.ti_file_name));
		main.onBackPressed();
		App.idle(500);
		// Back from the file list returns to the same torrents fragment.
		assertEquals(section, section(main));

		// a finished torrent that is a folder opens in the file list
		click(list.getChildAt(1), R.id.button_dl_open);
		// The album is a folder, so opening it shows that folder in the file list.
		showsFolder(section(main), album.getPath());

		openDrawerRow(main, 4);
		// Cancel removes the paused movie, then the album is cleared, bringing the counter to 0.
		click(list.getChildAt(0), R.id.button_dl_cancel);
		confirm(main, CancelDownloadDialog.class);
		assertEquals("1", drawerCounter(main, 4));
		click(list.getChildAt(0), R.id.button_dl_clear);
		confirm(main, RemoveDownloadDialog.class);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("0", drawerCounter(main, 4));
		service.destroy();
	}
}
