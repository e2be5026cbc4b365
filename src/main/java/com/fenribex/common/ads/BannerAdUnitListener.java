/*
 * Hides the banner when loading fails; on success, marks it loaded and applies the visibility last
 * passed to refreshBanner.
 */
package com.fenribex.common.ads;

import android.view.View;

class BannerAdUnitListener implements BannerAdListener {
	private BannerAdUnit unit;

	BannerAdUnitListener(BannerAdUnit unit) {
		this.unit = unit;
	}

	@Override
	public void onAdFailedToLoad() {
		unit.adView.setVisibility(View.GONE);
	}

	@Override
	public void onAdLoaded() {
		unit.loaded = true;
		unit.adView.setVisibility(unit.visible ? View.VISIBLE : View.GONE);
	}
}
