package com.fenribex.view.toolbar;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.fenribex.R;
import com.fenribex.common.view.sections.TopAppSectionsSupport;
import com.fenribex.common.view.toolbar.DefaultAppToolbar;
import com.fenribex.common.view.toolbar.adapter.TabsToolbarAdapter;
import com.fenribex.common.view.toolbar.adapter.ToolbarAdapter;
import com.fenribex.view.fragments.TabsFragment;
import com.fenribex.view.sections.TopAppSectionManager;

/**
 * Toolbar of the tab list. Its overflow menu closes all tabs but the first, which then shows the
 * start page.
 */
public class TabsToolbar extends DefaultAppToolbar {

    private TabsToolbarAdapter adapter;

    public TabsToolbar(Activity activity, TabsFragment tabsFragment, TabsToolbarAdapter adapter) {
        super(activity, tabsFragment);
        this.adapter = adapter;
    }

    /**
     * The item is disabled while only one tab is open. The context must be a
     * TopAppSectionsSupport.
     */
    @Override
    public void createOptionsMenu(Menu menu, TopAppSectionManager sectionManager) {
        menu.add(Menu.NONE, R.id.tabs_menu_close_all, 10, R.string.tabs_menu_close_all)
                .setEnabled(((TopAppSectionsSupport) getContext()).getBrowserTabsCount() > 1)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public ToolbarAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onOptionsMenuItemSelected(int menuItemId) {
        super.onOptionsMenuItemSelected(menuItemId);

        if (menuItemId == R.id.tabs_menu_close_all) {
            ((TopAppSectionsSupport) getContext()).closeBrowserTabs();
        }
    }

}
