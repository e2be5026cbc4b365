/*
 * Gives the file list section a FileListToolbarAdapter, built once in the constructor.
 */
package com.fenribex.common.view.toolbar;

import android.content.Context;

import com.fenribex.common.view.sections.TopAppSection;
import com.fenribex.common.view.toolbar.adapter.FileListToolbarAdapter;
import com.fenribex.common.view.toolbar.adapter.ToolbarAdapter;

/**
 * File list toolbar. No menu items, only the look of its adapter.
 */
public class FileListToolbar extends DefaultAppToolbar {

    /**
     * A field of its own; with getAdapter overridden, the parent's default adapter is never built.
     */
    private FileListToolbarAdapter adapter;

    public FileListToolbar(Context context, TopAppSection section) {
        super(context, section);
        this.adapter = new FileListToolbarAdapter(context, section);
    }

    @Override
    public ToolbarAdapter getAdapter() {
        return adapter;
    }

}
