/*
 * Gives the settings section a SettingsToolbarAdapter, built once in the constructor.
 */
package com.fenribex.common.view.toolbar;

import android.content.Context;

import com.fenribex.common.view.sections.TopAppSection;
import com.fenribex.common.view.toolbar.adapter.SettingsToolbarAdapter;
import com.fenribex.common.view.toolbar.adapter.ToolbarAdapter;

/**
 * Settings toolbar. No menu items, only the look of its adapter.
 */
public class SettingsToolbar extends DefaultAppToolbar {

    /**
     * A field of its own; with getAdapter overridden, the parent's default adapter is never built.
     */
    private SettingsToolbarAdapter adapter;

    public SettingsToolbar(Context context, TopAppSection section) {
        super(context, section);
        this.adapter = new SettingsToolbarAdapter(context, section);
    }

    @Override
    public ToolbarAdapter getAdapter() {
        return adapter;
    }

}
