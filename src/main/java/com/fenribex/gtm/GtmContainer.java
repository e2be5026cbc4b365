package com.fenribex.gtm;

import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * Singleton that holds container holder.
 *
 */
public class GtmContainer {

    /**
     * Null until the load-result callback sets it, and stays null when loading is skipped.
     */
    private static ContainerHolder containerHolder;

    private GtmContainer() {
    }

    /**
     * Returns container holder.
     */
    public static ContainerHolder getContainerHolder() {
        return containerHolder;
    }

    /**
     * GtmManager uses this method to set container holder.
     */
    static void setContainerHolder(ContainerHolder containerHolder) {
        GtmContainer.containerHolder = containerHolder;
    }
}
