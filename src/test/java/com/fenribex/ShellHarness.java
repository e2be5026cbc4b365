package com.fenribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.fenribex.ads.AdsManager;
import com.fenribex.analytics.AnalyticsManager;
import com.fenribex.common.ads.ShellAdState;
import com.fenribex.download.DownloadFacade;
import com.fenribex.download.FileDownloadItem;
import com.fenribex.host.App;
import com.fenribex.host.TestServer;
import com.fenribex.view.dialogs.ConfirmFileDownloadDialog;
import com.fenribex.ratings.RateAppEventListener;
import com.fenribex.ratings.RateThisAppDialog;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Test helper for the shell tests: starts the app as Android does but keeps the activity
 * controllers (to stop, restart or recreate MainActivity), puts process-wide state back to a
 * fresh process's (for FreshApplication, before every test's app starts), and reads what the ad
 * and analytics stand-ins were given.
 */
public final class ShellHarness {

	private ShellHarness() {
	}

	/**
	 * A fresh process: no activity alive, no ad handed over, shown or loading, the ad network
	 * answering at once with an ad, no analytics tracker yet, no rating dialog shown and nothing
	 * counted for it.
	 */
	public static void freshProcess() {
		MainApplication.setActivityAlive(false);
		MainApplication.setActivityVisible(false);
		AdsManager.instance = null;
		ShellAdState.reset();
		InterstitialAd.shown.clear();
		InterstitialAd.fill = true;
		InterstitialAd.loadMillis = 0;
		trackers().clear();
		RateThisAppDialog.rateDialogShown = false;
		for (String counter : new String[] {"fileDownloadCount", "torrentDownloadCount", "fileOpenCount", "torrentOpenCount"}) {
			setField(RateAppEventListener.INSTANCE, counter, 0);
		}
	}

	/** The launcher activity started with the intent, its main looper run for 5 s. */
	static ActivityController<SplashScreenActivity> splash(Intent launch) {
		ActivityController<SplashScreenActivity> splash =
				Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
		App.idle(5000);
		return splash;
	}

	/** The intent the activity started, which must be one for MainActivity. */
	static Intent startedMain(android.app.Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/** MainActivity created from the intent, resumed and visible. */
	static ActivityController<MainActivity> main(Intent intent) {
		ActivityController<MainActivity> main =
				Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
		App.idle(1000);
		return main;
	}

	/** The app started through the splash with the launch intent, as App.start does. */
	static ActivityController<MainActivity> start(Intent launch) {
		return main(startedMain(splash(launch).get()));
	}

	static Fragment section(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** The URL last loaded by the web view of the section, a browser tab. */
	static String loadedUrl(Fragment section) {
		WebView web = webView(section.getView());
		return web == null ? null : shadowOf(web).getLastLoadedUrl();
	}

	static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) {
				WebView web = webView(((ViewGroup) view).getChildAt(c));
				if (web != null) {
					return web;
				}
			}
		}
		return null;
	}

	/** Taps the drawer row at position (0 is the browser). */
	static Fragment openDrawerRow(MainActivity main, int position) {
		ListView nav = main.navigationListView;
		nav.performItemClick(nav.getAdapter().getView(position, null, nav), position, position);
		App.idle(500);
		return section(main);
	}

	static DialogFragment downloadPrompt(MainActivity main) {
		return (DialogFragment) main.getSupportFragmentManager()
				.findFragmentByTag(ConfirmFileDownloadDialog.class.getName());
	}

	static String message(DialogFragment dialog) {
		return ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
	}

	static Intent view(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	/** The data parameter of installer links and install referrers, as InstallParamDecoder reads it. */
	static String encode(JSONObject json) {
		return Base64.getUrlEncoder().withoutPadding()
				.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Downloads the served file as a user does: a link opened with the app, then Download in the
	 * prompt; returns once the download completed.
	 */
	static void download(ActivityController<MainActivity> main, TestServer server, String name) {
		server.serve("/" + name, "application/octet-stream", new byte[1024]);
		int before = DownloadFacade.getFilesArray().size();
		main.newIntent(view(server.url("/" + name)).putExtra("fileName", name));
		App.idle(500);
		((AlertDialog) downloadPrompt(main.get()).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(App.waitFor(() -> DownloadFacade.getFilesArray().size() == before + 1
				&& ((FileDownloadItem) DownloadFacade.getFilesArray().valueAt(before)).isCompleted(), 10000));
		App.idle(500);
	}

	/** Every hit the app sent to analytics since freshProcess, oldest first. */
	static List<Map<String, String>> hits() {
		List<Map<String, String>> hits = new ArrayList<>();
		for (Tracker tracker : trackers().values()) {
			hits.addAll(tracker.getSentHits());
		}
		return hits;
	}

	/** The analytics events sent, each as "category/action/label". */
	static List<String> events() {
		List<String> events = new ArrayList<>();
		for (Map<String, String> hit : hits()) {
			if ("event".equals(hit.get("&t"))) {
				events.add(hit.get("&ec") + "/" + hit.get("&ea") + "/" + hit.get("&el"));
			}
		}
		return events;
	}

	static int count(List<String> list, String value) {
		return Collections.frequency(list, value);
	}

	private static void setField(Object target, String name, Object value) {
		try {
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(target, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** AnalyticsManager's process-wide tracker cache. */
	@SuppressWarnings("unchecked")
	private static Map<Object, Tracker> trackers() {
		try {
			Field field = AnalyticsManager.class.getDeclaredField("trackers");
			field.setAccessible(true);
			return (Map<Object, Tracker>) field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
