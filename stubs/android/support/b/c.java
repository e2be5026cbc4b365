// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads.AdListener), kept under the
// obfuscated name the app's code uses. Google Play services are not available to this build.
package android.support.b;

/**
 * Ad event callbacks. As in the real AdListener every callback does nothing by default, so a
 * subclass overrides only the events it cares about.
 */
public abstract class c {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
