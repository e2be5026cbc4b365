// Stand-in for Play services' Result (com.google.android.gms.common.api.Result), kept under the
// obfuscated name the app's code uses. Google Play services are not available to this build.
package com.google.android.gms.common.api;

public interface y {

    /**
     * getStatus
     */
    Status b();
}
