package com.fenribex.common.view.toolbar;

import android.content.Context;
import android.view.Menu;

import com.fenribex.common.view.toolbar.adapter.ToolbarAdapter;
import com.fenribex.view.MainToolbar;
import com.fenribex.view.sections.TopAppSectionManager;

/**
 * Toolbar of one TopAppSection. MainToolbar reads its look from the adapter, attaches itself when
 * the section becomes active and routes the options menu here.
 */
public interface SectionToolbar {

    public ToolbarAdapter getAdapter();

    public void attach(MainToolbar mainToolbar);

    public void createOptionsMenu(Menu menu, TopAppSectionManager sectionManager);

    public void onOptionsMenuItemSelected(int menuItemId);

    public void invalidateOptionsMenu();

    public Context getContext();

}
