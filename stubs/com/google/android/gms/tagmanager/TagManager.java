// Stand-in for Tag Manager's TagManager. Tag Manager is not available to this build.
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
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
public class TagManager {

    private static final String TAG = "TagManager";

    private static TagManager instance;

    private boolean verboseLogging;

    private final Context context;

    private TagManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * One instance per process.
     */
    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager(context);
        }
        return instance;
    }

    /**
     * When on, the stand-in logs every value of a loaded container.
     */
    public void setVerboseLoggingEnabled(boolean enabled) {
        verboseLogging = enabled;
    }

    /**
     * The result is already known when this returns; a result callback gets it on a later turn of
     * the main thread.
     */
    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId,
            int defaultContainerResourceId) {
        Map<String, String> values = new HashMap<>();
        Status status;
        try {
            readContainer(defaultContainerResourceId, values);
            status = new Status(CommonStatusCodes.SUCCESS, "default container of " + containerId);
        } catch (IOException | Resources.NotFoundException e) {
            Log.e(TAG, "Cannot read the default container of " + containerId, e);
            values.clear();
            status = new Status(CommonStatusCodes.INTERNAL_ERROR, e.toString());
        }
        if (verboseLogging) {
            Log.v(TAG, "Container " + containerId + ": " + values);
        }
        return PendingResults.immediatePendingResult(new ContainerHolder(status, new Container(values, true)));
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
