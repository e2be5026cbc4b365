// Stand-in for Play services' PendingResult (com.google.android.gms.common.api.PendingResult). The
// app's code never names this type, so the stand-in uses the real name; a(..) is
// setResultCallback(callback, maxWait, unit) as the code calls it.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * A result that is already known when it is created. The callback gets it on a later turn of the
 * main thread, as the real one does; since the result is ready, the wait limit is never reached.
 */
public class PendingResult<R extends y> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * setResultCallback(callback, maxWait, unit)
     */
    public void a(final z<? super R> callback, long maxWait, TimeUnit unit) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
