package com.fenribex.download.core;

/**
 * Marks a stored download, file or torrent, as handed to download listeners.
 */
public interface Downloadable {
}
