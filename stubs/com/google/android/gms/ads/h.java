// Stand-in for Google Mobile Ads' MobileAds, kept under the obfuscated name the app's code uses.
// Google Play services are not available to this build.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class h {

    private h() {
    }

    /**
     * initialize(Context, appId). There is no SDK behind the stand-in to start, so it only logs
     * the id it was given.
     */
    public static void a(Context context, String applicationId) {
        Log.i("MobileAds", "Stand-in ads SDK initialized for " + applicationId);
    }
}
