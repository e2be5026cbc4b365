// Stand-in for Play services' ResultCallback, kept under the obfuscated name the app's code uses.
// Google Play services are not available to this build.
package com.google.android.gms.common.api;

public interface z<R extends y> {

    void onResult(R result);
}
