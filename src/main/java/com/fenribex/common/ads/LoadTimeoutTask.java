/*
 * After 60 seconds without a load callback, clears the shared load flag so other interstitials are
 * no longer blocked.
 */
package com.fenribex.common.ads;

import java.util.TimerTask;

class LoadTimeoutTask extends TimerTask {
	private InterstitialAdUnit unit;

	LoadTimeoutTask(InterstitialAdUnit unit) {
		this.unit = unit;
	}

	@Override
	public void run() {
		InterstitialAdUnit.loadInProgress = false;
	}
}
