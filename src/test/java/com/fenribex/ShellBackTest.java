/*
 * Checks the order in which back is handled on MainActivity. The browser tab's WebView history and
 * a focused address bar each take back before the activity does, and only a section without its
 * own back sends the task to the background. Robolectric shadows supply the WebView history, the
 * goBack count and the moved-to-back flag. The last test drives the activity controller through
 * pause, stop, restart and resume, calling ShellAdState.aMinutePasses between steps, and counts
 * the interstitials recorded in InterstitialAd.shown.
 */
package com.fenribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenribex.common.ads.ShellAdState;
import com.fenribex.host.App;
import com.fenribex.view.fragments.BrowserFragment;
import com.fenribex.view.fragments.SettingsFragment;
import com.fenribex.view.toolbar.BrowserToolbar;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/**
 * Back: the section on screen uses it first; otherwise the app goes to the background, and the
 * restart interstitial greets the user coming back.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellBackTest {

	@Test
	public void backInABrowserTabGoesToThePreviousPage() {
		MainActivity main = ShellHarness.start(new Intent(Intent.ACTION_MAIN)).get();
		BrowserFragment tab = (BrowserFragment) ShellHarness.section(main);
		BrowserToolbar addressBar = (BrowserToolbar) tab.getToolbar();
		// The user types two addresses in turn; each page loads.
		addressBar.onAddress("https://example.com/one");
		App.idle(500);
		WebView web = ShellHarness.webView(tab.getView());
		// Each page is pushed onto the shadow history after it loads, which gives back an earlier
		// entry to return to.
		shadowOf(web).pushEntryToHistory("https://example.com/one");
		addressBar.onAddress("https://example.com/two");
		App.idle(500);
		shadowOf(web).pushEntryToHistory("https://example.com/two");
		assertEquals("https://example.com/two", shadowOf(web).getLastLoadedUrl());

		main.onBackPressed();
		App.idle(500);

		// Back reached the WebView exactly once, and the task stayed in front with the browser
		// still shown.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(shadowOf(main).isTaskMovedToBack());
		assertEquals(BrowserFragment.class, ShellHarness.section(main).getClass());
	}

	@Test
	public void backWhileTheAddressIsEditedEndsTheEditingFirst() {
		MainActivity main = ShellHarness.start(new Intent(Intent.ACTION_MAIN)).get();
		View addressBar = ((ViewGroup) main.getSupportActionBar().getCustomView()).getChildAt(0);
		// Focus must be granted, or the test would not be checking back on a focused address bar.
		assertTrue(addressBar.requestFocus());

		// The keyboard is already hidden, so the key reaches the focused address bar.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Both down and up are dispatched, making a full key press.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		App.idle(500);

		// Back cleared the focus instead of leaving the app.
		assertFalse(addressBar.isFocused());
		assertFalse(shadowOf(main).isTaskMovedToBack());
		assertEquals(BrowserFragment.class, ShellHarness.section(main).getClass());
	}

	@Test
	public void backInASectionWithoutItsOwnBackLeavesTheAppAndTheRestartAdShowsOnReturn() {
		ActivityController<MainActivity> main = ShellHarness.start(new Intent(Intent.ACTION_MAIN));
		ShellAdState.aMinutePasses();
		// Drawer row 6 must be settings, a section without its own back handling.
		assertEquals(SettingsFragment.class, ShellHarness.openDrawerRow(main.get(), 6).getClass());
		// Each launch shows its start interstitial, the splash's and then MainActivity's own, whose
		// screen covers the app while it is open.
		assertEquals(Arrays.asList("interstitial-on-start-ad-unit", "interstitial-on-start-ad-unit"), InterstitialAd.shown);
		main.pause().resume();
		App.idle(500);
		ShellAdState.aMinutePasses();

		main.get().onBackPressed();

		// The task moves to the background while the activity is not finishing, so it comes back
		// to the same section.
		assertTrue(shadowOf(main.get()).isTaskMovedToBack());
		assertFalse(main.get().isFinishing());
		main.pause().stop();
		main.restart().resume();
		App.idle(500);

		// Two start interstitials plus the restart one make three.
		assertEquals("interstitial-on-restart-ad-unit", InterstitialAd.shown.get(InterstitialAd.shown.size() - 1));
		assertEquals(3, InterstitialAd.shown.size());
		assertEquals(SettingsFragment.class, ShellHarness.section(main.get()).getClass());
	}
}
