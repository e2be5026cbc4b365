/*
 * Tests browsing history. visit types a URL into the address bar, presses Go, and then plays the
 * WebView's callbacks itself. One test checks that a visit is recorded with its icon, offered as
 * an address bar suggestion, listed in the history screen and cleared from its toolbar. Another
 * calls BrowsingHistoryManager directly to check the limit, order and matching of find. The last
 * checks that a visited-history callback is recorded only after onPageStarted.
 */
package com.fenribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenribex.dao.BrowsingHistoryEntity;
import com.fenribex.history.BrowsingHistoryManager;
import com.fenribex.host.App;
import com.fenribex.view.AddressBar;
import com.fenribex.view.widget.model.BrowserAddressBarSuggestion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataHistoryTest {

	static AddressBar addressBar(MainActivity main) {
		// The address bar is the first child of the action bar's custom view.
		return (AddressBar) ((ViewGroup) main.getSupportActionBar().getCustomView()).getChildAt(0);
	}

	/** Types the url into the address bar, presses Go, and plays the WebView's callbacks for it. */
	static WebView visit(MainActivity main, String url, String title, Bitmap icon) {
		AddressBar bar = addressBar(main);
		// Focus, text, then the Go action, in the order a user would produce them.
		bar.requestFocus();
		bar.setText(url);
		bar.onEditorAction(EditorInfo.IME_ACTION_GO);
		App.idle(100);
		WebView webView = (WebView) main.findViewById(R.id.webPage);
		// Checks that Go reached the WebView as a loadUrl of the same URL before its callbacks are
		// played.
		assertEquals(url, webView.getUrl());
		ShadowWebView shadow = shadowOf(webView);
		// The callbacks are played in order: started, visited, title, icon, then finished.
		shadow.getWebViewClient().onPageStarted(webView, url, null);
		shadow.getWebViewClient().doUpdateVisitedHistory(webView, url, false);
		shadow.getWebChromeClient().onReceivedTitle(webView, title);
		if (icon != null) {
			shadow.getWebChromeClient().onReceivedIcon(webView, icon);
		}
		shadow.getWebViewClient().onPageFinished(webView, url);
		App.idle(100);
		return webView;
	}

	@Test
	public void visitedPageIsRecordedFoundInTheAddressBarAndClearedFromTheHistoryToolbar() {
		MainActivity main = App.start();
		String url = "http://127.0.0.1:9/kittens.html";
		visit(main, url, "Kittens page", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));

		BrowsingHistoryEntity visited = BrowsingHistoryManager.INSTANCE.getLastBrowsingHistory();
		assertEquals(url, visited.getUrl());
		assertEquals("Kittens page", visited.getTitle());
		File icon = new File(visited.getFavIcon());
		// A non-empty icon file shows the favicon was saved with the visit.
		assertTrue(icon.length() > 0);

		AddressBar bar = addressBar(main);
		bar.requestFocus();
		bar.setText("kitt");
		// Suggestions fill in asynchronously; "kitt" must match exactly the one visit.
		assertTrue(App.waitFor(() -> bar.getAdapter().getCount() == 1, 5000));
		BrowserAddressBarSuggestion suggestion = (BrowserAddressBarSuggestion) bar.getAdapter().getItem(0);
		assertEquals(url, suggestion.getFullUrl());
		assertEquals("Kittens page", suggestion.getTitle());

		shadowOf(main).clickMenuItem(R.id.browser_menu_history);
		App.idle(500);
		RecyclerView list = (RecyclerView) main.findViewById(R.id.history_list);
		assertEquals("Kittens page", ((TextView) list.getChildAt(1).findViewById(R.id.h_title)).getText().toString());

		// Clearing asks for confirmation; only the positive button empties the store.
		shadowOf(main).clickMenuItem(R.id.ab_clear_browsing_data);
		App.idle(500);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(500);

		assertEquals(0, BrowsingHistoryManager.INSTANCE.getBrowsingHistoryCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.history_placeholder).getVisibility());
		// After clearing, the store, the list's adapter and the placeholder all agree.
		assertEquals(0, ((RecyclerView) main.findViewById(R.id.history_list)).getAdapter().getItemCount());
	}

	@Test
	public void searchFindsTheNewestVisitOfAtMostTenPagesByUrlOrTitle() {
		// Twelve pages, /kittens/0 to /kittens/11, are recorded. /kittens/11 is then visited again
		// with a new title, and /dogs is matched only through its title.
		for (int i = 0; i < 12; i++) {
			BrowsingHistoryManager.INSTANCE.trackVisited("http://127.0.0.1:9/kittens/" + i, "Page " + i, null, null);
		}
		BrowsingHistoryManager.INSTANCE.trackVisited("http://127.0.0.1:9/kittens/11", "Page 11 again", null, null);
		BrowsingHistoryManager.INSTANCE.trackVisited("http://127.0.0.1:9/dogs", "Kittens and dogs", null, null);

		// "KITTENS" matches lowercase URLs, so case is ignored. The 13 matching pages are capped
		// at the 10 newest, newest first: dogs, 11 again, 10, and so on down to 3. Page 11 appears
		// once, under its newer title.
		List<BrowsingHistoryEntity> found = BrowsingHistoryManager.INSTANCE.find("KITTENS");
		assertEquals(10, found.size());
		assertEquals("Kittens and dogs", found.get(0).getTitle());
		assertEquals("Page 11 again", found.get(1).getTitle());
		assertEquals("Page 10", found.get(2).getTitle());
		// "again" is only in a title, so titles are searched as well as URLs.
		assertEquals(1, BrowsingHistoryManager.INSTANCE.find("again").size());
		assertTrue(BrowsingHistoryManager.INSTANCE.find(null).isEmpty());
	}

	@Test
	public void onlyAPageTheWebViewStartedIsRecorded() {
		MainActivity main = App.start();
		WebView webView = visit(main, "http://127.0.0.1:9/long.html", "Long page", null);

		// A fragment change with no onPageStarted before it is not recorded, so the count stays at
		// 1.
		shadowOf(webView).getWebViewClient().doUpdateVisitedHistory(webView, "http://127.0.0.1:9/long.html#part2", false);
		assertEquals(1, BrowsingHistoryManager.INSTANCE.getBrowsingHistoryCount());
		shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://127.0.0.1:9/long.html", null);
		// After onPageStarted, a reload is recorded as a second entry, and it keeps the earlier
		// title because no new title was received.
		shadowOf(webView).getWebViewClient().doUpdateVisitedHistory(webView, "http://127.0.0.1:9/long.html", true);
		assertEquals(2, BrowsingHistoryManager.INSTANCE.getBrowsingHistoryCount());
		assertEquals("Long page", BrowsingHistoryManager.INSTANCE.getLastBrowsingHistory().getTitle());
	}
}
