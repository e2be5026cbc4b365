package com.fenribex;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the part of the Chromium WebView that Robolectric's shadow leaves out: it fetches the URL
 * the app asked to load from the test server and reports the load through the WebViewClient and
 * WebChromeClient the app registered, in the order a WebView does; it keeps HTTP auth credentials
 * and answers requestFocusNodeHref for the link under the finger.
 */
public final class BrowserWebEngine {

	private BrowserWebEngine() {
	}

	/** The WebView's own store of HTTP auth credentials, by host and realm. */
	static final Map<String, String[]> AUTH = new HashMap<>();

	@Implements(WebView.class)
	public static class EngineShadow extends ShadowWebView {

		@ForType(View.class)
		interface ViewLayout {
			@Direct
			boolean setFrame(int left, int top, int right, int bottom);

			void setMeasuredDimension(int measuredWidth, int measuredHeight);
		}

		/** How often the app stopped a load. */
		int stopLoadingCalls;

		@Implementation
		protected void setHttpAuthUsernamePassword(String host, String realm, String username, String password) {
			AUTH.put(host + " " + realm, new String[]{username, password});
		}

		@Implementation
		protected String[] getHttpAuthUsernamePassword(String host, String realm) {
			return AUTH.get(host + " " + realm);
		}

		/** Takes the size its parent gives it, as the Chromium view does. */
		@Implementation
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			reflector(ViewLayout.class, realView).setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec),
					View.MeasureSpec.getSize(heightMeasureSpec));
		}

		/** Is placed where its parent lays it out, as the Chromium view is. */
		@Implementation
		protected boolean setFrame(int left, int top, int right, int bottom) {
			return reflector(ViewLayout.class, realView).setFrame(left, top, right, bottom);
		}

		/** Stops the load under way. */
		@Implementation
		protected void stopLoading() {
			stopLoadingCalls++;
		}

		/** Like the WebView, keeps the entry shown and drops the others. */
		@Implementation
		protected void clearHistory() {
			WebBackForwardList list = copyBackForwardList();
			String shown = list.getSize() == 0 ? null : list.getCurrentItem().getUrl();
			super.clearHistory();
			if (shown != null) {
				pushEntryToHistory(shown);
			}
		}

		/** Sends the message with the href of the link under the finger as "url", its text as "title". */
		@Implementation
		protected void requestFocusNodeHref(Message hrefMsg) {
			WebView.HitTestResult hit = getHitTestResult();
			hrefMsg.getData().putString("url", hit.getExtra());
			hrefMsg.getData().putString("title", "link");
			hrefMsg.sendToTarget();
		}
	}

	static final class Response {
		int code;
		String realm;
		String title;
	}

	/** A GET as the WebView sends it, with Basic auth when a user is given. */
	static Response fetch(String url, String user, String password) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (user != null) {
				conn.setRequestProperty("Authorization", "Basic "
						+ Base64.encodeToString((user + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP));
			}
			Response response = new Response();
			response.code = conn.getResponseCode();
			String challenge = conn.getHeaderField("WWW-Authenticate");
			if (challenge != null) {
				Matcher realm = Pattern.compile("realm=\"([^\"]*)\"").matcher(challenge);
				response.realm = realm.find() ? realm.group(1) : "";
			}
			InputStream in = response.code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0; ) {
					body.write(buffer, 0, n);
				}
				in.close();
			}
			Matcher title = Pattern.compile("<title>(.*)</title>").matcher(body.toString("UTF-8"));
			response.title = title.find() ? title.group(1) : null;
			conn.disconnect();
			return response;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Loads the URL the app last gave to loadUrl: a new history entry, unless it is the page shown
	 * (a reload). A server asking for Basic auth gets onReceivedHttpAuthRequest first, and the page
	 * loads when the app's handler proceeds.
	 */
	static void loadRequested(WebView view) {
		String url = shadowOf(view).getLastLoadedUrl();
		load(view, url, !url.equals(shownUrl(view)), null, null, true);
	}

	/** Loads the history entry the app moved to with goBack or goForward. */
	static void loadFromHistory(WebView view) {
		load(view, view.getUrl(), false, null, null, true);
	}

	/** Starts loading the URL the app asked for and stops before the page finishes. */
	static void startRequested(WebView view) {
		String url = shadowOf(view).getLastLoadedUrl();
		fetch(url, null, null);
		start(view, url, !url.equals(shownUrl(view)));
	}

	/** The URL of the current history entry, null before the first page. */
	static String shownUrl(WebView view) {
		WebBackForwardList list = view.copyBackForwardList();
		return list.getSize() == 0 ? null : list.getCurrentItem().getUrl();
	}

	private static void load(final WebView view, final String url, final boolean newEntry, String user,
			String password, boolean firstAttempt) {
		final Response page = fetch(url, user, password);
		if (page.code == 401 && page.realm != null) {
			final boolean useStored = firstAttempt;
			shadowOf(view).getWebViewClient().onReceivedHttpAuthRequest(view, new HttpAuthHandler() {
				@Override
				public boolean useHttpAuthUsernamePassword() {
					return useStored;
				}

				@Override
				public void proceed(String username, String password) {
					load(view, url, newEntry, username, password, false);
				}

				@Override
				public void cancel() {
					// The WebView then shows the server's 401 page.
					start(view, url, newEntry);
					finish(view, url, page.title);
				}
			}, host(url), page.realm);
			return;
		}
		start(view, url, newEntry);
		finish(view, url, page.title);
	}

	/** The host as the WebView names it to onReceivedHttpAuthRequest: without the port. */
	static String host(String url) {
		try {
			return new URL(url).getHost();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** A load's start: the page commits, enters the history and starts to draw. */
	static void start(WebView view, String url, boolean newEntry) {
		if (newEntry) {
			shadowOf(view).pushEntryToHistory(url);
		}
		shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
		shadowOf(view).getWebViewClient().doUpdateVisitedHistory(view, url, !newEntry);
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 10);
	}

	/** A load's end: title, full progress, then onPageFinished. */
	static void finish(WebView view, String url, String title) {
		if (title != null) {
			shadowOf(view).getWebChromeClient().onReceivedTitle(view, title);
		}
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
	}

	static byte[] page(String title) {
		return ("<html><head><title>" + title + "</title></head><body>" + title + "</body></html>").getBytes();
	}
}
