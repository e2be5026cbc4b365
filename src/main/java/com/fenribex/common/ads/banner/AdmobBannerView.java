/*
 * Adapts a Google Mobile Ads AdView to the BannerAdView interface, so callers can drive a banner
 * through that interface alone. Every call except setAdListener goes straight to the wrapped view.
 * setAdListener translates the SDK's load callbacks into BannerAdListener calls.
 */
package com.fenribex.common.ads.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fenribex.common.ads.BannerAdListener;

/**
 * Admob adapter for BannerAdView
 */
public class AdmobBannerView implements BannerAdView {

    private AdView adView;

    public AdmobBannerView(final AdView adView) {
        this.adView = adView;
    }

    @Override
    public void destroy() {
        adView.destroy();
    }

    @Override
    public Context getContext() {
        return adView.getContext();
    }

    @Override
    public ViewGroup getParent() {
        // A null parent comes back as null, and a parent that is not a ViewGroup throws
        // ClassCastException.
        return (ViewGroup) adView.getParent();
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void loadAd(AdRequest adRequest) {
        adView.loadAd(adRequest);
    }

    @Override
    public void pause() {
        adView.pause();
    }

    @Override
    public void resume() {
        adView.resume();
    }

    @Override
    public void setAdListener(final BannerAdListener listener) {
        // Each call replaces the listener set before it. Only load success and failure reach the
        // BannerAdListener, and the SDK's error code is dropped.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int error) {
                listener.onAdFailedToLoad();
            }

            @Override
            public void onAdLoaded() {
                listener.onAdLoaded();
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        adView.setVisibility(visibility);
    }
}
