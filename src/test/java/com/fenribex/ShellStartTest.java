/*
 * Robolectric tests of app start-up. The first test checks what the application does on its own:
 * it starts DownloadService, loads the default tag container and copies the container's values
 * into Config. The other tests build the launcher activity with an intent and check that it
 * reaches MainActivity exactly once, with or without the start interstitial. They cover four
 * cases: the ad shown first, the ad too slow and passed on through AdsManager.instance, no ad at
 * all, and a second launch while MainActivity is alive. Time moves only through App.idle. Ad
 * loading is steered by setting the InterstitialAd fields loadMillis and fill before the launcher
 * is built.
 */
package com.fenribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.fenribex.ads.AdsManager;
import com.fenribex.gtm.GtmContainer;
import com.fenribex.host.App;
import com.fenribex.service.DownloadService;
import com.fenribex.view.fragments.FileListFragment;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/**
 * Start: the application's init steps, and the launcher activity handing the launch intent to
 * MainActivity with or without the start interstitial.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellStartTest {

	/**
	 * Ad unit that the start interstitial records in InterstitialAd.shown. Every test compares
	 * shown with a list holding this name alone.
	 */
	private static final String START_AD = "interstitial-on-start-ad-unit";

	/**
	 * Carries both a data URI and a fileName extra, so the tests can check that data, action and
	 * extras all survive the hand-off to MainActivity.
	 */
	private static Intent downloadLink() {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/files/a.zip"))
				.putExtra("fileName", "a.zip");
	}

	@Test
	public void applicationStartsTheDownloadServiceAndLoadsTheDefaultTagContainer() throws Exception {
		// Gives the application's init steps 100 ms of test time to run before anything is
		// checked.
		App.idle(100);

		// Takes the first service start the application recorded off Robolectric's queue.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		assertTrue(GtmContainer.getContainerHolder().getStatus().isSuccess());
		assertTrue(GtmContainer.getContainerHolder().getContainer().isDefault());
		assertEquals("false", GtmContainer.getContainerHolder().getContainer().getString("ads_show_after_1_min_session"));
		// the container's values reach Config, which reads the delayed interstitials' ad units from them
		java.lang.reflect.Field values = Config.class.getDeclaredField("values");
		// The field is private and static, so it must be made accessible, and get(null) then reads
		// it without an instance.
		values.setAccessible(true);
		java.util.Map<?, ?> config = (java.util.Map<?, ?>) values.get(null);
		// Ten entries are expected. Any change in the number of keys Config takes from the
		// container fails here.
		assertEquals(10, config.size());
		assertEquals("false", config.get("ads_show_after_5_min_session"));
		assertEquals("", config.get("ads_show_after_5_min_session_key"));
	}

	@Test
	public void loadedStartInterstitialIsShownThenMainActivityGetsTheLaunchIntentOnce() {
		Intent launch = downloadLink();
		ActivityController<SplashScreenActivity> splash =
				Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
		App.idle(900);
		// After 900 ms nothing has been started yet, because the launcher is still waiting on the
		// interstitial.
		assertNull(shadowOf(splash.get()).peekNextStartedActivity());

		// Another 5000 ms lets the ad load and show, and lets the hand-off that follows it happen.
		App.idle(5000);

		assertEquals(Collections.singletonList(START_AD), InterstitialAd.shown);
		Intent next = ShellHarness.startedMain(splash.get());
		assertEquals(launch.getData(), next.getData());
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("a.zip", next.getStringExtra("fileName"));
		// After startedMain no further start is queued, so the launch intent went out only once.
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		assertTrue(splash.get().isFinishing());
		// A null instance means nothing is passed on when the ad was already shown.
		assertNull(AdsManager.instance);
	}

	@Test
	public void startInterstitialNotLoadedInTimeIsHandedOverToMainActivity() {
		// A 10000 ms load outlasts the launcher's wait, so the launcher hands over without showing
		// the ad.
		InterstitialAd.loadMillis = 10000;

		ActivityController<SplashScreenActivity> splash = ShellHarness.splash(downloadLink());

		Intent next = ShellHarness.startedMain(splash.get());
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		// The launcher leaves its AdsManager, whose ad is still loading, in the static instance.
		AdsManager handedOver = AdsManager.instance;
		assertNotNull(handedOver);
		assertTrue(InterstitialAd.shown.isEmpty());

		MainActivity main = ShellHarness.main(next).get();
		// MainActivity adopts that same object and clears the static field.
		assertSame(handedOver, main.adsManager);
		assertNull(AdsManager.instance);

		// The ad arrives late and is shown at the next section the user opens.
		App.idle(10000);
		// Opening a section from the drawer is the point where the late ad is shown.
		ShellHarness.openDrawerRow(main, 5);
		assertEquals(Collections.singletonList(START_AD), InterstitialAd.shown);
	}

	@Test
	public void startInterstitialWithoutAdStartsMainActivityOnce() {
		// With fill false the ad request brings no ad, so the launcher has nothing to wait for or
		// to pass on.
		InterstitialAd.fill = false;

		ActivityController<SplashScreenActivity> splash = ShellHarness.splash(downloadLink());

		Intent next = ShellHarness.startedMain(splash.get());
		assertEquals("a.zip", next.getStringExtra("fileName"));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		assertNull(AdsManager.instance);
		assertTrue(InterstitialAd.shown.isEmpty());
	}

	@Test
	public void secondLaunchWhileMainActivityLivesSkipsTheAd() {
		// Starting MainActivity directly shows the start ad once, as the next assertion checks.
		ActivityController<MainActivity> main = ShellHarness.start(new Intent(Intent.ACTION_MAIN));
		assertEquals(Collections.singletonList(START_AD), InterstitialAd.shown);

		Intent launch = new Intent("fenribex.intent.action.OPEN_FILE_LIST");
		ActivityController<SplashScreenActivity> splash =
				Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
		// Handed over at once, without waiting for an ad.
		Intent next = ShellHarness.startedMain(splash.get());
		assertTrue(splash.get().isFinishing());
		// Delivers the launcher's intent to the MainActivity already running instead of building a
		// new one.
		main.newIntent(next);
		App.idle(5000);

		// The custom action opens the file list section, and shown still lists only the first
		// start's ad.
		assertEquals(FileListFragment.class, ShellHarness.section(main.get()).getClass());
		assertEquals(Collections.singletonList(START_AD), InterstitialAd.shown);
	}
}
