/*
 * Toolbar settings for the tabs section: the default bar with its title hidden and height changes
 * animated instead of applied at once.
 */
package com.fenribex.common.view.toolbar.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.fenribex.common.view.sections.TopAppSection;
import com.fenribex.util.UIUtils;

public class TabsToolbarAdapter extends DefaultToolbarAdapter {

    public TabsToolbarAdapter(Context context, TopAppSection section) {
        super(context, section);
    }

    @Override
    public void resize(Toolbar toolbar) {
        // Animates from the current height to the default height, with 250 passed as the duration.
        UIUtils.animateHeight(toolbar, toolbar.getHeight(), getToolbarHeight(), 250);
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        // Same as the default except setDisplayShowTitleEnabled(false).
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            actionBar.setIcon(android.R.color.transparent);
        }
    }

}
