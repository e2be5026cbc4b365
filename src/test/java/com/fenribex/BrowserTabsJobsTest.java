/*
 * Tests the browser's tab list and its history screen by driving MainActivity in Robolectric
 * against pages served from a local TestServer. Each test starts the activity through the
 * BrowserPageJobsTest helpers and asks the app to open a page. BrowserWebEngine then fetches that
 * page and replays the WebView callbacks, so tabs get real titles and visits get recorded. The
 * helpers find the fragment shown in R.id.container and lay out its views at a fixed 320 by 4000
 * size, so that list rows exist as children. setUp and tearDown bracket every test with a fresh
 * server.
 */
package com.fenribex;

import static com.fenribex.BrowserPageJobsTest.browser;
import static com.fenribex.BrowserPageJobsTest.choose;
import static com.fenribex.BrowserPageJobsTest.chooseMenuItem;
import static com.fenribex.BrowserPageJobsTest.longPressLink;
import static com.fenribex.BrowserPageJobsTest.open;
import static com.fenribex.BrowserPageJobsTest.recentSites;
import static com.fenribex.BrowserPageJobsTest.start;
import static com.fenribex.BrowserPageJobsTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenribex.download.core.WebHistory;
import com.fenribex.host.App;
import com.fenribex.host.TestServer;
import com.fenribex.view.fragments.HistoryFragment;
import com.fenribex.view.fragments.TabsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The browser's tabs list and its history section, driven through MainActivity as a user does it,
 * against pages served on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BrowserWebEngine.EngineShadow.class)
public class BrowserTabsJobsTest {

	private TestServer server;

	@Before
	public void setUp() throws IOException {
		// AUTH is a static map that outlives a single test in the same JVM, so credentials stored
		// by an earlier test would otherwise still be answered here.
		BrowserWebEngine.AUTH.clear();
		server = new TestServer();
		server.serve("/one.html", "text/html", BrowserWebEngine.page("One"));
		server.serve("/two.html", "text/html", BrowserWebEngine.page("Two"));
	}

	@After
	public void tearDown() {
		BrowserPageJobsTest.finishStarted();
		server.stop();
	}

