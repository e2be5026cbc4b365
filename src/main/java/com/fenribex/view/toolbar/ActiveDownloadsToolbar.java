package com.fenribex.view.toolbar;

import android.content.Context;

import com.fenribex.common.view.sections.TopAppSection;
import com.fenribex.common.view.toolbar.adapter.ActiveDownloadsToolbarAdapter;
import com.fenribex.download.DownloadType;

/**
 * Active downloads toolbar. Its overflow menu offers pausing every file download, after a
 * confirmation dialog.
 */
public class ActiveDownloadsToolbar extends PauseAllDownloadsToolbar {

    public ActiveDownloadsToolbar(Context context, TopAppSection section) {
        super(context, section, new ActiveDownloadsToolbarAdapter(context, section), DownloadType.FILE);
    }

}
