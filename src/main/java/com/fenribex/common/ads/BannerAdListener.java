package com.fenribex.common.ads;

/**
 * Banner load results, passed on by a BannerAdView.
 */
public interface BannerAdListener {

	void onAdFailedToLoad();

	void onAdLoaded();
}
