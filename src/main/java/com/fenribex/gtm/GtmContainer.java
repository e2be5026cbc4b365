package com.fenribex.gtm;

import com.google.android.gms.d.f;

/**
 * Singleton that holds container holder.
 *
 */
public class GtmContainer {

    /**
     * Null until the load-result callback sets it, and stays null when loading is skipped.
     */
    private static f containerHolder;

    private GtmContainer() {
    }

    /**
     * Returns container holder.
     */
    public static f getContainerHolder() {
        return containerHolder;
    }

    /**
     * GtmManager uses this method to set container holder.
     */
    static void setContainerHolder(f containerHolder) {
        GtmContainer.containerHolder = containerHolder;
    }
}
