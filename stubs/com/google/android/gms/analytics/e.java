// Stand-in for Google Analytics' HitBuilders.ExceptionBuilder, kept under the obfuscated name the app's
// code uses. Google Play services are not available to this build.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class e {

    private final Map<String, String> params = new HashMap<>();

    public e() {
        params.put("&t", "exception");
    }

    /**
     * set
     */
    public e a(String paramName, String paramValue) {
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
