// Stand-in for Google Analytics' HitBuilders.EventBuilder, kept under the obfuscated name the app's
// code uses. Google Play services are not available to this build.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class d {

    private final Map<String, String> params = new HashMap<>();

    public d() {
        params.put("&t", "event");
    }

    /**
     * set
     */
    public d a(String paramName, String paramValue) {
        params.put(paramName, paramValue);
        return this;
    }

    /**
     * build
     */
    public Map<String, String> a() {
        return new HashMap<>(params);
    }
}
