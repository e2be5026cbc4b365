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
import com.fenribex.mps.dao.DomainEntity;
import com.fenribex.mps.dao.UrlDomainEntity;
import com.fenribex.mps.dao.UrlEntity;
import com.fenribex.mps.db.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The filter's rule caches live as long as the process, as the rules do in the app; each test
 * therefore uses hosts of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class DataUrlFilterTest {

	private long nextId = 1;
	private final Map<String, Long> domainIds = new HashMap<String, Long>();

	/** Puts a rule into mps_url, linked to each domain unless none is given. */
	void rule(boolean exception, String filter, boolean regex, boolean begin, boolean end, String... domains) {
		DaoSession session = new DaoSession(DbHelper.getInstance().getWritableDatabase());
		long urlId = nextId++;
		session.insert(new UrlEntity(urlId, exception, filter, null, regex, begin, end));
		for (String domain : domains) {
			if (!domainIds.containsKey(domain)) {
				domainIds.put(domain, nextId);
				session.insert(new DomainEntity(nextId++, domain));
			}
			long domainId = domainIds.get(domain);
			session.insert(new UrlDomainEntity(nextId++, urlId, domainId, false));
		}
	}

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
		return shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, subResource(url));
	}

	@Test
	public void aFilteredSubResourceGetsTheEmptyResponseAndItsExceptionPasses() throws Exception {
		MainActivity main = App.start();
		WebView webView = DataHistoryTest.visit(main, "http://127.0.0.1:9/news.html", "News", null);
		rule(false, "/banner/", false, false, false, "ads.filterjob.example");
		rule(true, "/banner/house-", false, false, false, "ads.filterjob.example");

		WebResourceResponse blocked = request(webView, "http://ads.filterjob.example/banner/top.gif");
		assertNotNull(blocked);
		assertEquals("text/plain", blocked.getMimeType());
		assertEquals(-1, blocked.getData().read());
		assertNull(request(webView, "http://ads.filterjob.example/banner/house-ad.gif"));
		assertNull(request(webView, "http://www.filterjob.example/banner/top.gif"));
	}

	@Test
	public void requestsOfAYouTubePageAreNeverFiltered() {
		MainActivity main = App.start();
		WebView webView = DataHistoryTest.visit(main, "http://127.0.0.1:9/news.html", "News", null);
		rule(false, "/banner/", false, false, false, "ads.youtubejob.example");
		assertNotNull(request(webView, "http://ads.youtubejob.example/banner/1.gif"));

		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageStarted(webView, "https://m.youtube.com/watch?v=1", null);
		assertNull(request(webView, "http://ads.youtubejob.example/banner/2.gif"));
	}

	@Test
	public void rulesMatchByTheirKindAndDomain() {
		rule(false, "http://track.", false, true, false);
		rule(false, ".swf", false, false, true);
		rule(false, "http://exact.example/x", false, true, true);
		rule(false, "https?://[^/]+/pixel\\?id=\\d+", true, false, false);
		rule(false, "/promo/", false, false, false, "shop.example");
		UrlValidator validator = new UrlValidator();

		assertTrue(validator.shouldBlock("http://track.example/a"));
		assertFalse(validator.shouldBlock("http://example.org/?u=http://track."));
		assertTrue(validator.shouldBlock("http://example.org/movie.swf"));
		assertFalse(validator.shouldBlock("http://example.org/movie.swf?x=1"));
		assertTrue(validator.shouldBlock("http://exact.example/x"));
		assertFalse(validator.shouldBlock("http://exact.example/xy"));
		assertTrue(validator.shouldBlock("https://cdn.example/pixel?id=42"));
		assertFalse(validator.shouldBlock("https://cdn.example/pixel?id=x"));
		assertTrue(validator.shouldBlock("http://shop.example/promo/1.png"));
		assertTrue(validator.shouldBlock("http://www.shop.example/promo/1.png"));
		assertFalse(validator.shouldBlock("http://othershop.example/promo/1.png"));
	}

	@Test
	public void aUrlThatCannotBeParsedIsNotBlocked() {
		rule(false, "banner", false, false, false);
		UrlValidator validator = new UrlValidator();

		assertTrue(validator.shouldBlock("http://example.org/banner.png"));
		assertFalse(validator.shouldBlock("blob:banner-1"));
	}
}
