// Stand-in for Tag Manager's ContainerHolder.ContainerAvailableListener, kept under the obfuscated
// name the app's code uses. Google Play services are not available to this build.
package com.google.android.gms.d;

public interface g {

    void onContainerAvailable(f containerHolder, String containerVersion);
}
