package com.fenribex.download;

import android.os.Message;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Host stand-in for two WebView duties Robolectric's WebView leaves out: like the WebView on a
 * device, it keeps the HTTP auth credentials given per host and realm, and answers
 * requestFocusNodeHref with the link under the finger (the hit test result).
 */
@Implements(WebView.class)
public class FileDlShadowWebView extends ShadowWebView {

	private static final Map<String, String[]> credentials = new HashMap<>();

	@RealObject
	private WebView realWebView;

	@Implementation
	protected void setHttpAuthUsernamePassword(String host, String realm, String username, String password) {
		credentials.put(host + "\n" + realm, new String[] {username, password});
	}

	@Implementation
	protected String[] getHttpAuthUsernamePassword(String host, String realm) {
		return credentials.get(host + "\n" + realm);
	}

	@Implementation
	protected void requestFocusNodeHref(Message hrefMsg) {
		WebView.HitTestResult hit = realWebView.getHitTestResult();
		hrefMsg.getData().putString("url", hit == null ? null : hit.getExtra());
		hrefMsg.sendToTarget();
	}
}
