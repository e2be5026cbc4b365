/*
 * Coordinates one banner and two interstitials, one for app start and one for restart, behind a
 * class-wide enabled switch; subclasses supply the interstitial view and the resource ids of the
 * ad unit ids. The start ad goes through create, listener, load, then checkInterstitialOnStart,
 * which shows it once loaded and drops it. The restart ad is made by
 * createAndLoadInterstitialOnRestart and shown by checkInterstitialOnRestart only after the start
 * ad is consumed or gone.
 */
package com.fenribex.common.ads;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdView;
import com.fenribex.common.ads.banner.AdmobBannerView;
import com.fenribex.common.ads.interstitial.InterstitialAdView;
import com.fenribex.gtm.GtmContainer;

public abstract class AdsManager {
	
	/**
	 * Fixed when the class loads from two string literals; when it is false, the create, load,
	 * show and listener methods do nothing, and the consumed checks report true.
	 */
	private static boolean enabled = !"citrio".equals("sdm");
	private BannerAdUnit bannerAdUnit;
	private InterstitialAdUnit interstitialOnStartAd;
	private InterstitialAdUnit interstitialOnRestartAd;

	/**
	 * True only when a container exists and its "Ads SDK" string equals "epom".
	 */
	protected boolean isEpom() {
		return GtmContainer.getContainerHolder() != null && "epom".equals(GtmContainer.getContainerHolder().getContainer().getString("Ads SDK"));
	}
	
	private void createInterstitialOnRestartAd(Context context) {
		if (!enabled) {
			return;
		}
		InterstitialAdView adView = createInterstitial(context, context.getString(getInterstitialOnRestartAdUnitId()));
		interstitialOnRestartAd = new InterstitialAdUnit(adView);
	}
	
	private boolean isInterstitialOnRestartAdConsumed() {
		if (!enabled || interstitialOnRestartAd == null) {
			return true;
		}
		return interstitialOnRestartAd.isConsumed();
	}
	
	/**
	 * Unlike isInterstitialOnStartAdLoaded, this reports true for a missing or disabled unit, so
	 * createAndLoadInterstitialOnRestart does not try to load one.
	 */
	private boolean isInterstitialOnRestartAdLoaded() {
		if (!enabled || interstitialOnRestartAd == null) {
			return true;
		}
		return interstitialOnRestartAd.isAdLoaded();
	}

	private void loadInterstitialOnRestartAd(Context context) {
		if (!enabled || interstitialOnRestartAd == null) {
			return;
		}
		interstitialOnRestartAd.loadAd(AdmobUnit.createAdRequest(context, false));
	}

	private void releaseInterstitialOnRestartAd() {
		if (!enabled) {
			return;
		}
		interstitialOnRestartAd = null;
	}

	private void releaseInterstitialOnStartAd() {
		if (!enabled) {
			return;
		}
		interstitialOnStartAd = null;
	}

	
	private void setInterstitialOnRestartAdEventListener(
			InterstitialAdListener listener) {
		if (!enabled || interstitialOnRestartAd == null) {
			return;
		}
		interstitialOnRestartAd.setInterstitialAdListener(listener);
	}
	
	private void showInterstitialOnRestartAd() {
		if (!enabled || interstitialOnRestartAd == null) {
			return;
		}
		interstitialOnRestartAd.showAd();
	}
	
	private void showInterstitialOnStartAd() {
		if (!enabled || interstitialOnStartAd == null) {
			return;
		}
		interstitialOnStartAd.showAd();
	}
	
	public void checkInterstitialOnRestart() {
		// A null start unit counts as consumed, so the restart ad can show after the start ad was
		// released.
		if (!isInterstitialOnStartAdConsumed()) {
			return;
		}
		if (!isInterstitialOnRestartAdConsumed() && isInterstitialOnRestartAdLoaded()) {
			showInterstitialOnRestartAd();
			// showAd may skip, for example within 60 s of the last close; the unit is released
			// only if it was really shown, and otherwise it stays for a later check.
			if (isInterstitialOnRestartAdConsumed()) {
				releaseInterstitialOnRestartAd();
			}
		}
	}

	public void checkInterstitialOnStart() {
		if (!isInterstitialOnStartAdConsumed() && isInterstitialOnStartAdLoaded()) {
			showAndReleaseInterstitialOnStartAd();
		}
	}

