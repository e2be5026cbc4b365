/*
 * Gives the torrent files section a TorrentFilesToolbarAdapter, built once in the constructor.
 */
package com.fenribex.common.view.toolbar;

import android.content.Context;

import com.fenribex.common.view.sections.TopAppSection;
import com.fenribex.common.view.toolbar.adapter.TorrentFilesToolbarAdapter;
import com.fenribex.common.view.toolbar.adapter.ToolbarAdapter;

/**
 * Torrent files toolbar. No menu items, only the look of its adapter.
 */
public class TorrentFilesToolbar extends DefaultAppToolbar {

    /**
     * A field of its own; with getAdapter overridden, the parent's default adapter is never built.
     */
    private TorrentFilesToolbarAdapter adapter;

    public TorrentFilesToolbar(Context context, TopAppSection section) {
        super(context, section);
        this.adapter = new TorrentFilesToolbarAdapter(context, section);
    }

    @Override
    public ToolbarAdapter getAdapter() {
        return adapter;
    }

}
