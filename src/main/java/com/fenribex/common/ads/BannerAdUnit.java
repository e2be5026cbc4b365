/*
 * Wraps one banner view and loads it at most once while it is visible; BannerAdUnitListener
 * applies the last requested visibility when the load finishes, and it shares the package-private
 * fields.
 */
package com.fenribex.common.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.fenribex.common.ads.banner.BannerAdView;

public class BannerAdUnit {
	
	BannerAdView adView;
	boolean visible;
	boolean loaded;
	
	public BannerAdUnit(BannerAdView adView) {
		this.adView = adView;
		this.adView.setAdListener(new BannerAdUnitListener(this));
	}

	void destroyAdView() {
		if (adView != null) {
			ViewGroup parent = adView.getParent();
			if (parent != null) {
				// The view is removed from its parent before it is destroyed, so no destroyed view
				// stays in the layout.
				parent.removeView(adView.getView());
			}
			adView.destroy();
			adView = null;
		}
	}

	Context getAdViewContext() {
		if (adView != null) {
			return adView.getContext();
		}
		return null;
	}

	void pauseAdView() {
		if (adView != null) {
			adView.pause();
		}
	}

	void refreshBanner(boolean visible, AdRequest adRequest) {
		// Stored so that a load finishing later applies the latest visibility.
		this.visible = visible;
		adView.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (visible && !loaded) {
			adView.loadAd(adRequest);
		}
	}

	void resumeAdView() {
		if (adView != null) {
			adView.resume();
		}
	}

}
