/*
 * Keeps an adapter and a download type fixed at construction, both chosen by a subclass;
 * ActiveDownloadsToolbar passes FILE. createOptionsMenu adds a single overflow item, and selecting
 * it sends the hosting activity and that type to DownloadFacade.pauseAll.
 */
package com.fenribex.view.toolbar;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import com.fenribex.MainActivity;
import com.fenribex.R;
import com.fenribex.common.view.sections.TopAppSection;
import com.fenribex.common.view.toolbar.DefaultAppToolbar;
import com.fenribex.common.view.toolbar.adapter.ToolbarAdapter;
import com.fenribex.download.DownloadFacade;
import com.fenribex.download.DownloadType;
import com.fenribex.view.sections.TopAppSectionManager;

/**
 * Toolbar of a downloads list. Its overflow menu offers pausing every download of the list's type,
 * after a confirmation dialog.
 */
public abstract class PauseAllDownloadsToolbar extends DefaultAppToolbar {

    private ToolbarAdapter adapter;
    /**
     * Read only when the item is selected, to choose which downloads are paused.
     */
    private DownloadType downloadType;

    protected PauseAllDownloadsToolbar(Context context, TopAppSection section, ToolbarAdapter adapter, DownloadType downloadType) {
        super(context, section);
        this.adapter = adapter;
        this.downloadType = downloadType;
    }

    @Override
    public void createOptionsMenu(Menu menu, TopAppSectionManager sectionManager) {
        // Order 10 sorts this item after any items with a lower order value, and it never shows as
        // an action button.
        menu.add(Menu.NONE, R.id.ab_pause_all_downloads, 10, R.string.ab_pause_all_downloads)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public ToolbarAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onOptionsMenuItemSelected(int menuItemId) {
        // The superclass sees every selection first; the pause runs only for this toolbar's item
        // id.
        super.onOptionsMenuItemSelected(menuItemId);

        // The context must be a MainActivity, or this cast throws ClassCastException.
        if (menuItemId == R.id.ab_pause_all_downloads) {
            DownloadFacade.pauseAll((MainActivity) getContext(), downloadType);
        }
    }

}
