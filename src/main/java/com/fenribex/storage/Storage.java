/*
 * Resolves where downloads and app-private files live. The static helpers return named
 * subdirectories of the first app-specific external files directory, each marked with a .nomedia
 * file. The singleton instance keeps the chosen base download directory, which initialize restores
 * from the download.directory preference, and the list of storage volumes that the path checks
 * search. initialize or scanStorageVolumes must run before any volume query, because the list is
 * null until then.
 */
package com.fenribex.storage;

import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.fenribex.MainApplication;
import com.fenribex.util.Logger;
import com.fenribex.util.PreferencesUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Storage {

    public static final Storage INSTANCE = new Storage();

    private List<StorageVolume> storageVolumes;
    private File baseDir;

    public static File getLogsStorageDirectory() {
        return getSubDirectory("logs");
    }

    /**
     * Returns null when no external files directory is reported or the subdirectory cannot be
     * created.
     */
    public static File getSubDirectory(String subdir) {
        File dir;
        File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(MainApplication.getContext(), null);
        if (externalFilesDirs != null && externalFilesDirs.length > 0) {
            dir = externalFilesDirs[0];
        } else {
            dir = null;
        }

        if (dir != null) {
            File subDirectory = new File(dir, subdir);
            if (subDirectory.exists() || subDirectory.mkdirs()) {
                // Runs on every call; createNewFile returns false once the file exists, and that
                // result is ignored.
                markNoMedia(subDirectory);
                return subDirectory;
            }
        }

        return null;
    }

    public static File getThumbnailsDirectory() {
        return getSubDirectory("thumbnails");
    }

    public static File getTorrentsCacheDirectory() {
        return getSubDirectory("torrents");
    }

    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean markNoMedia(File dir) {
        File nomediaFile = new File(dir, ".nomedia");
        try {
            return nomediaFile.createNewFile();
        } catch (IOException e) {
            Logger.e("mg", "Cannot create .nomedia in " + dir.getAbsolutePath(), e);
            return false;
        }
    }

    public File getBaseDownloadsDir() {
        File dir;
        // Falls back to the public Downloads directory when no base is set or the base has been
        // removed, whereas getBaseDownloadsDirPath returns null when no base is set.
        if (baseDir != null && baseDir.exists()) {
            dir = baseDir;
        } else {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        }
        return dir;
    }

    public String getBaseDownloadsDirPath() {
        if (baseDir != null) {
            return baseDir.getAbsolutePath() + File.separator;
        }

        return null;
    }

    public long getFreeSpace() {
        // Returns -1 when external storage is neither mounted nor mounted read-only.
        if (isExternalStorageReadable()) {
            File baseDownloadsDir = getBaseDownloadsDir();

            return baseDownloadsDir != null ? baseDownloadsDir.getUsableSpace() : -1;
        }
        return -1;
    }

    public List<File> getListOfRootDirs() {
        List<File> rootDirs = new ArrayList<>();
        for (int i = 0; i < storageVolumes.size(); i++) {
            rootDirs.add(new File(storageVolumes.get(i).getRootPath()));
        }
        return rootDirs;
    }

    public void initialize() {
        File baseDir;

        String baseDirPath = PreferencesUtils.getString(MainApplication.getContext(), "download.directory", "");

        if (baseDirPath != null && !baseDirPath.isEmpty()) {
            baseDir = new File(baseDirPath);
        } else {
            baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        }

        // If the directory neither exists nor can be created, the field keeps its previous value,
        // which is null on first run, so initialized() stays false.
        boolean exists = baseDir.exists() || baseDir.mkdirs();
        String action;
        if (exists) {
            this.baseDir = baseDir;
            action = "Base download directory: " + this.baseDir;
        } else {
            action = "Download directory does not exist: " + baseDir;
        }
        Logger.i("mg", action);

        scanStorageVolumes();
    }

    public boolean initialized() {
        return baseDir != null && baseDir.canWrite();
    }

    /**
     * The first volume whose root prefixes the path decides. A path can be selected when the whole
     * root is writable or when the path is an ancestor of the volume's writable area. For example,
     * root /storage/card with available path /storage/card/Android/data/app/files makes
     * /storage/card selectable, but isEnabledToWrite reports it as not writable.
     */
    public boolean isEnabledToSelect(String rootPath) {

        for (StorageVolume storageVolume : storageVolumes) {
            if (rootPath.startsWith(storageVolume.getRootPath())) {
                return storageVolume.isRootPathAvailable() ||
                        storageVolume.getAvailablePath().startsWith(rootPath);
            }
        }
        return false;
    }

    /**
     * Writing needs the path to lie inside the available path, which is the reverse prefix test
     * from isEnabledToSelect; a path on no known volume returns false.
     */
    public boolean isEnabledToWrite(String rootPath) {

        for (StorageVolume storageVolume : storageVolumes) {
            if (rootPath.startsWith(storageVolume.getRootPath())) {
                return storageVolume.isRootPathAvailable() ||
                        rootPath.startsWith(storageVolume.getAvailablePath());
            }
        }
        return false;
    }

    public boolean isOnRestrictedVolume(String rootPath) {

        for (StorageVolume storageVolume : storageVolumes) {
            if (rootPath.startsWith(storageVolume.getRootPath())) {
                return !storageVolume.isRootPathAvailable();
            }
        }
        return false;
    }

    public boolean isRootSDCardPath(String targetPath) {

        for (StorageVolume storageVolume : storageVolumes) {
            // Only an exact match counts, so a subdirectory of a volume root returns false.
            if (storageVolume.getRootPath().equals(targetPath)) {
                return storageVolume.isSdCard();
            }
        }
        return false;
    }

    public boolean isRootStoragePath(String targetPath) {

        for (StorageVolume storageVolume : storageVolumes) {
            if (storageVolume.getRootPath().equals(targetPath)) {
                return true;
            }
        }
        return false;
    }

    public void scanStorageVolumes() {
        storageVolumes = StorageScanner.listAvailableStorage();
    }

    public boolean setBaseDownloadsDir(File dir) {
        // Returns false when the directory is unchanged. Otherwise it stores the directory under
        // the same key that initialize reads, without creating it or checking that it can be
        // written.
        if (baseDir != null && baseDir.equals(dir)) {
            return false;
        }

        baseDir = dir;
        PreferencesUtils.putString(MainApplication.getContext(), "download.directory", baseDir.getAbsolutePath());
        return true;
    }
}
