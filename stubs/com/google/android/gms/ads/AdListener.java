// Stand-in for Google Mobile Ads' AdListener. The ads SDK is not part of this build.
package com.google.android.gms.ads;

/**
 * Ad event callbacks. As in the real AdListener every callback does nothing by default, so a
 * subclass overrides only the events it cares about.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
