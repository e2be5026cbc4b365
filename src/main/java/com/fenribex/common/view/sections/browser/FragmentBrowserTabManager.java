/*
 * Supplies tabs as BrowserFragment instances. It reuses a fragment already registered in the
 * FragmentManager under a per-tab tag before building a new one.
 */
package com.fenribex.common.view.sections.browser;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.fenribex.view.fragments.BrowserFragment;

public class FragmentBrowserTabManager extends BrowserTabManager {

    private FragmentManager fragmentManager;

    public FragmentBrowserTabManager(Context context, FragmentManager fragmentManager) {
        super(context);
        this.fragmentManager = fragmentManager;
    }

    @Override
    protected BrowserTab getBrowserTab(int tabId) {
        // The tag is the class name followed by the tab number, so tab 3 and tab 13 get distinct
        // tags.
        String tag = BrowserFragment.class.getName() + tabId;
        BrowserFragment browserFragment = (BrowserFragment) fragmentManager.findFragmentByTag(tag);

        // A new fragment receives its tab number as an argument; it is not added to the
        // FragmentManager here.
        if (browserFragment == null) {
            Bundle arguments = new Bundle();
            arguments.putInt("BrowserFragment.ARG_TAB_NUMBER", tabId);

            browserFragment = new BrowserFragment();
            browserFragment.initialize(arguments);
        }

        return browserFragment;
    }

}
