package com.fenribex.storage;

import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;

import com.fenribex.MainApplication;
import com.fenribex.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the mounted storage volumes from the app-specific external files dirs: the primary volume
 * first, then removable ones.
 */
public class StorageScanner {

    /** The app-specific files dir of a volume is <root>/Android/data/<package>/files */
    private static final String APP_DATA_DIR = File.separator + "Android" + File.separator + "data" + File.separator;

    public static List<StorageVolume> listAvailableStorage() {
        List<StorageVolume> volumes = new ArrayList<>();
        File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(MainApplication.getContext(), null);
        for (int i = 0; i < externalFilesDirs.length; i++) {
            File dir = externalFilesDirs[i];
            // An unavailable volume gives a null entry
            if (dir == null || !Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(dir))) {
                continue;
            }
            String availablePath = dir.getAbsolutePath();
            int index = availablePath.indexOf(APP_DATA_DIR);
            String rootPath = index > 0 ? availablePath.substring(0, index) : availablePath;
            boolean rootPathAvailable = new File(rootPath).canWrite();
            // Secondary volumes are removable; the primary one only on devices without built-in storage
            boolean sdCard = i > 0 || Environment.isExternalStorageRemovable();
            Logger.i("mg", "Storage volume " + rootPath + " (available " + availablePath + ", root writable " + rootPathAvailable + ", sd card " + sdCard + ")");
            volumes.add(new StorageVolume(rootPath, rootPathAvailable, availablePath, sdCard));
        }
        return volumes;
    }
}
