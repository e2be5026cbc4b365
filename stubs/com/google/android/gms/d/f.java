// Stand-in for Tag Manager's ContainerHolder, kept under the obfuscated name the app's code uses.
// Google Play services are not available to this build.
package com.google.android.gms.d;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.y;

/**
 * Holds the loaded container and the load status. The stand-in never fetches a newer container,
 * so there is nothing to tell an availability listener.
 */
public class f implements y {

    private final Status status;
    private final a_2 container;

    f(Status status, a_2 container) {
        this.status = status;
        this.container = container;
    }

    /**
     * getStatus
     */
    @Override
    public Status b() {
        return status;
    }

    /**
     * getContainer
     */
    public a_2 c() {
        return container;
    }

    /**
     * setContainerAvailableListener
     */
    public void a(g listener) {
    }
}
