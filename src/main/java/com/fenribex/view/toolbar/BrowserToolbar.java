package com.fenribex.view.toolbar;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import com.fenribex.R;
import com.fenribex.common.view.sections.TopAppSectionsSupport;
import com.fenribex.common.view.toolbar.DefaultAppToolbar;
import com.fenribex.common.view.toolbar.adapter.BrowserToolbarAdapter;
import com.fenribex.common.view.toolbar.adapter.ToolbarAdapter;
import com.fenribex.util.UIUtils;
import com.fenribex.view.AddressBar;
import com.fenribex.view.MainToolbar;
import com.fenribex.view.OnAddressListener;
import com.fenribex.view.OnReloadListener;
import com.fenribex.view.OnStopListener;
import com.fenribex.view.fragments.BrowserFragment;
import com.fenribex.view.sections.TopAppSectionManager;
import com.fenribex.view.widget.adapter.BrowserAddressBarSuggestionsAdapter;

/**
 * Toolbar of one browser tab. Its custom view is the address bar with history suggestions; while
 * the bar is being edited the content is dimmed and the menu hidden. The overflow menu offers
 * forward, add to favorites, the tab list, history and voice search.
 */
public class BrowserToolbar extends DefaultAppToolbar {

    private BrowserFragment browserFragment;
    private BrowserToolbarAdapter adapter;
    private TopAppSectionManager sectionManager;

    /**
     * Focusable itself, so the address bar can hand its focus over to it.
     */
    private FrameLayout addressBarContainer;
    private AddressBar addressBar;
    // The address last given by the tab; shown again when editing ends.
    private String address = "";

    public BrowserToolbar(Activity activity, BrowserFragment browserFragment, BrowserToolbarAdapter adapter) {
        super(activity, browserFragment);
        this.browserFragment = browserFragment;
        this.adapter = adapter;

        addressBar = new AddressBar(activity) {
            @Override
            protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
                super.onFocusChanged(focused, direction, previouslyFocusedRect);
                addressBarFocusChanged(focused);
            }
        };
        addressBar.setSingleLine(true);
        addressBar.setHint(R.string.browser_address_bar_hint);
        addressBar.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        addressBar.setImeOptions(EditorInfo.IME_ACTION_GO);
        addressBar.setSelectAllOnFocus(true);
        addressBar.setThreshold(1);
        addressBar.setAdapter(new BrowserAddressBarSuggestionsAdapter(activity));
        addressBar.setOnAddressListener(new OnAddressListener() {
            @Override
            public void onAddress(String address) {
                BrowserToolbar.this.onAddress(address);
            }
        });
        addressBar.setOnReloadListener(new OnReloadListener() {
            @Override
            public void onReload() {
                BrowserToolbar.this.browserFragment.reload();
            }
        });
        addressBar.setOnStopListener(new OnStopListener() {
            @Override
            public void onStop() {
                BrowserToolbar.this.browserFragment.stop();
            }
        });

        addressBarContainer = new FrameLayout(activity);
        addressBarContainer.setFocusable(true);
        addressBarContainer.setFocusableInTouchMode(true);
        addressBarContainer.addView(addressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }

    final void addressBarFocusChanged(boolean focused) {
        MainToolbar mainToolbar = getMainToolbar();
        if (focused) {
            mainToolbar.dimBackground(true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopEditing();
                }
            });
            mainToolbar.hideMenuView();
        } else {
            mainToolbar.dimBackground(false, null);
            mainToolbar.showMenuView();
            UIUtils.hideSoftKeyboard(getContext(), addressBar);
            addressBar.setAddress(address);
        }
    }

    private void stopEditing() {
        addressBar.dismissDropDown();
        addressBarContainer.requestFocus();
    }

    /**
     * Installs the address bar as the action bar's custom view. A tab opened on the start page
     * (argument "showSuggestions") starts with the address bar focused and the keyboard shown.
     */
    @Override
    public void attach(MainToolbar mainToolbar) {
        super.attach(mainToolbar);

        ActionBar actionBar = ((AppCompatActivity) getContext()).getSupportActionBar();
        actionBar.setCustomView(addressBarContainer, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Bundle args = browserFragment.getArguments();
        if (args.getBoolean("showSuggestions")) {
            args.remove("showSuggestions");
            addressBar.requestFocus();
            UIUtils.showSoftKeyboard(getContext(), addressBar);
        }
    }

    /**
     * Back first ends editing of the address.
     */
    public boolean back() {
        if (addressBar.isFocused()) {
            stopEditing();
            return true;
        }
        return false;
    }

    @Override
    public void createOptionsMenu(Menu menu, TopAppSectionManager sectionManager) {
        this.sectionManager = sectionManager;

        menu.add(Menu.NONE, R.id.browser_menu_forward, 1, R.string.browser_menu_forward)
                .setEnabled(browserFragment.canGoForward())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(Menu.NONE, R.id.browser_menu_add_to_favorites, 2, R.string.browser_menu_add_to_favorites)
                .setEnabled(browserFragment.canAddToFavorites())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(Menu.NONE, R.id.browser_menu_tabs, 3, R.string.browser_menu_tabs)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(Menu.NONE, R.id.browser_menu_history, 4, R.string.browser_menu_history)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(Menu.NONE, R.id.browser_menu_voice_input, 5, R.string.browser_menu_voice_input)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public ToolbarAdapter getAdapter() {
        return adapter;
    }

    /**
     * Ends editing and opens the address in this tab.
     */
    public void onAddress(String address) {
        stopEditing();
        browserFragment.open(address);
    }

    /**
     * The tab list is opened with this tab in edit mode, so reopening the browser section returns
     * to the list until a tab is chosen.
     */
    @Override
    public void onOptionsMenuItemSelected(int menuItemId) {
        super.onOptionsMenuItemSelected(menuItemId);

        if (menuItemId == R.id.browser_menu_forward) {
            browserFragment.goForward();
        } else if (menuItemId == R.id.browser_menu_add_to_favorites) {
            browserFragment.addToFavorites();
        } else if (menuItemId == R.id.browser_menu_tabs) {
            browserFragment.setEditMode();
            ((TopAppSectionsSupport) getContext()).showBrowserTabsSection();
        } else if (menuItemId == R.id.browser_menu_history) {
            sectionManager.showHistorySection();
        } else if (menuItemId == R.id.browser_menu_voice_input) {
            browserFragment.startVoiceInput();
        }
    }

    /**
     * While the address is being edited the typed text stays; the new address shows when editing
     * ends.
     */
    public void setAddress(String address) {
        this.address = address;
        if (!addressBar.isFocused()) {
            addressBar.setAddress(address);
        }
    }

    /**
     * The address bar button follows the tab: stop while loading, reload once a page is loaded,
     * none otherwise. The menu is rebuilt for the tab's forward and favorites state.
     */
    public void syncState() {
        if (browserFragment.canStop()) {
            addressBar.showStopButton();
        } else if (browserFragment.canReload()) {
            addressBar.showReloadButton();
        } else {
            addressBar.hideButton();
        }
        invalidateOptionsMenu();
    }

}
