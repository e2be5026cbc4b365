/*
 * Adapts a Google Mobile Ads InterstitialAd to InterstitialAdView. Loading, the loaded check and
 * show go to the wrapped ad, and setAdListener maps four SDK callbacks onto
 * InterstitialAdListener. Here destroy, pause and resume do nothing, so code written against the
 * interface can call them in any order without effect.
 */
package com.fenribex.common.ads.interstitial;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.fenribex.common.ads.InterstitialAdListener;

/**
 * Admob adapter for InterstitialAdView
 */
public class AdmobInterstitialView implements InterstitialAdView {

    private InterstitialAd interstitialAd;

    public AdmobInterstitialView(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    @Override
    public void destroy() {
    }

    @Override
    public boolean isLoaded() {
        return interstitialAd.isLoaded();
    }

    @Override
    public void loadAd(AdRequest adRequest) {
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void setAdListener(final InterstitialAdListener listener) {
        // Each callback runs the SDK's default handler first and then the matching listener
        // method. The failure error code is not passed on.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                listener.onInterstitialAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
                listener.onInterstitialAdFailedToLoad();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                listener.onInterstitialAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                listener.onInterstitialAdOpened();
            }
        });
    }

    @Override
    public void show() {
        // Nothing here checks isLoaded first, so callers can call isLoaded before show.
        interstitialAd.show();
    }
}
