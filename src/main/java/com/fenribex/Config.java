/*
 * Caches a fixed set of Tag Manager container strings in a static map and answers, for a session
 * minute, which interstitial ad unit id is switched on. readConfig must run before lookups. Until
 * then the map is empty, so getDelayedInterstitialAdUnitId returns null for every minute.
 */
package com.fenribex;

import com.google.android.gms.tagmanager.Container;
import com.fenribex.util.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Config {
    /**
     * Ten names, a flag and its matching ad unit key for each minute from 1 to 5. Only these names
     * are ever fetched from the container.
     */
    private static final Set<String> keys = new HashSet<>();
    private static final Map<String, String> values;

    static {
        keys.addAll(Arrays.asList(
                "ads_show_after_1_min_session",
                "ads_show_after_1_min_session_key",
                "ads_show_after_2_min_session",
                "ads_show_after_2_min_session_key",
                "ads_show_after_3_min_session",
                "ads_show_after_3_min_session_key",
                "ads_show_after_4_min_session",
                "ads_show_after_4_min_session_key",
                "ads_show_after_5_min_session",
                "ads_show_after_5_min_session_key"));
        values = new HashMap<>();
    }

    /**
     * For minute 3, returns the value under "ads_show_after_3_min_session_key" only if
     * "ads_show_after_3_min_session" reads as "true", ignoring case. Null, other text, or minutes
     * outside 1..5 give null.
     */
    public static String getDelayedInterstitialAdUnitId(int minute) {
        return Boolean.parseBoolean(values.get(String.format("ads_show_after_%d_min_session", minute))) ? values.get(String.format("ads_show_after_%d_min_session_key", minute)) : null;
    }

    /**
     * Stores the container's string for each of the ten keys, replacing any earlier entry, so a
     * later call refreshes the cache. A null container leaves the earlier values as they were.
     */
    public static void readConfig(Container configClient) {
        if (configClient != null) {
            for (String key : keys) {
                String value = configClient.getString(key);
                Logger.i("mg", "Config val [key: " + key + ", val: " + value + "]");
                values.put(key, value);
            }
        }
    }
}
