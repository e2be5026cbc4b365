/*
 * Drives one browser tab end to end. Each test starts MainActivity through start(), acts on the
 * address bar, toolbar menu, context menu and dialogs, and then moves the page load on by hand
 * with BrowserWebEngine calls such as loadRequested, startRequested, finish and loadFromHistory. A
 * TestServer made new in setUp serves the pages and records requests, which count() reads to prove
 * how often a URL was fetched. After each action the helpers run the main looper with App.idle or
 * wait with App.waitFor, because the app answers on later loop passes. STARTED is shared by
 * start() and finishStarted(), so tearDown can destroy every activity a test started before the
 * server stops.
 */
package com.fenribex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.util.LongSparseArray;
import android.support.v7.app.ActionBar;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.fenribex.db.DbHelper;
import com.fenribex.download.DownloadFacade;
import com.fenribex.download.FileDownloadItem;
import com.fenribex.history.BrowsingHistoryManager;
import com.fenribex.host.App;
import com.fenribex.host.TestServer;
import com.fenribex.image.screenshot.WebViewScreenShotMaker;
import com.fenribex.util.Dimension;
import com.fenribex.view.AddressBar;
import com.fenribex.view.fragments.BrowserFragment;
import com.fenribex.web.MainWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs of one browser tab, each driven through MainActivity's browser section as a user does it,
 * against pages served on 127.0.0.1; BrowserWebEngine plays the WebView's network part.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BrowserWebEngine.EngineShadow.class)
public class BrowserPageJobsTest {

	/**
	 * Created in setUp for each test and stopped in tearDown once the activities are gone.
	 */
	private TestServer server;

	@Before
	public void setUp() throws IOException {
		// AUTH is static, so it is emptied before each test; the auth test asserts it is still
		// empty after a cancelled login and needs this clean start.
		BrowserWebEngine.AUTH.clear();
		server = new TestServer();
	}

	@After
	public void tearDown() {
		// The started activities are finished first, and only then is the server stopped.
		finishStarted();
		server.stop();
	}

	@Test
	public void addressBarLoadsTypedUrlSearchesWordsAndGivesBareHostsHttp() {
		server.serve("/soup.html", "text/html", BrowserWebEngine.page("Tomato soup"));
		MainActivity main = start();
		AddressBar bar = addressBar(main);
		MainWebView web = webView(main);

		type(bar, server.url("/soup.html"));
		pressEnter(main);
		// Enter only asks the WebView to load; the page arrives when loadRequested runs on the
		// next line, and only then are visibility, bar text and title checked.
		assertEquals(server.url("/soup.html"), shadowOf(web).getLastLoadedUrl());
		BrowserWebEngine.loadRequested(web);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(server.url("/soup.html"), bar.getText().toString());
		// The custom title is the one from the served page.
		assertEquals("Tomato soup", browser(main).getCustomTitle());

		type(bar, "tomato soup");
		// This time the keyboard's Go action submits; words that are not a URL become a search
		// query, UTF-8 encoded with the space as %20.
		bar.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("https://www.google.com/search?ie=UTF-8&oe=UTF-8&q=tomato%20soup", shadowOf(web).getLastLoadedUrl());

		type(bar, "127.0.0.1:" + server.url("").split(":")[2] + "/soup.html");
		pressEnter(main);
		assertEquals(server.url("/soup.html"), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void historySuggestionsShowWhileTypingWithTheMatchHighlightedAndPickingOneFillsTheBar() {
		server.serve("/soup.html", "text/html", BrowserWebEngine.page("Tomato Soup"));
		MainActivity main = start();
		AddressBar bar = addressBar(main);
		MainWebView web = webView(main);
		type(bar, server.url("/soup.html"));
		pressEnter(main);
		BrowserWebEngine.loadRequested(web);

		type(bar, "soup");
		// Suggestions come from the history written by the first load; the popup can show on a
		// later loop pass, hence the wait.
		assertTrue(App.waitFor(() -> bar.isPopupShowing(), 5000));
		assertEquals(1, bar.getAdapter().getCount());
		// The popup is a private field of the framework's autocomplete view, read by reflection to
		// reach its list and click a row.
		ListPopupWindow popup = ReflectionHelpers.getField(bar, "mPopup");
		View row = bar.getAdapter().getView(0, null, popup.getListView());
		Spanned title = (Spanned) ((TextView) row.findViewById(R.id.title)).getText();
		assertEquals("Tomato Soup", title.toString());
		// Exactly one background span marks the match, on the title's own "Soup" although the
		// query was typed in lower case.
		BackgroundColorSpan[] marks = title.getSpans(0, title.length(), BackgroundColorSpan.class);
		assertEquals(1, marks.length);
		assertEquals("Soup", title.subSequence(title.getSpanStart(marks[0]), title.getSpanEnd(marks[0])).toString());
		// The second line of a suggestion shows only the host of the visited URL.
		assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.url)).getText().toString());