	/**
	 * Schedules one re-check 100 ms later; the Handler binds to the calling thread's Looper, so
	 * the calling thread must have one, such as the main thread.
	 */
	public void checkInterstitialOnStartStillNotShown() {
		if (!isInterstitialOnStartAdConsumed()) {
			Runnable r = new Runnable() {
				
				@Override
				public void run() {
					if (!isInterstitialOnStartAdConsumed() && isInterstitialOnStartAdLoaded()) {
						showAndReleaseInterstitialOnStartAd();
					}
				}
			};
			Handler h = new Handler();
			h.postDelayed(r, 100);
		}
	}

	/**
	 * A consumed or missing unit is replaced by a new one with the listener attached, and an
	 * unloaded unit is then loaded. With ads disabled, both checks report true and nothing is
	 * created.
	 */
	public void createAndLoadInterstitialOnRestart(Context context, InterstitialAdListener listener) {
		if (isInterstitialOnRestartAdConsumed()) {
			createInterstitialOnRestartAd(context);
			setInterstitialOnRestartAdEventListener(listener);
		}
		if (!isInterstitialOnRestartAdLoaded()) {
			loadInterstitialOnRestartAd(context);
		}
	}

	protected abstract InterstitialAdView createInterstitial(Context context, String adUnitId);

	public void createInterstitialOnStartAd(Context context) {
		if (!enabled) {
			return;
		}
		InterstitialAdView adView = createInterstitial(context, context.getString(getInterstitialOnStartAdUnitId()));
		interstitialOnStartAd = new InterstitialAdUnit(adView);
	}

	/**
	 * This method does not check enabled; it frees whatever units exist and nulls them, after
	 * which the consumed checks report true.
	 */
	public void destroy() {
		if (bannerAdUnit != null) {
			bannerAdUnit.destroyAdView();
		}
		bannerAdUnit = null;
		if (interstitialOnStartAd != null) {
			interstitialOnStartAd.destroyAdView();
		}
		interstitialOnStartAd = null;
		if (interstitialOnRestartAd != null) {
			interstitialOnRestartAd.destroyAdView();
		}
		interstitialOnRestartAd = null;
	}

	protected abstract int getInterstitialOnRestartAdUnitId();

	protected abstract int getInterstitialOnStartAdUnitId();

	public boolean isInterstitialOnStartAdConsumed() {
		if (!enabled || interstitialOnStartAd == null) {
			return true;
		}
		return interstitialOnStartAd.isConsumed();
	}

	public boolean isInterstitialOnStartAdLoaded() {
		if (!enabled || interstitialOnStartAd == null) {
			return false;
		}
		return interstitialOnStartAd.isAdLoaded();
	}

	public void loadInterstitialOnStartAd(Context context) {
		if (!enabled || interstitialOnStartAd == null) {
			return;
		}
		interstitialOnStartAd.loadAd(AdmobUnit.createAdRequest(context, false));
	}

	public void pauseBanner() {
		if (bannerAdUnit != null) {
			bannerAdUnit.pauseAdView();
		}
		if (interstitialOnStartAd != null) {
			interstitialOnStartAd.pauseAdView();
		}
		if (interstitialOnRestartAd != null) {
			interstitialOnRestartAd.pauseAdView();
		}
	}

	public void refreshBanner(boolean visible) {
		if (!enabled || bannerAdUnit == null) {
			return;
		}
		bannerAdUnit.refreshBanner(visible, AdmobUnit.createAdRequest(bannerAdUnit.getAdViewContext(), false));
	}

	public void resumeBanner() {
		if (bannerAdUnit != null) {
			bannerAdUnit.resumeAdView();
		}
		if (interstitialOnStartAd != null) {
			interstitialOnStartAd.resumeAdView();
		}
		if (interstitialOnRestartAd != null) {
			interstitialOnRestartAd.resumeAdView();
		}
	}
	
	public void setBannerView(AdView adView) {
		setBannerView(new BannerAdUnit(new AdmobBannerView(adView)));
	}

	protected void setBannerView(BannerAdUnit bannerAdUnit) {
		if (!enabled) {
			return;
		}
		this.bannerAdUnit = bannerAdUnit;
	}

	public void setInterstitialOnStartAdEventListener(InterstitialAdListener listener) {
		if (!enabled || interstitialOnStartAd == null) {
			return;
		}
		interstitialOnStartAd.setInterstitialAdListener(listener);
	}

	/**
	 * The unit is released right after showAd whether or not it was displayed, so a start ad
	 * skipped during the 60-second gap after a close is discarded.
	 */
	public void showAndReleaseInterstitialOnStartAd() {
		showInterstitialOnStartAd();
		releaseInterstitialOnStartAd();
	}

}
