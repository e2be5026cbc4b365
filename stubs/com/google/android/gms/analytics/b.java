// Stand-in for Google Analytics' GoogleAnalytics, kept under the obfuscated name the app's code
// uses. Google Play services are not available to this build; nothing is ever sent.
package com.google.android.gms.analytics;

import android.content.Context;

public final class b {

    private static b instance;

    private b() {
    }

    /**
     * getInstance: one instance per process.
     */
    public static synchronized b a(Context context) {
        if (instance == null) {
            instance = new b();
        }
        return instance;
    }

    /**
     * newTracker
     */
    public i a(String trackingId) {
        return new i(trackingId);
    }
}
