package com.fenribex.ads;

import android.content.Context;

import com.fenribex.R;
import com.google.android.gms.ads.InterstitialAd;
import com.fenribex.common.ads.interstitial.AdmobInterstitialView;
import com.fenribex.common.ads.interstitial.InterstitialAdView;

public class AdsManager extends com.fenribex.common.ads.AdsManager {
	
	public static AdsManager instance;

	/**
	 * Builds an InterstitialAd for the given ad unit id and wraps it, so the base class only deals with
	 * InterstitialAdView.
	 */
	@Override
	protected InterstitialAdView createInterstitial(Context context, String adUnitId) {
		InterstitialAd interstitial = new InterstitialAd(context);
		interstitial.setAdUnitId(adUnitId);
		return new AdmobInterstitialView(interstitial);
	}

	/**
	 * Both getters return string resource ids, not the ad unit ids; the base class resolves them
	 * with getString.
	 */
	@Override
	protected int getInterstitialOnRestartAdUnitId() {
		return R.string.interstitial_on_restart_ad_unit_id;
	}

	@Override
	protected int getInterstitialOnStartAdUnitId() {
		return R.string.interstitial_on_start_ad_unit_id;
	}

}
