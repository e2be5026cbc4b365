/*
 * Gives the directory chooser section a DirectoryChooserToolbarAdapter, built once in the
 * constructor.
 */
package com.fenribex.common.view.toolbar;

import android.content.Context;

import com.fenribex.common.view.sections.TopAppSection;
import com.fenribex.common.view.toolbar.adapter.DirectoryChooserToolbarAdapter;
import com.fenribex.common.view.toolbar.adapter.ToolbarAdapter;

/**
 * Directory chooser toolbar. No menu items, only the look of its adapter.
 */
public class DirectoryChooserToolbar extends DefaultAppToolbar {

    /**
     * A field of its own; with getAdapter overridden, the parent's lazily built default adapter is
     * never created.
     */
    private DirectoryChooserToolbarAdapter adapter;

    public DirectoryChooserToolbar(Context context, TopAppSection section) {
        super(context, section);
        this.adapter = new DirectoryChooserToolbarAdapter(context, section);
    }

    @Override
    public ToolbarAdapter getAdapter() {
        return adapter;
    }

}
