/*
 * Interface through which each app section describes its toolbar. It provides values for the
 * toolbar's look and layout, an optional custom view, and two hooks: one applies the height to a
 * Toolbar, the other sets the ActionBar display flags. DefaultToolbarAdapter supplies the common
 * values.
 */
package com.fenribex.common.view.toolbar.adapter;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

public interface ToolbarAdapter {

    public Drawable getBackground();

    public ColorFilter getColorFilter();

    public int getContentInsetX();

    public int getContentInsetY();

    public View getCustomView(ViewGroup parentView);

    public int getPadding();

    public String getTitle();

    public int getToolbarHeight();

    public Drawable getUpIndicator();

    public boolean isUpIndicatorEnabled();

    public void resize(Toolbar toolbar);

    public void setupActionBar(ActionBar actionBar);

}