		popup.performItemClick(0);
		App.idle(100);
		// Picking a suggestion fills the bar with that entry's full URL.
		assertEquals(server.url("/soup.html"), bar.getText().toString());

		// A title whose lower case is longer ("\u0130" lowers to two chars) is marked at its own match.
		BrowsingHistoryManager.INSTANCE.trackVisited(server.url("/izmir.html"), "\u0130zmir Soup", null, null);
		type(bar, "soup");
		// Both history entries now match "soup", so the adapter must hold two rows.
		assertTrue(App.waitFor(() -> bar.getAdapter().getCount() == 2, 5000));
		title = (Spanned) ((TextView) bar.getAdapter().getView(0, null, popup.getListView()).findViewById(R.id.title)).getText();
		marks = title.getSpans(0, title.length(), BackgroundColorSpan.class);
		assertEquals("Soup", title.subSequence(title.getSpanStart(marks[0]), title.getSpanEnd(marks[0])).toString());
	}

	@Test
	public void reloadStopBackAndForwardActOnThePageAndTheBarShowsStopWhileLoadingReloadAfter() {
		server.serve("/one.html", "text/html", BrowserWebEngine.page("One"));
		server.serve("/two.html", "text/html", BrowserWebEngine.page("Two"));
		MainActivity main = start();
		AddressBar bar = addressBar(main);
		MainWebView web = webView(main);
		// The shadow counts stopLoading calls, read after the stop tap.
		BrowserWebEngine.EngineShadow engine = Shadow.extract(web);

		open(main, server.url("/one.html"));
		BrowserWebEngine.loadRequested(web);
		// Once a page has finished loading, the bar's end button is the reload icon.
		assertEquals(R.drawable.ic_addressbar_refresh, endButton(bar));
		open(main, server.url("/two.html"));
		// startRequested begins the load without finishing it, so the bar must show the stop icon
		// meanwhile.
		BrowserWebEngine.startRequested(web);
		assertEquals(R.drawable.ic_addressbar_stop, endButton(bar));
		tapEndButton(bar);
		// A tap on the stop icon calls stopLoading exactly once.
		assertEquals(1, engine.stopLoadingCalls);
		// Chromium ends a stopped load with onPageFinished.
		BrowserWebEngine.finish(web, server.url("/two.html"), null);
		// After the finish, the end button is back to reload.
		assertEquals(R.drawable.ic_addressbar_refresh, endButton(bar));

		tapEndButton(bar);
		// Reload asks the WebView for the current URL again, and once loaded the server has seen a
		// second GET for it.
		assertEquals(server.url("/two.html"), shadowOf(web).getLastLoadedUrl());
		BrowserWebEngine.loadRequested(web);
		assertEquals(2, count(server, "GET /two.html"));

		main.onBackPressed();
		// The back step is completed by loadFromHistory, after which bar and title show the first
		// page again.
		BrowserWebEngine.loadFromHistory(web);
		assertEquals(server.url("/one.html"), bar.getText().toString());
		assertEquals("One", browser(main).getCustomTitle());

		// Back from the first page shows the start page's recent sites.
		main.onBackPressed();
		App.idle(100);
		ListView recentSites = recentSites(main);
		assertEquals(View.VISIBLE, recentSites.getVisibility());
		// The start page hides the WebView and clears the bar.
		assertEquals(View.GONE, web.getVisibility());
		assertEquals("", bar.getText().toString());

		// Forward from the start page must be enabled and brings back the second page with the
		// WebView visible.
		chooseMenuItem(main, R.id.browser_menu_forward);
		BrowserWebEngine.loadFromHistory(web);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(server.url("/two.html"), bar.getText().toString());
	}

	@Test
	public void startPageShowsTheRecentSiteCardsAndATapOpensOne() {
		server.serve("/one.html", "text/html", BrowserWebEngine.page("One"));
		MainActivity main = start();
		MainWebView web = webView(main);
		open(main, server.url("/one.html"));
		BrowserWebEngine.loadRequested(web);
		// Back from the only page opens the start page, whose list holds a card per recent site.
		main.onBackPressed();
		App.idle(100);

		View card = card(recentSites(main), "One");
		// A tap on the card loads its URL, and the server counts this as the second GET of that
		// page.
		card.performClick();
		assertEquals(server.url("/one.html"), shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.getVisibility());
		BrowserWebEngine.loadRequested(web);
		assertEquals(2, count(server, "GET /one.html"));
		assertEquals(server.url("/one.html"), addressBar(main).getText().toString());
	}

	@Test
	public void linkMenuOpensOpensInANewTabUpToTheLimitCopiesAndSavesTheLink() {
		// Written before start() so the app runs with a limit of two tabs, which the one new tab
		// below reaches.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("browser_tabs_count", 2).commit();
		server.serve("/links.html", "text/html", BrowserWebEngine.page("Links"));
		server.serve("/two.html", "text/html", BrowserWebEngine.page("Two"));
		MainActivity main = start();
		open(main, server.url("/links.html"));
		BrowserWebEngine.loadRequested(webView(main));

		choose(longPressLink(main, server.url("/two.html")), R.id.cm_copy_link);
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy puts the link on the primary clip and confirms with a toast.
		assertEquals(server.url("/two.html"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(main.getString(R.string.msg_text_copied), ShadowToast.getTextOfLatestToast());

		// Saved, even a page is queued as a download.
		choose(longPressLink(main, server.url("/two.html")), R.id.cm_save_link);
		assertTrue(App.waitFor(() -> queuedFile(server.url("/two.html")) != null, 5000));
		assertEquals(main.getString(R.string.msg_file_added_to_queue), ShadowToast.getTextOfLatestToast());
		// The download's single GET can come well after the queue entry, hence the longer wait.
		assertTrue(App.waitFor(() -> count(server, "GET /two.html") == 1, 15000));

		choose(longPressLink(main, server.url("/two.html")), R.id.cm_open_link_in_new_tab);
		// Tab numbers start at 0: the new second tab is number 1, is the one shown, and loads the
		// link in its own WebView.
		assertEquals(2, main.getBrowserTabsCount());
		assertEquals(1, browser(main).getTabNumber());
		assertEquals(server.url("/two.html"), shadowOf(webView(main)).getLastLoadedUrl());
		BrowserWebEngine.loadRequested(webView(main));

		AlertDialog menu = longPressLink(main, server.url("/links.html"));
		// With two tabs open the limit is reached, so opening in a new tab is disabled while plain
		// open still works.
		assertFalse(menuItem(menu, R.id.cm_open_link_in_new_tab).isEnabled());
		choose(menu, R.id.cm_open_link);
		// Plain open stays in the current tab, so count and tab number are unchanged.
		assertEquals(2, main.getBrowserTabsCount());
		assertEquals(1, browser(main).getTabNumber());
		assertEquals(server.url("/links.html"), shadowOf(webView(main)).getLastLoadedUrl());
	}

	@Test
	public void basicAuthCancelCancelsAndOkLoadsThePageAndTheCredentialsGoWithDownloadsFromTheHost() {
		// The only accepted Authorization value is Basic with user and password joined by a colon
		// and Base64 encoded without line breaks.
		final String granted = "Basic " + Base64.encodeToString("ann:s3cret".getBytes(), Base64.NO_WRAP);
		final List<String> authorizations = new ArrayList<>();
		// Every request is logged as method, path and header, so the test can prove that
		// credentials reach both the HEAD and the GET of the download.
		server.handle("/members/", exchange -> {
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			authorizations.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + authorization);
			boolean file = exchange.getRequestURI().getPath().endsWith(".bin");
			// Authorized .bin paths get three bytes as a file; any unauthorized request gets a 401
			// page with a Basic challenge.
			byte[] body = granted.equals(authorization) ? (file ? new byte[]{7, 7, 7} : BrowserWebEngine.page("Members"))
					: BrowserWebEngine.page("401 Unauthorized");
			if (!granted.equals(authorization)) {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Members\"");
			}
			exchange.getResponseHeaders().set("Content-Type", file && granted.equals(authorization) ? "application/octet-stream" : "text/html");
			boolean head = "HEAD".equals(exchange.getRequestMethod());
			// For HEAD the length is -1, which tells the server there is no body, and the write
			// below is skipped.
			exchange.sendResponseHeaders(granted.equals(authorization) ? 200 : 401, head ? -1 : body.length);
			if (!head) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		MainActivity main = start();
		MainWebView web = webView(main);

		open(main, server.url("/members/index.html"));
		BrowserWebEngine.loadRequested(web);
		// The 401 challenge makes the app show a login dialog.
		AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(cancelled.isShowing());
		// Cancel closes the dialog, leaves the 401 page shown and stores no credentials.
		cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		App.idle(100);
		assertFalse(cancelled.isShowing());
		assertEquals("401 Unauthorized", browser(main).getCustomTitle());
		assertTrue(BrowserWebEngine.AUTH.isEmpty());

		open(main, server.url("/members/index.html"));
		BrowserWebEngine.loadRequested(web);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's EditTexts come back in view order: user first, then password.
		List<EditText> fields = editTexts(dialog.getWindow().getDecorView());
		fields.get(0).setText("ann");
		fields.get(1).setText("s3cret");
		// OK sends the credentials, and the protected page loads under the same URL.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(100);
		assertEquals("Members", browser(main).getCustomTitle());
		assertEquals(server.url("/members/index.html"), addressBar(main).getText().toString());

		// A link on the page that the server sends as a file: the WebView hands it to the app.
		shadowOf(web).getDownloadListener().onDownloadStart(server.url("/members/report.bin"), "Mozilla/5.0",
				"attachment; filename=report.bin", "application/octet-stream", 3);
		// The app shows its own confirmation for the download; waiting for a dialog other than the
		// login one makes sure the right dialog is clicked.
		assertTrue(App.waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(100);
		// After confirming, the HEAD for the file is already logged with the login given for the
		// host; the GET may come later, hence the wait below.
		assertTrue(authorizations.contains("HEAD /members/report.bin " + granted));
		assertTrue(App.waitFor(() -> authorizations.contains("GET /members/report.bin " + granted), 15000));
	}

	@Test
	public void finishedPageLeavesAThumbnailThatTheStartPageShows() {
		server.serve("/one.html", "text/html", BrowserWebEngine.page("One"));
		MainActivity main = start();
		MainWebView web = webView(main);
		open(main, server.url("/one.html"));
		BrowserWebEngine.loadRequested(web);

		// The WebView draws the page it has loaded.
		assertTrue(App.waitFor(() -> web.getReadyForScreenShot().value, 5000));
		// The draw happens only once the WebView reports it is ready for a screenshot; then the
		// test waits for the history row's wide thumbnail path.
		web.draw(new Canvas(Bitmap.createBitmap(web.getWidth(), web.getHeight(), Bitmap.Config.ARGB_8888)));
		assertTrue(App.waitFor(() -> DbHelper.getInstance().getWebHistoryByUrl(server.url("/one.html")).getThumbWide() != null, 10000));
		Dimension thumbSize = WebViewScreenShotMaker.instance.getScreenShotDimension();
		Bitmap thumb = BitmapFactory.decodeFile(DbHelper.getInstance().getWebHistoryByUrl(server.url("/one.html")).getThumbWide());
		// The stored thumbnail has exactly the size the screenshot maker reports.
		assertEquals(thumbSize.getWidth(), thumb.getWidth());
		assertEquals(thumbSize.getHeight(), thumb.getHeight());

		main.onBackPressed();
		ImageView shown = (ImageView) card(recentSites(main), "One").findViewById(R.id.thumb);
		// The card's image gets the thumbnail as a bitmap, which can take several loop passes.
		assertTrue(App.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable, 10000));
	}

	@Test
	public void fileInputGetsTheChosenFileAndVoiceInputLoadsTheSpokenAddress() {
		server.serve("/form.html", "text/html", BrowserWebEngine.page("Form"));
		MainActivity main = start();
		MainWebView web = webView(main);
		open(main, server.url("/form.html"));
		BrowserWebEngine.loadRequested(web);

		final Uri[][] chosen = new Uri[1][];
		// The chrome client is called the way the WebView calls it for a file input; true means
		// the app handles the chooser.
		assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> chosen[0] = value, new WebChromeClient.FileChooserParams() {
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return new String[]{"image/*"}; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() { return null; }
		}));
		ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		// The app starts a chooser that wraps a GET_CONTENT intent.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		Uri file = Uri.parse("content://media/external/images/media/7");
		// The chosen Uri goes back as an activity result and reaches the page's callback as a
		// one-element array.
		shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
		assertArrayEquals(new Uri[]{file}, chosen[0]);

		chooseMenuItem(main, R.id.browser_menu_voice_input);
		ShadowActivity.IntentForResult voice = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
		// The first result is a bare host:port/path, which must end up loaded as the http URL of
		// the page.
		ArrayList<String> heard = new ArrayList<>(Arrays.asList("127.0.0.1:" + server.url("").split(":")[2] + "/one.html", "one"));
		shadowOf(main).receiveResult(voice.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
		assertEquals(server.url("/one.html"), shadowOf(web).getLastLoadedUrl());
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * Starts the app, and has the window manager show its window and give it the focus, as a device
	 * does for the activity in front (Robolectric's window session leaves it hidden).
	 */
	static MainActivity start() {
		MainActivity main = App.start();
		// Keeps the controller Robolectric holds in the activity's shadow, so finishStarted can
		// end the activity's life cycle.
		STARTED.add(ReflectionHelpers.getField(shadowOf(main), "controller"));
		ViewRootImpl root = main.getWindow().getDecorView().getViewRootImpl();
		root.dispatchAppVisibility(true);
		((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(true);
		// Lets the work posted by the visibility and focus changes run before the test starts
		// acting.
		App.idle(100);
		return main;
	}

	/**
	 * Filled by start() and emptied by finishStarted(); being static, it would otherwise keep
	 * controllers from earlier tests.
	 */
	private static final List<ActivityController<?>> STARTED = new ArrayList<>();

	/**
	 * Closes the activities the test started, as Android does when the user leaves the app, so that
	 * their listeners in the app's singletons do not outlive the test.
	 */
	static void finishStarted() {
		for (ActivityController<?> controller : STARTED) {
			// pause, stop and destroy in the order an activity passes through when it leaves.
			controller.pause().stop().destroy();
		}
		STARTED.clear();
		App.idle(100);
	}

	static BrowserFragment browser(MainActivity main) {
		// The browser section must be the fragment in R.id.container; with another section shown
		// the cast fails.
		return (BrowserFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	static MainWebView webView(MainActivity main) {
		return (MainWebView) browser(main).getView().findViewById(R.id.webPage);
	}

	static AddressBar addressBar(MainActivity main) {
		ActionBar actionBar = main.getSupportActionBar();
		// The action bar's custom view holds the address bar as its first child.
		return (AddressBar) ((ViewGroup) actionBar.getCustomView()).getChildAt(0);
	}

	/** A tap on the address bar, then the text as the keyboard commits it. */
	static void type(AddressBar bar, String text) {
		// Focus comes before the text, as with a real tap.
		bar.requestFocus();
		bar.setText(text);
		App.idle(100);
	}

	static void open(MainActivity main, String url) {
		type(addressBar(main), url);
		pressEnter(main);
	}

	static ListView recentSites(MainActivity main) {
		return (ListView) browser(main).getView().findViewById(R.id.recent_sites_list);
	}

	/** The start page's card with that title, once the list shows it. */
	static View card(ListView list, String title) {
		final View[] card = new View[1];
		// Each try lays the list out at 320 by 4000 pixels so it creates rows for its items, then
		// looks for the title; a later matching row replaces an earlier one.
		App.waitFor(() -> {
			list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 320, 4000);
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView text = (TextView) list.getChildAt(i).findViewById(R.id.title);
				if (text != null && title.equals(text.getText().toString())) {
					card[0] = list.getChildAt(i);
				}
			}
			return card[0] != null;
		}, 5000);
		// waitFor's result is ignored, so a missing card is reported here with its title.
		if (card[0] == null) {
			throw new AssertionError("no card " + title);
		}
		return card[0];
	}

	/**
	 * A long press on a link of the page shown: the WebView finds the link under the finger and shows
	 * the view's context menu.
	 */
	static AlertDialog longPressLink(MainActivity main, String href) {
		MainWebView web = webView(main);
		// A SRC_ANCHOR_TYPE hit test result carrying the href is set before the menu opens.
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, href));
		// showContextMenu must return true, meaning a menu was shown.
		assertTrue(web.showContextMenu());
		App.idle(100);
		// The context menu is taken as the most recent dialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static MenuItem menuItem(AlertDialog menu, int id) {
		// Each adapter item is a MenuItem, matched by item id rather than by position.
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (((MenuItem) items.getItem(i)).getItemId() == id) {
				return (MenuItem) items.getItem(i);
			}
		}
		throw new AssertionError("no item " + id);
	}

	/** A tap on the menu's item; the answer from the WebView comes on the next loop. */
	static void choose(AlertDialog menu, int id) {
		ListView list = menu.getListView();
		ListAdapter items = list.getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (((MenuItem) items.getItem(i)).getItemId() == id) {
				// The row is clicked with the adapter's own id for that position.
				list.performItemClick(null, i, items.getItemId(i));
				App.idle(100);
				return;
			}
		}
		throw new AssertionError("no item " + id);
	}

	static FileDownloadItem queuedFile(String url) {
		// Looks through every queued download for the one whose file URL matches; null when none
		// does.
		LongSparseArray files = DownloadFacade.getFilesArray();
		for (int i = 0; i < files.size(); i++) {
			FileDownloadItem item = (FileDownloadItem) files.valueAt(i);
			if (url.equals(item.getFileUrl())) {
				return item;
			}
		}
		return null;
	}

	static List<EditText> editTexts(View view) {
		List<EditText> found = new ArrayList<>();
		// Depth-first, so the fields come back in layout order.
		if (view instanceof EditText) {
			found.add((EditText) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(editTexts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return found;
	}

	static int count(TestServer server, String request) {
		int n = 0;
		for (String r : server.requests) {
			// The space after the request matters: "GET /two.html" then does not also count "GET
			// /two.html.bak".
			if (r.startsWith(request + " ")) {
				n++;
			}
		}
		return n;
	}

	/** The resource of the button at the address bar's end, 0 for none. */
	static int endButton(AddressBar bar) {
		// Index 2 of getCompoundDrawables is the right-hand drawable.
		Drawable end = bar.getCompoundDrawables()[2];
		// The shadow tells which resource the drawable was made from, so the icon is compared by
		// id.
		return end == null ? 0 : shadowOf(end).getCreatedFromResId();
	}

	/** A finger on the button at the end of the address bar. */
	static void tapEndButton(AddressBar bar) {
		Drawable end = bar.getCompoundDrawables()[2];
		// The offset is 13 scaled by screen density and rounded to whole pixels, e.g. 26 at
		// density 2.0.
		int delta = (int) (13 * bar.getResources().getDisplayMetrics().density + 0.5);
		// The touch lands on the drawable's centre, inset by delta from the right and top; e.g. a
		// 720 px bar, a 48 px icon and delta 26 give x = 720 - 26 - 24 = 670.
		float x = bar.getWidth() - delta - end.getBounds().width() / 2f;
		float y = delta + end.getBounds().height() / 2f;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up at the same spot, 50 ms apart, make one tap.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		App.idle(100);
	}

	/** Picks the item from the toolbar's overflow menu; a disabled item does nothing. */
	static void chooseMenuItem(MainActivity main, int id) {
		Menu menu = main.getToolbar().getToolbar().getMenu();
		// Lets pending UI work run before the item's state is checked.
		App.idle(100);
		// A disabled item fails here instead of silently doing nothing.
		assertTrue(menu.findItem(id).isEnabled());
		menu.performIdentifierAction(id, 0);
		App.idle(100);
	}

	static void pressEnter(MainActivity main) {
		// Both key down and key up are sent, so the Enter key makes one whole press.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		App.idle(100);
	}
}
