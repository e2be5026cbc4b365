package com.fenribex.view.toolbar;

import android.content.Context;

import com.fenribex.common.view.sections.TopAppSection;
import com.fenribex.common.view.toolbar.adapter.TorrentsToolbarAdapter;
import com.fenribex.download.DownloadType;

/**
 * Torrents toolbar. Its overflow menu offers pausing every torrent download, after a
 * confirmation dialog.
 */
public class TorrentsToolbar extends PauseAllDownloadsToolbar {

    public TorrentsToolbar(Context context, TopAppSection section) {
        super(context, section, new TorrentsToolbarAdapter(context, section), DownloadType.TORRENT);
    }

}
