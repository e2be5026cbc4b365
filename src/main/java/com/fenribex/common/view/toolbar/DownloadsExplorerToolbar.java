/*
 * Toolbar for the downloads explorer section. It pairs the section with a
 * DownloadsExplorerToolbarAdapter for its look and adds one overflow menu entry that opens the
 * sort dialog.
 */
package com.fenribex.common.view.toolbar;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.fenribex.R;
import com.fenribex.common.view.sections.TopAppSection;
import com.fenribex.common.view.toolbar.adapter.DownloadsExplorerToolbarAdapter;
import com.fenribex.common.view.toolbar.adapter.ToolbarAdapter;
import com.fenribex.view.dialogs.DownloadsExplorerSortDialog;
import com.fenribex.view.sections.TopAppSectionManager;

public class DownloadsExplorerToolbar extends DefaultAppToolbar {

    private DownloadsExplorerToolbarAdapter adapter;

    public DownloadsExplorerToolbar(Context context, TopAppSection section) {
        super(context, section);
        this.adapter = new DownloadsExplorerToolbarAdapter(context, section);
    }

    @Override
    public void createOptionsMenu(Menu menu, TopAppSectionManager sectionManager) {
        // Order 10 sets the entry's position among the menu's items, and SHOW_AS_ACTION_NEVER
        // keeps it in the overflow menu.
        menu.add(Menu.NONE, R.id.ab_downloads_explorer_sort_item, 10, R.string.ab_downloads_explorer_sort_item)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public ToolbarAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onOptionsMenuItemSelected(int menuItemId) {
        // Base handling runs first for every item; only the sort item is handled here.
        super.onOptionsMenuItemSelected(menuItemId);

        if (menuItemId == R.id.ab_downloads_explorer_sort_item) {
            DownloadsExplorerSortDialog dialog = DownloadsExplorerSortDialog.newInstance();
            // The cast requires the toolbar's context to be a FragmentActivity.
            dialog.showDialog((FragmentActivity) getContext());
        }
    }

}
