// Stand-in for Google Mobile Ads' InterstitialAd, kept under the obfuscated name the app's code
// uses. Google Play services are not available to this build.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * A load always succeeds: onAdLoaded arrives on a later turn of the main thread, never inside the
 * load call. show() of a loaded ad reports it opened and then closed, each on its own later
 * main-thread turn, and uses the ad up, as a real interstitial is shown only once. Nothing is
 * drawn.
 */
public class g {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private android.support.b.c listener;
    private boolean loaded;

    public g(Context context) {
    }

    /**
     * setAdUnitId
     */
    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * isLoaded
     */
    public boolean a() {
        return loaded;
    }

    /**
     * loadAd
     */
    public void a(c_2 adRequest) {
        Log.d("InterstitialAd", "Loading stand-in interstitial " + adUnitId + " with " + adRequest);
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    /**
     * setAdListener
     */
    public void a(android.support.b.c listener) {
        this.listener = listener;
    }

    /**
     * show. Like the real SDK, an ad that has not loaded is not shown.
     */
    public void b() {
        if (!loaded) {
            Log.w("InterstitialAd", "The interstitial " + adUnitId + " has not loaded yet");
            return;
        }
        loaded = false;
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
