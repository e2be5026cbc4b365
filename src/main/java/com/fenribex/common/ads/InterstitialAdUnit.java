/*
 * Wraps one interstitial view and tracks whether it has been shown, while static flags shared by
 * every unit keep loads and shows from overlapping. Each load sets loadInProgress and arms a
 * 60-second LoadTimeoutTask that clears the flag if no callback arrives.
 */
package com.fenribex.common.ads;

import com.google.android.gms.ads.AdRequest;
import com.fenribex.common.ads.interstitial.InterstitialAdView;

import java.util.Date;
import java.util.Timer;

public class InterstitialAdUnit {
	/**
	 * Static, so one unit's pending load blocks loading and showing for every other unit.
	 */
	static boolean loadInProgress;
	static boolean open;
	static long lastClosedTime;
	private volatile boolean consumed;
	private InterstitialAdView adView;
	InterstitialAdListener listener;
	Timer timer;

	InterstitialAdUnit(InterstitialAdView adView) {
		this(adView, null);
	}

	private InterstitialAdUnit(InterstitialAdView adView, InterstitialAdListener listener) {
		this.adView = adView;
		this.listener = listener;
		this.adView.setAdListener(new InterstitialAdUnitListener(this));
	}

	private static boolean canLoadInterstitial() {
		return !loadInProgress && !open;
	}

	/**
	 * Also requires 60 s since the last close: after a close at t, a show at t+30 s is refused and
	 * one at t+61 s is allowed.
	 */
	private static boolean canShowInterstitial() {
		return !loadInProgress
				&& !open
				&& (lastClosedTime == 0 || Math.abs(new Date().getTime()
						- lastClosedTime) > 60 * 1000);
	}

	public static boolean isReady() {
		return canLoadInterstitial() && canShowInterstitial();
	}

	void destroyAdView() {
		if (adView != null) {
			adView.destroy();
		}
	}

	boolean isAdLoaded() {
		return adView != null && adView.isLoaded();
	}

	boolean isConsumed() {
		return consumed;
	}

	void loadAd(AdRequest adRequest) {
		if (!canLoadInterstitial()) {
			return;
		}
		if (adView != null) {
			loadInProgress = true;
			adView.loadAd(adRequest);
			// Cancelling the earlier timer leaves only the newest timeout able to clear the flag.
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			timer.schedule(new LoadTimeoutTask(this), 60 * 1000);
		}
	}

	void pauseAdView() {
		if (adView != null) {
			adView.pause();
		}
	}

	void resumeAdView() {
		if (adView != null) {
			adView.resume();
		}
	}

	void setInterstitialAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	void showAd() {
		if (!canShowInterstitial()) {
			return;
		}
		if (isAdLoaded()) {
			// Marked consumed before show, so the manager treats the unit as used while the ad is
			// on screen.
			consumed = true;
			adView.show();
		}
	}

}