	@Test
	public void tabsListShowsACardPerTabAddsUpToTheLimitClosesSwitchesAndComesBackAfterRecreation() {
		// Sets the limit of 3 tabs before the activity starts; commit writes synchronously, unlike
		// apply, so the value is in place when MainActivity reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("browser_tabs_count", 3).commit();
		MainActivity main = start();
		open(main, server.url("/one.html"));
		// The shadow WebView never loads by itself; loadRequested fetches the URL last passed to
		// loadUrl and plays onPageStarted through onPageFinished, which gives the first tab its
		// title.
		BrowserWebEngine.loadRequested(webView(main));

		// The FAB opens a new tab on the start page; the second one gets a page.
		chooseMenuItem(main, R.id.browser_menu_tabs);
		// The tabs menu item shows TabsFragment; its FAB adds a tab and switches to it.
		tabsFab(main).performClick();
		App.idle(100);
		// Tab numbers count from zero, so 1 is the second tab.
		assertEquals(1, browser(main).getTabNumber());
		open(main, server.url("/two.html"));
		BrowserWebEngine.loadRequested(webView(main));
		chooseMenuItem(main, R.id.browser_menu_tabs);
		// Two tabs are still under the limit of 3, so the FAB is offered again.
		assertEquals(View.VISIBLE, tabsFab(main).getVisibility());
		tabsFab(main).performClick();
		App.idle(100);
		assertEquals(2, browser(main).getTabNumber());

		// At the limit of 3 the FAB is gone; each tab has its card.
		chooseMenuItem(main, R.id.browser_menu_tabs);
		// Three tabs equal the limit, so the FAB is hidden rather than disabled.
		assertEquals(View.GONE, tabsFab(main).getVisibility());
		List<View> cards = cards(main);
		assertEquals(3, cards.size());
		assertEquals("One", text(cards.get(0), R.id.title));
		assertEquals("127.0.0.1", text(cards.get(0), R.id.url));
		assertEquals("Two", text(cards.get(1), R.id.title));
		// The third tab never loaded a page, so it shows the app's default title string.
		assertEquals(main.getString(R.string.msg_current_tab_default_text), text(cards.get(2), R.id.title));
		ImageView thumb = (ImageView) cards.get(1).findViewById(R.id.thumb);
		// The thumbnail is polled for rather than checked once, because it is set after the card
		// itself appears.
		assertTrue(App.waitFor(() -> thumb.getDrawable() != null, 10000));

		// Closing the first card leaves the other two; the browser, picked from the drawer, keeps to
		// the list until a tab is chosen, with no tab added.
		cards.get(0).findViewById(R.id.btnClose).performClick();
		App.idle(100);
		cards = cards(main);
		// Closing tab "One" shifts "Two" to position 0 and brings the count back to 2, under the
		// limit, so the FAB returns.
		assertEquals(2, cards.size());
		assertEquals("Two", text(cards.get(0), R.id.title));
		assertEquals(View.VISIBLE, tabsFab(main).getVisibility());
		ListView drawer = (ListView) main.findViewById(R.id.navigation_view_menu);
		// performItemClick with a null view is enough to fire the drawer list's item click
		// listener for row 0.
		drawer.performItemClick(null, 0, 0);
		App.idle(100);
		assertEquals(2, main.getBrowserTabsCount());
		assertEquals(2, cards(main).size());

		// A tap on a card switches to its tab.
		cards(main).get(0).performClick();
		App.idle(100);
		// After the close, the tab showing "Two" is index 0.
		assertEquals(0, browser(main).getTabNumber());
		assertEquals("Two", browser(main).getCustomTitle());

		// Recreated (a configuration change), the activity has its tabs and the current one back.
		ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(main), "controller");
		main.recreate();
		App.idle(1000);
		main = (MainActivity) controller.get();
		assertEquals(2, main.getBrowserTabsCount());
		assertEquals(0, browser(main).getTabNumber());
		// The recreated WebView has only its history entry back; loadFromHistory replays the load
		// of getUrl() without adding an entry, so the title returns.
		BrowserWebEngine.loadFromHistory(webView(main));
		assertEquals("Two", browser(main).getCustomTitle());
	}

	@Test
	public void aTabOpenedFromALinkKeepsItsStartPageCardsUpToDate() {
		MainActivity main = start();
		open(main, server.url("/one.html"));
		BrowserWebEngine.loadRequested(webView(main));
		// The long-pressed link is opened in a new tab, which becomes current as index 1.
		choose(longPressLink(main, server.url("/two.html")), R.id.cm_open_link_in_new_tab);
		assertEquals(1, browser(main).getTabNumber());
		BrowserWebEngine.loadRequested(webView(main));

		// The visit is saved on a worker thread; the new tab's cards follow it.
		ListAdapter sites = recentSites(main).getAdapter();
		// Polls the recent-sites adapter until a WebHistory item titled "Two" appears; items of
		// any other type are skipped.
		assertTrue(App.waitFor(() -> {
			for (int i = 0; i < sites.getCount(); i++) {
				if (sites.getItem(i) instanceof WebHistory && "Two".equals(((WebHistory) sites.getItem(i)).getTitle())) {
					return true;
				}
			}
			return false;
		}, 5000));
	}

	@Test
	public void historyOpensFromTheBrowserMenuAndItsUpArrowReturnsToTheTab() {
		MainActivity main = start();
		open(main, server.url("/one.html"));
		BrowserWebEngine.loadRequested(webView(main));

		chooseMenuItem(main, R.id.browser_menu_history);
		Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
		assertTrue(shown instanceof HistoryFragment);
		// History rows fill in later, so the whole view tree is searched repeatedly for the title.
		assertTrue(App.waitFor(() -> texts(shown.getView()).contains("One"), 5000));

		upArrow(main).performClick();
		App.idle(100);
		// The up arrow leaves the history screen and shows tab 0 again, with its page visible.
		assertEquals(0, browser(main).getTabNumber());
		assertEquals("One", browser(main).getCustomTitle());
		assertEquals(View.VISIBLE, webView(main).getVisibility());
	}

	// ---------------------------------------------------------------- helpers

	static View tabsFab(MainActivity main) {
		// Asserting the fragment type first makes a wrong screen fail here instead of on a null
		// view.
		Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
		assertTrue(shown instanceof TabsFragment);
		return shown.getView().findViewById(R.id.fab);
	}

	/** The tab cards, laid out as the list shows them. */
	static List<View> cards(MainActivity main) {
		Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
		assertTrue(shown instanceof TabsFragment);
		ListView list = (ListView) shown.getView().findViewById(R.id.tabs_list);
		// A ListView creates its rows as children only during layout; exact 320 by 4000 specs
		// leave room for every card to be built.
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 4000);
		List<View> cards = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Rows without a close button are not cards and are left out.
			if (list.getChildAt(i).findViewById(R.id.btnClose) != null) {
				cards.add(list.getChildAt(i));
			}
		}
		return cards;
	}

	static String text(View card, int id) {
		return ((TextView) card.findViewById(id)).getText().toString();
	}

	/**
	 * Collects text depth first. Each ViewGroup is measured and laid out before its children are
	 * read, so adapter-backed lists create their rows. Views that are neither TextViews nor groups
	 * add nothing.
	 */
	static List<String> texts(View view) {
		List<String> found = new ArrayList<>();
		if (view instanceof TextView) {
			found.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			group.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
			group.layout(0, 0, 320, 4000);
			for (int i = 0; i < group.getChildCount(); i++) {
				found.addAll(texts(group.getChildAt(i)));
			}
		}
		return found;
	}

	/** The toolbar's navigation button, showing the up arrow. */
	static View upArrow(MainActivity main) {
		Toolbar toolbar = main.getToolbar().getToolbar();
		assertNotNull(toolbar.getNavigationIcon());
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			View child = toolbar.getChildAt(i);
			// Toolbar has no getter for its navigation button, so the button is found by matching
			// its drawable to the navigation icon by identity; if none matches, an AssertionError
			// is thrown.
			if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
				return child;
			}
		}
		throw new AssertionError("no navigation button");
	}
}
