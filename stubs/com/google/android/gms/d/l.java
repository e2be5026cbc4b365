// Stand-in for Tag Manager's TagManager (com.google.android.gms.tagmanager.TagManager), kept under
// the obfuscated name the app's code uses. Google Play services are not available to this build.
package com.google.android.gms.d;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Nothing is fetched from the network: a container load answers with the default container the
 * app ships as a raw resource. That file is plain text, one "key=value" per line; the key and the
 * value are trimmed, the first "=" separates them (so keys may contain spaces, e.g.
 * "Ads SDK=admob"), and blank lines, lines starting with "#" and lines without "=" are skipped.
 * An unreadable file gives a failed status and an empty container.
 */
public class l {

    private static final String TAG = "TagManager";

    private static l instance;
    private static boolean verboseLogging;

    private final Context context;

    private l(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * getInstance: one instance per process.
     */
    public static synchronized l a(Context context) {
        if (instance == null) {
            instance = new l(context);
        }
        return instance;
    }

    /**
     * setVerboseLoggingEnabled. When on, the stand-in logs every value of a loaded container.
     */
    public static void a(boolean enabled) {
        verboseLogging = enabled;
    }

    /**
     * loadContainerPreferNonDefault(containerId, defaultContainerResourceId)
     */
    public PendingResult<f> a(String containerId, int defaultContainerResourceId) {
        Map<String, String> values = new HashMap<>();
        Status status;
        try {
            readContainer(defaultContainerResourceId, values);
            status = new Status(true, "default container of " + containerId);
        } catch (IOException | Resources.NotFoundException e) {
            Log.e(TAG, "Cannot read the default container of " + containerId, e);
            values.clear();
            status = new Status(false, e.toString());
        }
        if (verboseLogging) {
            Log.v(TAG, "Container " + containerId + ": " + values);
        }
        return new PendingResult<>(new f(status, new a_2(values, true)));
    }

    private void readContainer(int resourceId, Map<String, String> values) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(resourceId), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                int separator = line.indexOf('=');
                if (line.isEmpty() || line.startsWith("#") || separator < 0) {
                    continue;
                }
                values.put(line.substring(0, separator).trim(), line.substring(separator + 1).trim());
            }
        } finally {
            reader.close();
        }
    }
}
