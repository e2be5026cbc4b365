/*
 * Lists the open browser tabs as a section of the main activity and lets the user add a tab from a
 * floating button. onCreateView inflates the layout once and reuses it. It keeps the button's
 * visibility in step with mainActivity.canAddNewBrowserTab on every view creation and whenever the
 * adapter refreshes its controls. The current tab number lives in the fragment arguments:
 * saveState writes it out, and restoreState copies it back for the getter and setter to use.
 */
package com.fenribex.view.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenribex.common.view.sections.browser.BrowserTabsSection;
import com.fenribex.common.view.toolbar.SectionToolbar;
import com.fenribex.util.UIUtils;
import com.fenribex.view.adapters.TabsAdapter;
import com.fenribex.view.toolbar.TabsToolbar;
import com.fenribex.common.view.toolbar.adapter.TabsToolbarAdapter;

public class TabsFragment extends BaseFragment implements BrowserTabsSection {

    private View rootView;
    private TabsToolbar toolbar;

    FloatingActionButton fab;

    @Override
    protected boolean checkPermissions() {
        return false;
    }

    @Override
    public boolean isBannerEnabled() {
        return false;
    }

    @Override
    public void initialize(Bundle args) {
        // Section number 9 is stored under the same key that SettingsFragment reads in
        // getSectionNumber.
        args.putInt("BaseFragment.ARG_SECTION_NUMBER", 9);
        setArguments(args);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The toolbar is rebuilt only when the fragment attaches to a different activity instance.
        if (toolbar == null || toolbar.getContext() != activity)
            toolbar = new TabsToolbar(activity, this, new TabsToolbarAdapter(activity, this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view tree is built once and cached, so later calls return the same tree.
        if (rootView == null) {
            rootView = inflater.inflate(com.fenribex.R.layout.fragment_tabs, container, false);

            ListView tabsList = (ListView)rootView.findViewById(com.fenribex.R.id.tabs_list);
            // Header and footer views are added before setAdapter, which older ListView versions
            // require.
            UIUtils.addHeaderAndFooterViews(tabsList, 4);
            tabsList.setAdapter(new TabsAdapter(inflater.getContext(), mainActivity) {
                @Override
                protected void refreshViewControls() {
                    // Reads the fab field when the refresh runs, not when the adapter is created.
                    fab.setVisibility(mainActivity.canAddNewBrowserTab() ? View.VISIBLE : View.GONE);
                }
            });

            fab = (FloatingActionButton) rootView.findViewById(com.fenribex.R.id.fab);
            UIUtils.fixFabMargins(mainActivity, fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainActivity.addNewBrowserTab("BrowserFragment.START_PAGE", false);
                }
            });

        } else {
            // A view can have only one parent, so the cached tree is removed from its old
            // container before it is returned for a new one.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        // Runs on both paths, so a reused view also shows or hides the button for the current
        // result of canAddNewBrowserTab.
        fab.setVisibility(mainActivity.canAddNewBrowserTab() ? View.VISIBLE : View.GONE);

        return rootView;
    }

    @Override
    protected void saveState(Bundle saveState) {
        super.saveState(saveState);
        saveState.putInt("TabsFragment.ARG_CURRENT_TAB_NUMBER", getCurrentTabNumber());
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // Moves the saved number back into the arguments; a missing key reads as 0.
        getArguments().putInt("TabsFragment.ARG_CURRENT_TAB_NUMBER", savedInstanceState.getInt("TabsFragment.ARG_CURRENT_TAB_NUMBER"));
    }

    @Override
    public int getCurrentTabNumber() {
        return getArguments().getInt("TabsFragment.ARG_CURRENT_TAB_NUMBER");
    }

    @Override
    public void setCurrentTabNumber(int tabNumber) {
        getArguments().putInt("TabsFragment.ARG_CURRENT_TAB_NUMBER", tabNumber);
    }

    @Override
    public int getPrimaryColor() {
        // Black at alpha 230 of 255, about 90% opaque.
        return Color.argb(230, 0, 0, 0);
    }

    @Override
    public SectionToolbar getToolbar() {
        return toolbar;
    }
}
