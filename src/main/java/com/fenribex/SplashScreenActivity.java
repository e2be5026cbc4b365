/*
 * Shows the splash screen and forwards the original launch intent to MainActivity, finishing
 * itself. A live main activity means forwarding at once. Otherwise, if the interstitial unit is
 * ready, an ad is loaded and checked after 1 s, then polled every 500 ms until delayMillis.
 * Without a ready unit, forwarding happens after a plain 1 s delay. Ad callbacks and timers may
 * all reach startMainActivity, which is why it guards on isFinishing.
 */
package com.fenribex;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.fenribex.ads.AdsManager;
import com.fenribex.common.ads.InterstitialAdListener;
import com.fenribex.common.ads.InterstitialAdUnit;
import com.fenribex.util.SystemUtils;

public class SplashScreenActivity extends Activity {

	/**
	 * Polling budget: the first check adds 500 and reposts until elapsed reaches 2000, so three
	 * 500 ms waits run before the main activity starts.
	 */
	static int delayMillis = 2000;

	private void loadAdAndStartMainActivity() {
		final AdsManager manager = new AdsManager();

		InterstitialAdListener adListener = new InterstitialAdListener() {

			@Override
			public void onInterstitialAdClosed() {
				// Closing the ad is what moves the user on once the ad has been shown.
				startMainActivity(null);
			}

			@Override
			public void onInterstitialAdFailedToLoad() {
				startMainActivity(null);
			}

			@Override
			public void onInterstitialAdLoaded() {
			}

			@Override
			public void onInterstitialAdOpened() {
			}
		};

		manager.createInterstitialOnStartAd(this);
		// The listener is attached before the load starts, so a fast failure or load is not
		// missed.
		manager.setInterstitialOnStartAdEventListener(adListener);

		manager.loadInterstitialOnStartAd(this);

		Handler handler = new Handler();

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (manager.isInterstitialOnStartAdLoaded()) {
					manager.showAndReleaseInterstitialOnStartAd();
				} else {
					checkAdLoadedAndStart(manager);
				}
			}
		}, 1000);
	}
	
	final void checkAdLoadedAndStart(final AdsManager manager) {
		// An ad already consumed won't be shown again, so forwarding happens at once.
		if (manager.isInterstitialOnStartAdConsumed()) {
			startMainActivity(null);
		} else {
			// Invoked directly rather than posted, so the first poll happens immediately and later
			// ones every 500 ms on this handler.
			new Runnable() {

				private final Handler handler = new Handler();
				private long elapsedMillis = 0;

				@Override
				public void run() {
					if (manager.isInterstitialOnStartAdLoaded()) {
						manager.showAndReleaseInterstitialOnStartAd();
					} else {
						elapsedMillis += 500;
						if (elapsedMillis < delayMillis) {
							handler.postDelayed(this, 500);
						} else {
							// Handing over the manager keeps the still-loading ad in
							// AdsManager.instance for later use.
							startMainActivity(manager);
						}
					}
				}
			}.run();
		}
	}

	final void startMainActivity(AdsManager manager) {
		// A failed load has already started it; the 1 s check still runs and must not again.
		if (isFinishing()) {
			return;
		}
		if (manager != null) {
			// Detaching the listener stops a late close or failure callback from calling
			// startMainActivity again.
			manager.setInterstitialOnStartAdEventListener(null);
			AdsManager.instance = manager;
		}
		// Copying the splash intent keeps its data and extras, such as referrer flags, for
		// MainActivity.
		Intent mainIntent = new Intent(getIntent());
		mainIntent.setComponent(new ComponentName(this, MainActivity.class));
		SystemUtils.startActivity(this, mainIntent);
		finish();
	}

	private void startMainActivityWithDelay() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startMainActivity(null);
			}
		}, 1000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A running main activity means a return to the app, so no ad is attempted.
		if (MainApplication.isActivityAlive()) {
			startMainActivity(null);
		} else {
			if (InterstitialAdUnit.isReady()) {
				loadAdAndStartMainActivity();
			} else {
				startMainActivityWithDelay();
			}
		}
	}
}
