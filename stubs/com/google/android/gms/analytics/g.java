// Stand-in for Google Analytics' HitBuilders.ScreenViewBuilder, kept under the obfuscated name the app's
// code uses. Google Play services are not available to this build.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class g {

    private final Map<String, String> params = new HashMap<>();

    public g() {
        params.put("&t", "screenview");
    }

    /**
     * build
     */
    public Map<String, String> a() {
        return new HashMap<>(params);
    }
}
