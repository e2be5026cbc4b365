// Stand-in for Google Mobile Ads' AdRequest and its Builder. The ads SDK is not part of this build.
package com.google.android.gms.ads;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An ad request as built by Builder. The stand-in ad views never send it anywhere, so it only
 * carries the test device ids it was built with.
 */
public final class AdRequest {

    private final Set<String> testDevices;

    AdRequest(Set<String> testDevices) {
        this.testDevices = Collections.unmodifiableSet(testDevices);
    }

    @Override
    public String toString() {
        return "AdRequest{testDevices=" + testDevices + "}";
    }

    public static final class Builder {

        private final Set<String> testDevices = new LinkedHashSet<>();

        /**
         * Marks the device with this hashed id as a test device.
         */
        public Builder addTestDevice(String testDeviceId) {
            testDevices.add(testDeviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new LinkedHashSet<>(testDevices));
        }
    }
}
