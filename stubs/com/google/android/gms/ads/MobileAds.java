// Stand-in for Google Mobile Ads' MobileAds. The ads SDK is not part of this build.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {

    private MobileAds() {
    }

    /**
     * There is no SDK behind the stand-in to start, so it only logs the id it was given.
     */
    public static void initialize(Context context, String applicationId) {
        Log.i("MobileAds", "Stand-in ads SDK initialized for " + applicationId);
    }
}
