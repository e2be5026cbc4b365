package com.fenribex.common.ads;

/**
 * Interstitial ad events, passed on by an InterstitialAdView.
 */
public interface InterstitialAdListener {

	void onInterstitialAdClosed();

	void onInterstitialAdFailedToLoad();

	void onInterstitialAdLoaded();

	void onInterstitialAdOpened();
}
