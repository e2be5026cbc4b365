package com.fenribex.common.view.toolbar;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;

import com.fenribex.common.view.sections.TopAppSection;
import com.fenribex.common.view.toolbar.adapter.DefaultToolbarAdapter;
import com.fenribex.common.view.toolbar.adapter.ToolbarAdapter;
import com.fenribex.view.MainToolbar;
import com.fenribex.view.sections.TopAppSectionManager;

/**
 * Toolbar of a section without menu items and with the default look. Section toolbars extend it and
 * override only what differs.
 */
public class DefaultAppToolbar implements SectionToolbar {

    private Context context;
    private TopAppSection section;
    private ToolbarAdapter adapter;
    private MainToolbar mainToolbar;

    public DefaultAppToolbar(Context context, TopAppSection section) {
        this.context = context;
        this.section = section;
    }

    @Override
    public ToolbarAdapter getAdapter() {
        // Created on first use, subclasses with their own adapter never need this one.
        if (adapter == null) {
            adapter = new DefaultToolbarAdapter(context, section);
        }

        return adapter;
    }

    @Override
    public void attach(MainToolbar mainToolbar) {
        this.mainToolbar = mainToolbar;
    }

    @Override
    public void createOptionsMenu(Menu menu, TopAppSectionManager sectionManager) {
    }

    @Override
    public void onOptionsMenuItemSelected(int menuItemId) {
    }

    /**
     * The context must be an Activity, or this cast throws ClassCastException.
     */
    @Override
    public void invalidateOptionsMenu() {
        ((Activity) context).invalidateOptionsMenu();
    }

    @Override
    public Context getContext() {
        return context;
    }

    protected MainToolbar getMainToolbar() {
        return mainToolbar;
    }

}
