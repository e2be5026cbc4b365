/*
 * Toolbar settings for the browser section: a taller 68dp bar with 6dp padding and no title, with
 * a custom view shown in its place and show/hide animation turned on.
 */
package com.fenribex.common.view.toolbar.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.app.ActionBar;

import com.fenribex.common.view.sections.TopAppSection;
import com.fenribex.util.UIUtils;

public class BrowserToolbarAdapter extends DefaultToolbarAdapter {

    public BrowserToolbarAdapter(Context context, TopAppSection section) {
        super(context, section);
    }

    @Override
    public int getContentInsetX() {
        // Returned as a fixed 12, not passed through the dp conversion used by getPadding and
        // getToolbarHeight.
        return 12;
    }

    @Override
    public int getContentInsetY() {
        return 0;
    }

    @Override
    public int getPadding() {
        return (int) UIUtils.convertDpToPixel(6.0F, getContext());
    }

    @Override
    public String getTitle() {
        // Null because the title is hidden and the custom view takes its place.
        return null;
    }

    @Override
    public int getToolbarHeight() {
        return (int) UIUtils.convertDpToPixel(68.0F, getContext());
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        // Same sequence as the default, except setDisplayShowTitleEnabled(false),
        // setDisplayShowCustomEnabled(true) and an extra setShowHideAnimationEnabled(true).
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        // The transparent icon leaves the home area without a visible image; the call is limited
        // to Ice Cream Sandwich and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            actionBar.setIcon(android.R.color.transparent);
        }

        actionBar.setShowHideAnimationEnabled(true);
    }

}
