// Stand-in for Google Mobile Ads' AdRequest.Builder, kept under the obfuscated name the app's code
// uses. Google Play services are not available to this build.
package com.google.android.gms.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public final class d_2 {

    private final Set<String> testDevices = new LinkedHashSet<>();

    /**
     * addTestDevice: marks the device with this hashed id as a test device.
     */
    public d_2 b(String testDeviceId) {
        testDevices.add(testDeviceId);
        return this;
    }

    /**
     * build
     */
    public c_2 a() {
        return new c_2(new LinkedHashSet<>(testDevices));
    }
}
