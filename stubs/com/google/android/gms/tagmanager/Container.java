// Stand-in for Tag Manager's Container. Tag Manager is not available to this build.
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

/**
 * The key-value pairs of one container. The stand-in only ever has the default container that
 * ships with the app (see TagManager).
 */
public class Container {

    private final Map<String, String> values;
    private final boolean isDefault;

    Container(Map<String, String> values, boolean isDefault) {
        this.values = new HashMap<>(values);
        this.isDefault = isDefault;
    }

    /**
     * The value under the key, or an empty string when the key is absent, as in the real
     * Container.
     */
    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
