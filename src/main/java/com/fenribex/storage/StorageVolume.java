package com.fenribex.storage;

/**
 * A mounted storage volume: its root, whether the app may use the root itself, the app-specific
 * path on it, and whether it is an SD card.
 */
public class StorageVolume {

    private final String rootPath;
    private final boolean rootPathAvailable;
    private final String availablePath;
    private final boolean sdCard;

    public StorageVolume(String rootPath, boolean rootPathAvailable, String availablePath, boolean sdCard) {
        this.rootPath = rootPath;
        this.rootPathAvailable = rootPathAvailable;
        this.availablePath = availablePath;
        this.sdCard = sdCard;
    }

    public String getAvailablePath() {
        return availablePath;
    }

    public String getRootPath() {
        return rootPath;
    }

    public boolean isRootPathAvailable() {
        return rootPathAvailable;
    }

    public boolean isSdCard() {
        return sdCard;
    }
}
