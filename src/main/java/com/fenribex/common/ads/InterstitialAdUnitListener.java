/*
 * Keeps InterstitialAdUnit's shared static flags in step with the view's ad events, then forwards
 * each event to the unit's current listener when one is set.
 */
package com.fenribex.common.ads;

import java.util.Date;

class InterstitialAdUnitListener implements InterstitialAdListener {
	private InterstitialAdUnit unit;

	InterstitialAdUnitListener(InterstitialAdUnit unit) {
		this.unit = unit;
	}

	@Override
	public void onInterstitialAdClosed() {
		InterstitialAdUnit.open = false;
		// The close time starts the 60-second gap that canShowInterstitial requires before the
		// next show.
		InterstitialAdUnit.lastClosedTime = new Date().getTime();
		if (unit.listener != null) {
			unit.listener.onInterstitialAdClosed();
		}
	}

	@Override
	public void onInterstitialAdFailedToLoad() {
		InterstitialAdUnit.loadInProgress = false;
		// Stops the load timeout so it cannot fire later.
		unit.timer.cancel();
		if (unit.listener != null) {
			unit.listener.onInterstitialAdFailedToLoad();
		}
	}

	@Override
	public void onInterstitialAdLoaded() {
		InterstitialAdUnit.loadInProgress = false;
		unit.timer.cancel();
		if (unit.listener != null) {
			unit.listener.onInterstitialAdLoaded();
		}
	}

	@Override
	public void onInterstitialAdOpened() {
		InterstitialAdUnit.open = true;
		if (unit.listener != null) {
			unit.listener.onInterstitialAdOpened();
		}
	}
}
