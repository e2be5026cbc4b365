package com.fenribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.fenribex.common.ads.ShellAdState;
import com.fenribex.host.App;
import com.fenribex.web.WebViewGlobalHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Ads on the main screen: the banner in the sections that have one, and the web view timers
 * around an interstitial.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellAdsTest {

	/** Keeps, for each pause or resume of all web view timers, whether an interstitial was open. */
	static class TimerLog extends WebViewGlobalHandler {
		final List<String> calls = new ArrayList<>();

		TimerLog(MainActivity activity) {
			super(activity);
		}

		@Override
		public void pause() {
			calls.add("pause" + (ShellAdState.isOpen() ? " while open" : ""));
			super.pause();
		}

		@Override
		public void resume() {
			calls.add("resume" + (ShellAdState.isOpen() ? " while open" : ""));
			super.resume();
		}
	}

	@Test
	public void sectionsWithABannerShowItAndTheBrowserAndTabsHideIt() {
		MainActivity main = ShellHarness.start(new Intent(Intent.ACTION_MAIN)).get();
		View banner = main.findViewById(R.id.adView);
		assertEquals(View.GONE, banner.getVisibility());

		ShellHarness.openDrawerRow(main, 1);
		App.idle(500);
		assertEquals(View.VISIBLE, banner.getVisibility());

		main.showBrowserTabsSection();
		App.idle(500);
		assertEquals(View.GONE, banner.getVisibility());

		ShellHarness.openDrawerRow(main, 6);
		App.idle(500);
		assertEquals(View.VISIBLE, banner.getVisibility());

		ShellHarness.openDrawerRow(main, 0);
		App.idle(500);
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void webViewTimersPauseWhileAnInterstitialIsOpenAndRunAfterItCloses() {
		ActivityController<MainActivity> main = ShellHarness.start(new Intent(Intent.ACTION_MAIN));
		main.get().showBrowserTabsSection();
		App.idle(500);
		TimerLog timers = new TimerLog(main.get());
		main.get().webViewHandler = timers;
		ShellAdState.aMinutePasses();

		// The user leaves with Home and comes back to the restart interstitial.
		main.userLeaving().pause().stop();
		main.restart().resume();
		App.idle(500);

		assertTrue(timers.calls.toString(), timers.calls.contains("pause while open"));
		assertEquals("resume", timers.calls.get(timers.calls.size() - 1));
	}
}
