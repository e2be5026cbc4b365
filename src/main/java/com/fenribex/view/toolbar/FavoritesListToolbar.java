/*
 * Supplies the favorites list section's toolbar. The constructor builds one
 * FavoritesListToolbarAdapter per toolbar, and getAdapter returns that same instance on every
 * call.
 */
package com.fenribex.view.toolbar;

import android.content.Context;

import com.fenribex.common.view.sections.TopAppSection;
import com.fenribex.common.view.toolbar.DefaultAppToolbar;
import com.fenribex.common.view.toolbar.adapter.FavoritesListToolbarAdapter;
import com.fenribex.common.view.toolbar.adapter.ToolbarAdapter;

/**
 * Favorites list toolbar. No menu items, only the look of its adapter.
 */
public class FavoritesListToolbar extends DefaultAppToolbar {

    private FavoritesListToolbarAdapter adapter;

    public FavoritesListToolbar(Context context, TopAppSection section) {
        super(context, section);
        // Built after super, from the same context and section the toolbar was given.
        this.adapter = new FavoritesListToolbarAdapter(context, section);
    }

    @Override
    public ToolbarAdapter getAdapter() {
        return adapter;
    }

}
