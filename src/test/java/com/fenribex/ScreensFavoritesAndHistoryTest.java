/*
 * Drives the favorites and history screens of a started MainActivity through their real views and
 * checks what they show. Static helpers read state out of the view tree: loadedUrl searches a view
 * hierarchy for a WebView's loaded URL, placeholder tests whether an empty-list view is visible,
 * and items flattens the history adapter into day labels and visit titles. The favorites test adds
 * a site through the shared FavoriteSitesManager singleton while the list is open, opens it in a
 * new tab, and deletes it through a confirmation dialog. The history test seeds the database with
 * backdated visits before start, so the list must group them by day and load older months as it
 * scrolls.
 */
package com.fenribex;

import static com.fenribex.ScreensDownloadListsTest.confirm;
import static com.fenribex.ShellHarness.openDrawerRow;
import static com.fenribex.ShellHarness.section;
import static com.fenribex.ScreensDownloadListsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenribex.dao.BrowsingHistoryEntity;
import com.fenribex.db.DbHelper;
import com.fenribex.favorites.FavoriteSitesManager;
import com.fenribex.history.BrowsingHistoryManager;
import com.fenribex.host.App;
import com.fenribex.view.dialogs.ClearBrowsingHistoryDialog;
import com.fenribex.view.dialogs.RemoveFavoriteSiteDialog;
import com.fenribex.view.adapters.HistoryAdapter;
import com.fenribex.view.dialogs.RemoveHistoryDialog;
import com.fenribex.view.fragments.BrowserFragment;
import com.fenribex.view.fragments.FavoritesFragment;
import com.fenribex.view.fragments.HistoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The favorites and history lists: placeholders, opening a row in a tab, delete with confirmation,
 * and history by day and month.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensFavoritesAndHistoryTest {

	/**
	 * Searches depth-first in child order and returns the first non-null URL a WebView's shadow
	 * reports, so WebViews that loaded nothing are skipped. If the root itself is a WebView, its
	 * URL is returned even when null. Returns null when no WebView in the tree has loaded a page.
	 */
	static String loadedUrl(View view) {
		if (view instanceof WebView) {
			return shadowOf((WebView) view).getLastLoadedUrl();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String url = loadedUrl(((ViewGroup) view).getChildAt(i));
				if (url != null) {
					return url;
				}
			}
		}
		return null;
	}

	/**
	 * True only when the view is VISIBLE; INVISIBLE and GONE both count as hidden. Throws
	 * NullPointerException if the section's view has no child with this id.
	 */
	static boolean placeholder(Fragment section, int id) {
		return section.getView().findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void favoritesListOpensARowInANewTabAndDeletesAfterConfirmation() {
		// the manager is a static singleton: drop a listener an earlier test's list left in it
		FavoriteSitesManager.instance.removeFavoriteSitesListener(FavoritesFragment.class.getName());
		MainActivity main = App.start();
		// Drawer row 1 must be the favorites section, and its placeholder must show because the
		// list starts with no favorites.
		Fragment section = openDrawerRow(main, 1);
		assertEquals(FavoritesFragment.class, section.getClass());
		assertTrue(placeholder(section, R.id.favorites_placeholder));

		// the browser's "add to favorites" while the list is open
		FavoriteSitesManager.instance.addFavoriteSite("http://127.0.0.1:1/a", "Site A", "About A", null);
		// The site is added while the list is already open, so the list has to pick up the change
		// without being reopened. The idle gives it time to rebind before the checks.
		App.idle(300);
		assertFalse(placeholder(section, R.id.favorites_placeholder));
		RecyclerView list = (RecyclerView) section.getView().findViewById(R.id.favorites_list);
		assertEquals(1, list.getChildCount());
		// The row shows the third argument of addFavoriteSite as its title and the second as its
		// description. Swapping either in the adapter or in the call's parameter order fails here.
		assertEquals("About A", text(list.getChildAt(0), R.id.f_title));
		assertEquals("Site A", text(list.getChildAt(0), R.id.f_description));

		// The tab count is taken before the click, so the check below proves the row opened a new
		// tab and did not reuse the current one.
		int tabs = main.getBrowserTabsCount();
		list.getChildAt(0).performClick();
		App.idle(500);
		assertEquals(tabs + 1, main.getBrowserTabsCount());
		assertTrue(section(main) instanceof BrowserFragment);
		// The new BrowserFragment is now the current section, and its WebView must have loaded
		// exactly the favorite's URL.
		assertEquals("http://127.0.0.1:1/a", loadedUrl(section(main).getView()));

		// section now refers to the reopened favorites section; its placeholder is checked after
		// the delete.
		section = openDrawerRow(main, 1);
		list.getChildAt(0).findViewById(R.id.f_delete).performClick();
		App.idle(300);
		// The delete button only opens RemoveFavoriteSiteDialog. The manager is expected to be
		// empty, with the placeholder back, only after the dialog is confirmed.
		confirm(main, RemoveFavoriteSiteDialog.class);
		assertTrue(FavoriteSitesManager.instance.getFavorites().isEmpty());
		assertTrue(placeholder(section, R.id.favorites_placeholder));
	}

	/**
	 * Records a visit through the history manager, reads the row back by URL and rewrites its
	 * visit date, so history can be seeded on past days and months. getBrowsingHistory must find
	 * the row right after trackVisited; otherwise visit is null and setVisitDate throws
	 * NullPointerException.
	 */
	private static void visited(String url, String title, Calendar when) {
		BrowsingHistoryManager.INSTANCE.trackVisited(url, title, null, null);
		BrowsingHistoryEntity visit = DbHelper.getInstance().getBrowsingHistory(url);
		visit.setVisitDate(when.getTime());
		DbHelper.getInstance().updateBrowsingHistory(visit);
	}

	static List<String> rows(RecyclerView list) {
		App.idle(300);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Day-header rows are recognised by having an h_date view and contribute their date
			// text; visit rows contribute their h_title text. Only rows attached to the
			// RecyclerView are read, so off-screen rows are left out.
			rows.add(text(row, row.findViewById(R.id.h_date) != null ? R.id.h_date : R.id.h_title));
		}
		return rows;
	}

	/** The day labels and visit titles of the history list */
	static List<String> items(HistoryAdapter rows) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < rows.getItemCount(); i++) {
			// The adapter holds two kinds of items: a BrowsingHistoryEntity becomes its title, and
			// anything else is cast to String as a day label, so any other type throws
			// ClassCastException. Because this reads the adapter, rows that are off screen are
			// included.
			Object item = rows.getItem(i);
			items.add(item instanceof BrowsingHistoryEntity ? ((BrowsingHistoryEntity) item).getTitle() : (String) item);
		}
		return items;
	}

	/**
	 * Scrolls first so the row gets a view holder; findViewHolderForAdapterPosition gives null for
	 * a row that is not laid out, and .itemView would then throw.
	 */
	static View showRow(RecyclerView list, int position) {
		list.scrollToPosition(position);
		App.idle(300);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	@Test
	public void historyByDayFromTheBrowserMenuLoadsOlderMonthsOnScroll() {
		// Visits are seeded three months back, yesterday and twelve times today, all before
		// App.start, so the history screen finds them when it first opens.
		Calendar old = Calendar.getInstance();
		old.add(Calendar.MONTH, -3);
		visited("http://127.0.0.1:1/old", "Old", old);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		visited("http://127.0.0.1:1/y", "Y", yesterday);
		// more visits today than the screen shows
		List<String> expected = new ArrayList<>();
		expected.add(App.class.getName());
		// expected becomes [today label, T11, T10, …, T0]. Slot 0 holds App's class name only to
		// reserve it, and inserting each title at index 1 puts the latest visit first: after T0
		// and T1 the list is [x, T1, T0].
		for (int i = 0; i < 12; i++) {
			visited("http://127.0.0.1:1/t" + i, "T" + i, Calendar.getInstance());
			expected.add(1, "T" + i);
		}
		MainActivity main = App.start();
		// Slot 0 is filled here, once the activity exists to resolve the "today" string.
		expected.set(0, main.getString(R.string.browsing_history_msg_today));
		// After the today group come the yesterday label and Y, then the three-month-old visit
		// under its date in medium format instead of a relative label.
		expected.addAll(Arrays.asList(main.getString(R.string.browsing_history_msg_yesterday), "Y",
				DateFormat.getDateInstance(DateFormat.MEDIUM).format(old.getTime()), "Old"));

		shadowOf(main).clickMenuItem(R.id.browser_menu_history);
		App.idle(500);
		Fragment section = section(main);
		assertEquals(HistoryFragment.class, section.getClass());
		RecyclerView list = (RecyclerView) section.getView().findViewById(R.id.history_list);
		HistoryAdapter rows = (HistoryAdapter) list.getAdapter();
		// The older month is not loaded when the screen opens, so Old must be absent before any
		// scrolling.
		assertFalse(items(rows).contains("Old"));
		// each scroll to the end loads the next older month that has visits
		for (int i = 0; i < 3 && !items(rows).contains("Old"); i++) {
			// There are at most three scrolls to the last item, and the loop stops early once Old
			// appears. If three are not enough, the equality check below fails.
			list.scrollToPosition(rows.getItemCount() - 1);
			App.idle(300);
		}
		assertEquals(expected, items(rows));

		// delete the only visit of a day: its label goes too
		showRow(list, expected.indexOf("Y")).findViewById(R.id.h_delete).performClick();
		App.idle(300);
		confirm(main, RemoveHistoryDialog.class);
		// Y was the only visit of its day, so removing it must also remove the yesterday label;
		// removeAll drops both, and the next line compares the whole list.
		expected.removeAll(Arrays.asList(main.getString(R.string.browsing_history_msg_yesterday), "Y"));
		assertEquals(expected, items(rows));
		// 14 visits were seeded; removing Y leaves the 12 from today plus Old, giving 13.
		assertEquals(13, BrowsingHistoryManager.INSTANCE.getBrowsingHistoryCount());
		App.idle(300);
		// Position 1 is the first row under the today label, which is the latest visit, T11.
		assertEquals("T11", text(showRow(list, 1), R.id.h_title));

		// a row opens its page in a new tab
		int tabs = main.getBrowserTabsCount();
		showRow(list, 1).performClick();
		App.idle(500);
		assertEquals(tabs + 1, main.getBrowserTabsCount());
		// The tab opened from the history row loads that row's URL.
		assertEquals("http://127.0.0.1:1/t11", loadedUrl(section(main).getView()));

		// clearing the browsing data leaves the placeholder
		shadowOf(main).clickMenuItem(R.id.browser_menu_history);
		App.idle(500);
		// Reopening history from the menu must bring back the same fragment instance, so section
		// still refers to the list on screen.
		assertEquals(section, section(main));
		shadowOf(main).clickMenuItem(R.id.ab_clear_browsing_data);
		App.idle(300);
		// After the clear is confirmed, the placeholder shows in place of the emptied list.
		confirm(main, ClearBrowsingHistoryDialog.class);
		assertTrue(placeholder(section, R.id.history_placeholder));
	}
}
