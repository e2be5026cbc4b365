package com.fenribex.common.ads.interstitial;

import com.google.android.gms.ads.AdRequest;
import com.fenribex.common.ads.InterstitialAdListener;

/**
 * Generic interface for interstitial ads, such as AdmobInterstitialView etc.
 */
public interface InterstitialAdView {

    /**
     * Destroys the ad instance.
     */
    void destroy();

    /**
     * @return true if ad loaded
     */
    boolean isLoaded();

    /**
     * Begins loading the ad.
     *
     * @param adRequest the ad request to load
     */
    void loadAd(AdRequest adRequest);

    /**
     * Pauses current view.
     */
    void pause();

    /**
     * Resumes current view.
     */
    void resume();

    /**
     * Sets user's interstitial ad listener
     *
     * @param listener (InterstitialAdListener implementation)
     */
    void setAdListener(InterstitialAdListener listener);

    /**
     * Shows the interstitial ad.
     */
    void show();
}
