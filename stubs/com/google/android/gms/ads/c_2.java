// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads.AdRequest), kept under the
// obfuscated name the app's code uses. Google Play services are not available to this build.
package com.google.android.gms.ads;

import java.util.Collections;
import java.util.Set;

/**
 * An ad request as built by d_2. The stand-in ad views never send it anywhere, so it only carries
 * the test device ids it was built with.
 */
public final class c_2 {

    private final Set<String> testDevices;

    c_2(Set<String> testDevices) {
        this.testDevices = Collections.unmodifiableSet(testDevices);
    }

    @Override
    public String toString() {
        return "AdRequest{testDevices=" + testDevices + "}";
    }
}
