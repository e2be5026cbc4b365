/*
 * Tests the ad URL filter by two routes. One calls UrlValidator.shouldBlock directly. The other
 * goes through the WebViewClient that MainActivity sets on a visited page, feeding its
 * shouldInterceptRequest with sub-resource requests built here. A blocked request is expected to
 * get an empty text/plain response, and an allowed one null, so the WebView loads it itself. rule
 * adds extra rows to the filter table so that suffix and exact matching can be tested.
 */
package com.fenribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenribex.host.App;
import com.fenribex.mps.UrlValidator;
import com.fenribex.mps.dao.DaoSession;
import com.fenribex.mps.dao.UrlEntity;
import com.fenribex.mps.db.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

/**
 * The filter on a fresh install: the rules are those of the shipped mps.db asset (regex rules for
 * doubleclick.net and googlesyndication.com, a contains rule for adnxs.com, a prefix rule for
 * adservice.google.com, "/pagead/" limited to googleadservices.com and an exception for its ad
 * click links).
 */
@RunWith(RobolectricTestRunner.class)
public class DataUrlFilterTest {

	/** Puts a rule for all hosts into mps_url, after the shipped ones. */
	static void rule(long id, String filter, boolean begin, boolean end) {
		// The id is offset by 100. begin and end anchor the filter to the start and the end of the
		// URL: false and true makes a suffix rule, true and true an exact one.
		new DaoSession(DbHelper.getInstance().getWritableDatabase()).insert(new UrlEntity(100 + id, false, filter, null, false, begin, end));
	}

	/**
	 * A minimal GET request with no headers, marked as not the main frame, since the filter is
	 * checked on a page's sub-resources.
	 */
	static WebResourceRequest subResource(final String url) {
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return false; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
		};
	}

	static WebResourceResponse request(WebView webView, String url) {
		// Uses the client the WebView actually holds, so the activity's wiring is covered and not
		// only UrlValidator.
		return shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, subResource(url));
	}

	@Test
	public void aSubResourceFromAListedAdHostGetsTheEmptyResponseAndThePagesOwnLoad() throws Exception {
		MainActivity main = App.start();
		WebView webView = DataHistoryTest.visit(main, "http://127.0.0.1:9/news.html", "News", null);

		WebResourceResponse blocked = request(webView, "https://securepubads.g.doubleclick.net/tag/js/gpt.js");
		assertNotNull(blocked);
		assertEquals("text/plain", blocked.getMimeType());
		// read returning -1 shows the blocked response has an empty body.
		assertEquals(-1, blocked.getData().read());
		// The page's own same-host requests are expected to pass with null.
		assertNull(request(webView, "http://127.0.0.1:9/style.css"));
		assertNull(request(webView, "http://127.0.0.1:9/img/top.png"));
	}

	@Test
	public void aDomainRuleHoldsOnlyOnItsDomainAndTheExceptionPasses() {
		UrlValidator validator = new UrlValidator();

		// The /pagead/ rule holds only on googleadservices.com, not on a host that merely ends
		// with that text, and the aclk link is exempt. The adservice.google.com rule matches at
		// the start of the URL only, not inside a query.
		assertTrue(validator.shouldBlock("https://www.googleadservices.com/pagead/conversion.js"));
		assertFalse(validator.shouldBlock("https://www.googleadservices.com/pagead/aclk?sa=L"));
		assertFalse(validator.shouldBlock("https://notgoogleadservices.com/pagead/conversion.js"));
		assertFalse(validator.shouldBlock("https://example.org/pagead/conversion.js"));
		assertTrue(validator.shouldBlock("https://adservice.google.com/ddm/fls/i"));
		assertFalse(validator.shouldBlock("https://example.org/?u=https://adservice.google.com/"));
	}

	@Test
	public void requestsOfAYouTubePageAreNeverFiltered() {
		MainActivity main = App.start();
		WebView webView = DataHistoryTest.visit(main, "http://127.0.0.1:9/news.html", "News", null);
		// The same ad script is blocked on the news page but passes after onPageStarted reports an
		// m.youtube.com page. The page url reported there therefore decides filtering for later
		// requests.
		assertNotNull(request(webView, "https://pagead2.googlesyndication.com/pagead/show_ads.js"));

		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageStarted(webView, "https://m.youtube.com/watch?v=1", null);
		assertNull(request(webView, "https://pagead2.googlesyndication.com/pagead/show_ads.js"));
	}

	@Test
	public void suffixAndExactRulesMatchOnlyThere() {
		rule(1, ".swf", false, true);
		rule(2, "http://exact.example/x", true, true);
		UrlValidator validator = new UrlValidator();

		assertTrue(validator.shouldBlock("http://example.org/movie.swf"));
		// The suffix rule needs the URL to end with .swf, so a query after it escapes the rule.
		// The exact rule rejects even one extra character.
		assertFalse(validator.shouldBlock("http://example.org/movie.swf?x=1"));
		assertTrue(validator.shouldBlock("http://exact.example/x"));
		assertFalse(validator.shouldBlock("http://exact.example/xy"));
	}

	@Test
	public void aUrlThatCannotBeParsedIsNotBlocked() {
		UrlValidator validator = new UrlValidator();

		assertTrue(validator.shouldBlock("https://ib.adnxs.com/ut/v3"));
		// The same listed host inside a blob: URL is expected not to be blocked.
		assertFalse(validator.shouldBlock("blob:https://ib.adnxs.com/5f0c"));
	}
}
