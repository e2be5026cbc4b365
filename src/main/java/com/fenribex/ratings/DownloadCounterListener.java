/*
 * Counts completed downloads for the rating prompt. RateAppEventListener.start registers it, and
 * each time a download reports completion it raises that listener's in-memory file or torrent
 * counter and a matching counter stored in preferences.
 */
package com.fenribex.ratings;

import android.content.Context;

import com.fenribex.download.DownloadFacade.DownloadListenerImpl;
import com.fenribex.download.DownloadItem;
import com.fenribex.download.DownloadType;
import com.fenribex.util.PreferencesUtils;

class DownloadCounterListener extends DownloadListenerImpl {

    private RateAppEventListener listener;
    private Context context;

    DownloadCounterListener(RateAppEventListener listener, String key, Context context) {
        super(key);
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onItemStateChanged(DownloadType type, DownloadItem item) {
        // Every state change arrives here, so only completed items are counted; download types
        // other than FILE and TORRENT fall through the switch uncounted.
        if (!item.isCompleted()) {
            return;
        }

        switch (type) {
            case FILE:
                // Locking the shared listener keeps the in-memory increment and the
                // read-then-write of the preference together, so two completions cannot read the
                // same stored value and lose a count.
                synchronized (listener) {
                    listener.fileDownloadCount++;
                    int newCounter = PreferencesUtils.getInt(context, "file_download_counter", 0) + 1;
                    PreferencesUtils.putInt(context, "file_download_counter", newCounter);
                }
                break;
            case TORRENT:
                synchronized (listener) {
                    listener.torrentDownloadCount++;
                    int newCounter = PreferencesUtils.getInt(context, "torrent_download_counter", 0) + 1;
                    PreferencesUtils.putInt(context, "torrent_download_counter", newCounter);
                }
                break;
        }
    }
}
