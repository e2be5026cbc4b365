// Stand-in for Tag Manager's Container (com.google.android.gms.tagmanager.Container), kept under the
// obfuscated name the app's code uses. Google Play services are not available to this build.
package com.google.android.gms.d;

import java.util.HashMap;
import java.util.Map;

/**
 * The key-value pairs of one container. The stand-in only ever has the default container that
 * ships with the app (see l).
 */
public class a_2 {

    private final Map<String, String> values;
    private final boolean isDefault;

    a_2(Map<String, String> values, boolean isDefault) {
        this.values = new HashMap<>(values);
        this.isDefault = isDefault;
    }

    /**
     * getString: the value under the key, or an empty string when the key is absent, as in the
     * real Container.
     */
    public String a(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    /**
     * isDefault
     */
    public boolean c() {
        return isDefault;
    }
}
