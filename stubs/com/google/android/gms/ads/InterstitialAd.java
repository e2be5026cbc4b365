// Stand-in for Google Mobile Ads' InterstitialAd. The ads SDK is not part of this build.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A load is answered on a later turn of the main thread, never inside the load call: by default
 * at once and with an ad (onAdLoaded); tests can make the ad network slow (loadMillis) or out of
 * ads (fill false: onAdFailedToLoad with error 3, no fill). show() of a loaded ad reports it opened
 * and then closed, each on its own later main-thread turn, and uses the ad up, as a real
 * interstitial is shown only once. Nothing is drawn; the ad unit id of each ad shown is kept in
 * shown, so tests see what the user was shown.
 */
public class InterstitialAd {

    /** The ad unit ids of the interstitials shown in this process, oldest first. */
    public static final List<String> shown = new CopyOnWriteArrayList<>();
    /** Whether the ad network has an ad for a load. */
    public static volatile boolean fill = true;
    /** How long the ad network takes to answer a load, in milliseconds. */
    public static volatile long loadMillis = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest adRequest) {
        Log.d("InterstitialAd", "Loading stand-in interstitial " + adUnitId + " with " + adRequest);
        final boolean filled = fill;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loaded = filled;
                if (listener == null) {
                    return;
                }
                if (filled) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(3);
                }
            }
        }, loadMillis);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Like the real SDK, an ad that has not loaded is not shown.
     */
    public void show() {
        if (!loaded) {
            Log.w("InterstitialAd", "The interstitial " + adUnitId + " has not loaded yet");
            return;
        }
        loaded = false;
        shown.add(adUnitId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdOpened();
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
    }
}
