/*
 * Toolbar for the history section. It uses a HistoryToolbarAdapter, adds an overflow entry that
 * opens the clear-browsing-history dialog, and asks MainActivity to rebuild the options menu.
 */
package com.fenribex.common.view.toolbar;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.fenribex.R;
import com.fenribex.MainActivity;
import com.fenribex.common.view.sections.TopAppSection;
import com.fenribex.common.view.toolbar.adapter.HistoryToolbarAdapter;
import com.fenribex.common.view.toolbar.adapter.ToolbarAdapter;
import com.fenribex.view.dialogs.ClearBrowsingHistoryDialog;
import com.fenribex.view.sections.TopAppSectionManager;

public class HistoryToolbar extends DefaultAppToolbar {

    private HistoryToolbarAdapter adapter;

    public HistoryToolbar(Context context, TopAppSection section) {
        super(context, section);
        this.adapter = new HistoryToolbarAdapter(context, section);
    }

    @Override
    public void createOptionsMenu(Menu menu, TopAppSectionManager sectionManager) {
        // Kept in the overflow menu at order 10.
        menu.add(Menu.NONE, R.id.ab_clear_browsing_data, 10, R.string.ab_clear_browsing_data)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public ToolbarAdapter getAdapter() {
        return adapter;
    }

    /**
     * Invalidation goes straight to the activity, so the context must be a MainActivity or the
     * cast throws.
     */
    @Override
    public void invalidateOptionsMenu() {
        ((MainActivity) getContext()).invalidateOptionsMenu();
    }

    @Override
    public void onOptionsMenuItemSelected(int menuItemId) {
        // The base class sees every item first; only the clear item is handled here.
        super.onOptionsMenuItemSelected(menuItemId);

        if (menuItemId == R.id.ab_clear_browsing_data) {
            ClearBrowsingHistoryDialog deleteDialog = ClearBrowsingHistoryDialog.newInstance();
            // Showing the dialog needs a FragmentActivity context.
            deleteDialog.showDialog((FragmentActivity) getContext());
        }
    }

}
