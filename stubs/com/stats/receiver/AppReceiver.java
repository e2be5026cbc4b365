// Stand-in for the install-stats SDK's receiver (com.stats.receiver.AppReceiver). The SDK is not
// available to this build; nothing is reported anywhere.
package com.stats.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The SDK would report the install broadcast to its statistics service. The stand-in has no
 * service to report to, so it only logs the broadcast and its referrer.
 */
public class AppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("AppReceiver", "Install broadcast " + intent.getAction()
                + ", referrer: " + intent.getStringExtra("referrer"));
    }
}
