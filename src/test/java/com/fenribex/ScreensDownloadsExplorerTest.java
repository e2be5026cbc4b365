/*
 * Walks through the downloads explorer in MainActivity using data written straight to the
 * database: three finished file downloads with different finish times, one absent from disk, and a
 * finished torrent folder. The page, tab, row and sortBy helpers switch the ViewPager, read row
 * titles and drive the sort dialog, idling first so the views are laid out. The single test
 * follows the explorer from the first-start tooltip through its tabs, each sort mode, opening a
 * file, the row menu, a fresh download of the missing file and a delete.
 */
package com.fenribex;

import static com.fenribex.ShellHarness.openDrawerRow;
import static com.fenribex.ShellHarness.section;
import static com.fenribex.ScreensDownloadListsTest.showsFolder;
import static com.fenribex.ScreensDownloadListsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.fenribex.db.DbHelper;
import com.fenribex.download.DownloadFacade;
import com.fenribex.download.FileDownloadItem;
import com.fenribex.download.core.FileDownload;
import com.fenribex.download.core.TorrentDownload;
import com.fenribex.host.App;
import com.fenribex.host.TestServer;
import com.fenribex.storage.Storage;
import com.fenribex.view.dialogs.DownloadsExplorerSortDialog;
import com.fenribex.view.fragments.DownloadsExplorerFragment;
import com.nhaarman.supertooltips.ToolTipView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The downloads explorer: finished downloads from the database by category tab, sorted, opened,
 * re-downloaded and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensDownloadsExplorerTest {

	/**
	 * Serves notes.pdf so that re-downloading the missing file can complete.
	 */
	private TestServer server;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private FileDownload finished(String name, long finished, boolean onDisk) throws Exception {
		// Every entry is 3 bytes with all bytes done and status 10. onDisk decides whether an
		// empty file of that name is made in the downloads directory; false leaves the entry
		// without its file.
		FileDownload download = DbHelper.getInstance().saveNewFileDownload(server.url("/" + name), null, 3, name);
		download.setBytesDownloaded(3L);
		download.setStatus(10);
		download.setFinished(new Date(finished));
		DbHelper.getInstance().updateFileDownload(download);
		if (onDisk) {
			new File(Storage.INSTANCE.getBaseDownloadsDir(), name).createNewFile();
		}
		return download;
	}

	/** Shows tab i and gives its page */
	private static View page(ViewPager pager, int i) {
		pager.setCurrentItem(i, false);
		App.idle(500);
		// instantiateItem returns the fragment the adapter already holds for position i, so its
		// view is the page just shown.
		return ((Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, i)).getView();
	}

	/** Titles of the rows of tab i, or null when the tab shows its placeholder */
	private static List<String> tab(ViewPager pager, int i) {
		View page = page(pager, i);
		// Null tells the placeholder apart from a list with no rows.
		if (page.findViewById(R.id.download_explorer_content_placeholder).getVisibility() == View.VISIBLE) {
			return null;
		}
		RecyclerView rows = (RecyclerView) page.findViewById(R.id.download_explorer_content_list);
		List<String> titles = new ArrayList<>();
		for (int r = 0; r < rows.getChildCount(); r++) {
			titles.add(text(rows.getChildAt(r), R.id.de_title));
		}
		return titles;
	}

	private static View row(ViewPager pager, int tab, int row) {
		return ((RecyclerView) page(pager, tab).findViewById(R.id.download_explorer_content_list)).getChildAt(row);
	}

	/** Picks a mode in the sort dialog, which must offer checked the one before; gives the All tab */
	private static List<String> sortBy(MainActivity main, ViewPager pager, int checked, int mode) {
		shadowOf(main).clickMenuItem(R.id.ab_downloads_explorer_sort_item);
		App.idle(500);
		AlertDialog sort = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager()
				.findFragmentByTag(DownloadsExplorerSortDialog.class.getName())).getDialog();
		// The dialog must open with the previously chosen mode checked, so the choice is
		// remembered between openings.
		assertEquals(checked, sort.getListView().getCheckedItemPosition());
		// With a null view, performItemClick picks the item by its position alone.
		sort.getListView().performItemClick(null, mode, mode);
		App.idle(500);
		return tab(pager, 0);
	}

	@Test
	public void explorerTabsSortOpenRedownloadAndDelete() throws Exception {
		server.serve("/notes.pdf", "application/pdf", new byte[3]);
		// Finish times of 3000, 2000 and 1000 ms make song.mp3 newest, then app.apk, then
		// notes.pdf.
		finished("app.apk", 2000, true);
		finished("song.mp3", 3000, true);
		finished("notes.pdf", 1000, false);
		TorrentDownload pack = DbHelper.getInstance().saveNewTorrentDownload("/tmp/pack.torrent", 3, "pack");
		pack.setTorrentFileName("pack");
		pack.setStatus(10);
		DbHelper.getInstance().updateTorrentDownload(pack);
		new File(Storage.INSTANCE.getBaseDownloadsDir(), "pack").mkdirs();
		MainActivity main = App.start();

		// the one-time tooltip over the toolbar leads to the explorer
		ViewGroup tooltips = (ViewGroup) main.findViewById(R.id.activity_main_tooltipRelativeLayout);
		// Exactly one tooltip is expected on first start.
		assertEquals(1, tooltips.getChildCount());
		tooltips.getChildAt(0).performClick();
		App.idle(1000);
		Fragment section = section(main);
		assertEquals(DownloadsExplorerFragment.class, section.getClass());

		ViewPager pager = (ViewPager) section.getView().findViewById(R.id.download_explorer_pager);
		TabLayout tabs = (TabLayout) section.getView().findViewById(R.id.tabs);
		assertEquals(5, tabs.getTabCount());
		assertEquals("Apps and games", tabs.getTabAt(1).getText().toString());
		// newest first, files before torrents; the deleted file has its own row
		assertEquals(Arrays.asList("song.mp3", "app.apk", "notes.pdf", "pack"), tab(pager, 0));
		assertEquals(Arrays.asList("app.apk"), tab(pager, 1));
		assertEquals(Arrays.asList("song.mp3"), tab(pager, 2));
		assertNull(tab(pager, 3));
		assertEquals(Arrays.asList("notes.pdf", "pack"), tab(pager, 4));

		// each sort mode, offered checked at the one chosen before
		assertEquals(Arrays.asList("notes.pdf", "app.apk", "song.mp3", "pack"), sortBy(main, pager, 0, 1));
		assertEquals(Arrays.asList("app.apk", "notes.pdf", "song.mp3", "pack"), sortBy(main, pager, 1, 2));
		assertEquals(Arrays.asList("song.mp3", "notes.pdf", "app.apk", "pack"), sortBy(main, pager, 2, 3));

		// a row opens its file
		row(pager, 0, 0).performClick();
		Intent view = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getData().getPath().endsWith("song.mp3"));

		// the row menu opens its location
		row(pager, 0, 0).findViewById(R.id.de_menu).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// The popup's own listener is called with the open-location item.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.de_open_location));
		App.idle(500);
		showsFolder(section(main), Storage.INSTANCE.getBaseDownloadsDir().getPath());

		// back in the explorer, the deleted file's row downloads it again
		section = openDrawerRow(main, 2);
		pager = (ViewPager) section.getView().findViewById(R.id.download_explorer_pager);
		assertEquals(Arrays.asList("song.mp3", "notes.pdf", "app.apk", "pack"), tab(pager, 0));
		// Row 1 is notes.pdf, whose file is missing, so it has a download button.
		row(pager, 0, 1).findViewById(R.id.de_download).performClick();
		assertEquals(main.getString(R.string.msg_file_added_to_queue), ShadowToast.getTextOfLatestToast());
		// The re-download is the only queued item, at index 0.
		FileDownloadItem again = (FileDownloadItem) DownloadFacade.getFilesArray().valueAt(0);
		assertEquals("notes.pdf", again.getFileName());
		assertTrue(App.waitFor(() -> again.isCompleted(), 10000));
		assertTrue(new File(Storage.INSTANCE.getBaseDownloadsDir(), "notes.pdf").exists());
		// the explorer hears of the completion and shows the file as present
		ViewPager shownPager = pager;
		assertTrue(App.waitFor(() -> row(shownPager, 0, 1).findViewById(R.id.de_download) == null, 5000));

		// delete drops the entry from the list and the database
		row(pager, 0, 0).findViewById(R.id.de_delete).performClick();
		App.idle(500);
		assertEquals(Arrays.asList("notes.pdf", "app.apk", "pack"), tab(pager, 0));
		assertNull(tab(pager, 2));
		assertEquals(2, DbHelper.getInstance().getAllFileDownloadsCount(true, true));
	}
}
