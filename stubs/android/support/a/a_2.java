// Stand-in for an unknown third-party SDK entry point that ActivityRunnable calls with the main
// activity (the SDK was removed from the app: MainActivity.setupMobileSdk is empty). Kept under the
// obfuscated name the code uses.
package android.support.a;

import android.app.Activity;
import android.util.Log;

public final class a_2 {

    private a_2() {
    }

    /**
     * Hands the activity to the SDK. There is no SDK behind the stand-in, so it only logs the call.
     */
    public static void c(Activity activity) {
        Log.i("MobileSdk", "Stand-in SDK called with " + activity);
    }
}
