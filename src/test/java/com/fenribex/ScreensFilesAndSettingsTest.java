/*
 * Exercises the file browser, the settings list and the directory chooser on a started
 * MainActivity, using files created in the base downloads folder before start. mountStorage runs
 * after start, because it needs the activity's external files dirs, and before any file screen
 * opens. The helpers find ListView rows by their fl_title text, and shows waits until the header
 * names the expected folder before reading the rows. The settings test changes three preferences
 * and checks their effect on one real download from a local TestServer. It then picks a new
 * downloads folder in the chooser and checks that both the settings summary and the file list
 * follow it.
 */
package com.fenribex;

import static com.fenribex.ShellHarness.openDrawerRow;
import static com.fenribex.ShellHarness.section;
import static com.fenribex.ScreensDownloadListsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenribex.download.DownloadFacade;
import com.fenribex.download.FileDownloadItem;
import com.fenribex.host.App;
import com.fenribex.host.TestServer;
import com.fenribex.storage.Storage;
import com.fenribex.util.Utils;
import com.fenribex.view.dialogs.CreateFolderDialog;
import com.fenribex.view.fragments.DirectoryChooserFragment;
import com.fenribex.view.fragments.FileListFragment;
import com.fenribex.view.fragments.SettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The file list, the directory chooser and the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensFilesAndSettingsTest {

	@Before
	public void setUp() throws Exception {
	}

	/**
	 * The host reports external storage removed; on a device it is mounted, and the app reads the
	 * volumes again once storage permission is granted (PermissionsFacade).
	 */
	static void mountStorage(MainActivity main) {
		// Both the global state and the state of the first external files dir are set before
		// initialize, so Storage reads the volumes as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageState(main.getExternalFilesDirs(null)[0], Environment.MEDIA_MOUNTED);
		Storage.INSTANCE.initialize();
	}

	/** Titles of the rows of a file list ("" for the row that goes up) */
	static List<String> rows(Fragment section) {
		// Only rows attached to the ListView are read, so a folder with more entries than fit on
		// screen is cut short.
		App.idle(500);
		ListView list = (ListView) section.getView().findViewById(R.id.files_list);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(text(list.getChildAt(i), R.id.fl_title));
		}
		return titles;
	}

	static View row(Fragment section, String title) {
		ListView list = (ListView) section.getView().findViewById(R.id.files_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (title.equals(text(list.getChildAt(i), R.id.fl_title))) {
				return list.getChildAt(i);
			}
		}
		// On a miss, the failure message lists the titles on screen, which shows whether the scan
		// had finished.
		throw new AssertionError(title + " not in " + rows(section));
	}

	static String header(Fragment section) {
		return text(section.getView(), R.id.files_current_dir);
	}

	/** Waits for the folder scan to show folder, then gives its rows */
	static List<String> shows(Fragment section, String folder) {
		// The header text is the assertion message, so a timeout reports which folder was shown
		// instead. waitFor is given 3000 ms.
		assertTrue(header(section), App.waitFor(() -> folder.equals(header(section)), 3000));
		return rows(section);
	}

	@Test
	public void fileListBrowsesFoldersOpensFilesAndCreatesFolders() throws Exception {
		File downloads = Storage.INSTANCE.getBaseDownloadsDir();
		// These are created before App.start, so the first scan of the downloads folder finds
		// them.
		new File(downloads, "b.txt").createNewFile();
		new File(downloads, "zdir").mkdirs();
		new File(downloads, "zdir/inner.txt").createNewFile();
		MainActivity main = App.start();
		mountStorage(main);

		// Drawer row 5 must be the file list.
		Fragment section = openDrawerRow(main, 5);
		assertEquals(FileListFragment.class, section.getClass());
		// folders before files, under the row that goes up
		assertEquals(Arrays.asList("", "zdir", "b.txt"), shows(section, downloads.getPath()));

		row(section, "zdir").performClick();
		assertEquals(Arrays.asList("", "inner.txt"), shows(section, new File(downloads, "zdir").getPath()));
		row(section, "inner.txt").performClick();
		// Opening a file starts an ACTION_VIEW activity with a content scheme URI and read
		// permission granted on it.
		Intent view = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("content", view.getData().getScheme());
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

		// back goes up, and from a storage root to the list of storage roots
		main.onBackPressed();
		assertEquals(Arrays.asList("", "zdir", "b.txt"), shows(section, downloads.getPath()));
		// The second back leaves the downloads folder for its parent, a storage root.
		main.onBackPressed();
		File root = downloads.getParentFile();
		assertEquals(Arrays.asList("", "Android", "Download"), shows(section, root.getPath()));
		FloatingActionButton fab = (FloatingActionButton) section.getView().findViewById(R.id.fab);
		// The FAB shows inside a folder of a storage root.
		assertEquals(View.VISIBLE, fab.getVisibility());
		main.onBackPressed();
		// A third back shows the list of storage roots, titled by file_browser_storage_title, with
		// this root's name as the only row and the FAB hidden.
		assertEquals(Arrays.asList(root.getName()), shows(section, main.getString(R.string.file_browser_storage_title)));
		assertEquals(View.GONE, fab.getVisibility());
		// Going into the root and then into Download leads back to the downloads folder, where the
		// folder is created.
		row(section, root.getName()).performClick();
		shows(section, root.getPath());
		row(section, "Download").performClick();
		shows(section, downloads.getPath());

		// the FAB creates a folder here; an empty or taken name is refused
		fab.performClick();
		App.idle(500);
		// The dialog is found through its fragment tag, the CreateFolderDialog class name.
		DialogFragment create = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(CreateFolderDialog.class.getName());
		AlertDialog dialog = (AlertDialog) create.getDialog();
		EditText name = (EditText) dialog.findViewById(R.id.create_folder_name);
		// With the name still empty, the positive button leaves the dialog open.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(300);
		assertTrue(dialog.isShowing());
		name.setText("zdir");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(300);
		assertTrue(dialog.isShowing());
		// The taken name zdir also keeps the dialog open and shows the msg_folder_not_created
		// toast.
		assertEquals(main.getString(R.string.msg_folder_not_created), ShadowToast.getTextOfLatestToast());
		name.setText("new");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(300);
		// A free name closes the dialog and creates the directory on disk.
		assertFalse(dialog.isShowing());
		assertTrue(new File(downloads, "new").isDirectory());
		assertTrue(App.waitFor(() -> rows(section).contains("new"), 3000));
		// The new folder sorts among the folders, ahead of files: new, zdir, then b.txt.
		assertEquals(Arrays.asList("", "new", "zdir", "b.txt"), rows(section));
	}

	/** The row of the preference at position, as the list binds it */
	static View preference(ListView list, int position) {
		App.idle(300);
		// Passing no view to reuse makes the adapter build the row from the preference's current
		// state, even if the list has not redrawn.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void settingsShowTheFolderAndTheirPreferencesTakeEffect() throws Exception {
		// The server is stopped in finally, so a failed assertion does not leave it running.
		TestServer server = new TestServer();
		try {
			File downloads = Storage.INSTANCE.getBaseDownloadsDir();
			new File(downloads, "b.txt").createNewFile();
			new File(downloads, "zdir").mkdirs();
			MainActivity main = App.start();
			mountStorage(main);

			// Free space is read before settings open. The summary may show this value or a newer
			// one, since writes in between can change it.
			String freeBefore = Utils.formatSize(main, downloads.getUsableSpace());
			Fragment section = openDrawerRow(main, 6);
			assertEquals(SettingsFragment.class, section.getClass());
			ListView list = ((SettingsFragment) section).getListView();
			// Five preferences, in order: folder, free space, alerts, threads, logging.
			assertEquals(5, list.getAdapter().getCount());
			// The folder summary is the path with a trailing slash.
			assertEquals(downloads.getPath() + "/", text(preference(list, 0), android.R.id.summary));
			String free = text(preference(list, 1), android.R.id.summary);
			assertTrue(free, free.equals(freeBefore) || free.equals(Utils.formatSize(main, downloads.getUsableSpace())));
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
			assertEquals(main.getString(R.string.pref_alerts_title), text(preference(list, 2), android.R.id.title));
			assertEquals(main.getString(R.string.pref_threads_title), text(preference(list, 3), android.R.id.title));
			assertEquals(main.getString(R.string.pref_logging_title), text(preference(list, 4), android.R.id.title));
			// Alerts and logging are turned on by one click each. The threads click opens a list
			// dialog, which is taken as the latest dialog.
			list.performItemClick(preference(list, 2), 2, 2);
			list.performItemClick(preference(list, 4), 4, 4);
			list.performItemClick(preference(list, 3), 3, 3);
			App.idle(300);
			android.app.AlertDialog threads = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
			// Choosing list position 1 stores the integer 1 under "threads", and the summary then
			// reads "1".
			threads.getListView().performItemClick(null, 1, 1);
			App.idle(300);
			assertTrue(prefs.getBoolean("alerts", false));
			assertTrue(prefs.getBoolean("logging", false));
			assertEquals(1, prefs.getInt("threads", 0));
			assertEquals("1", text(preference(list, 3), android.R.id.summary));

			// a download now uses one connection, is logged, and its completion is announced
			byte[] data = new byte[1536 * 1024];
			// The file is 1536 × 1024 = 1,572,864 bytes.
			server.serve("/big.bin", "application/octet-stream", data);
			DownloadFacade.queueFile(server.url("/big.bin"), "application/octet-stream", data.length, null, null, "big.bin");
			FileDownloadItem big = (FileDownloadItem) DownloadFacade.getFilesArray().valueAt(0);
			assertTrue(App.waitFor(() -> big.isCompleted(), 10000));
			// With one thread, the server records exactly one request for the whole file.
			assertEquals(Arrays.asList("GET /big.bin -"), server.requests);
			assertTrue(App.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
			// With alerts on, completion shows a toast that names the file.
			assertEquals(main.getString(R.string.msg_download_completed, "big.bin"), ShadowToast.getTextOfLatestToast());
			File log = new File(Storage.getLogsStorageDirectory(), "log4j.log");
			// With logging on, queuing the item writes a line to log4j.log in the logs directory.
			assertTrue(new String(Files.readAllBytes(log.toPath())).contains("queued FileDownloadItem"));

			// the folder row leads to the directory chooser; a writable folder chosen there
			// becomes the default
			list.performItemClick(preference(list, 0), 0, 0);
			App.idle(500);
			Fragment chooser = section(main);
			// Clicking the folder preference replaced the settings section with the chooser.
			assertEquals(DirectoryChooserFragment.class, chooser.getClass());
			// folders only
			assertEquals(Arrays.asList("", "zdir"), shows(chooser, downloads.getPath()));
			View zdir = row(chooser, "zdir");
			// The checkbox of a writable folder is enabled, and clicking it chooses that folder.
			assertTrue(zdir.findViewById(R.id.fl_check_box).isEnabled());
			zdir.findViewById(R.id.fl_check_box).performClick();
			App.idle(500);
			// The chosen folder becomes the base downloads dir, and the screen goes back to the
			// same settings fragment.
			assertEquals(new File(downloads, "zdir"), Storage.INSTANCE.getBaseDownloadsDir());
			assertEquals(section, section(main));
			// The ListView is fetched again before the updated summary is read.
			list = ((SettingsFragment) section).getListView();
			assertEquals(new File(downloads, "zdir").getPath() + "/", text(preference(list, 0), android.R.id.summary));
			Fragment files = openDrawerRow(main, 5);
			// The file list now opens in the new downloads folder.
			shows(files, new File(downloads, "zdir").getPath());
		} finally {
			server.stop();
		}
	}
}
