package com.fenribex.common.ads.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.fenribex.common.ads.BannerAdListener;

/**
 * Generic interface for banner ads, such as AdmobBannerView etc.
 */
public interface BannerAdView {

    /**
     * Destroys the ad instance.
     */
    void destroy();

    /**
     * @return android.content.Context
     */
    Context getContext();

    /**
     * @return parent ViewGroup
     */
    ViewGroup getParent();

    /**
     * @return view instance (android.view.View)
     */
    View getView();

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
     * Sets user's banner ad listener
     *
     * @param listener (BannerAdListener implementation)
     */
    void setAdListener(BannerAdListener listener);

    /**
     * @param visibility - may be View.VISIBLE, View.INVISIBLE and View.GONE
     */
    void setVisibility(int visibility);
}
