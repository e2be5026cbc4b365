/*
 * Wraps WebView, cookie and view-tree calls whose API differs across Android versions, choosing
 * the old or new call by Build.VERSION.SDK_INT. Below Lollipop, cookies go through
 * CookieSyncManager, and getInstance requires createInstance first. So initCookieSyncManager must
 * run before startSyncCookies, stopSyncCookies or syncCookies. From Lollipop on, those four
 * methods do nothing.
 */
package com.fenribex.util;

import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

/**
 * <p>Holds methods to support different API platforms</p>
 * <p>Project: FenriBex</p>
 */
public class SupportMethods {

	public static String getSslErrorUrl(WebView view, SslError error) {
		// Before API 14, SslError has no getUrl, so the WebView's current URL is used instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return view.getUrl();
		}
		return error.getUrl();
	}
	
	public static void initCookieSyncManager(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.createInstance(context);
		}
	}
	
	public static void removeCookies(Context context) {
		// From API 22, cookies are cleared with removeAllCookies (no completion callback) and
		// persisted with flush.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			CookieManager.getInstance().removeAllCookies(null);
			CookieManager.getInstance().flush();
		} else {
			// On older levels this creates or reuses the sync manager and clears all and session
			// cookies between startSync and stopSync. The final sync then writes the change to
			// storage.
			CookieSyncManager csm = CookieSyncManager.createInstance(context);
			csm.startSync();
			CookieManager cm = CookieManager.getInstance();
			cm.removeAllCookie();
			cm.removeSessionCookie();
			csm.stopSync();
			csm.sync();
		}
	}
	
	@SuppressWarnings("deprecation")
	public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
		// Before API 16, only the older removeGlobalOnLayoutListener name exists.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		} else {
			v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		}
	}
	
	public static void startSyncCookies() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().startSync();
		}
	}
	
	public static void stopSyncCookies() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().stopSync();
		}
	}
	
	public static void syncCookies() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().sync();
		}
	}
	
}
