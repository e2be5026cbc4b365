/*
 * Base ToolbarAdapter whose values suit most sections: a background from the section's primary
 * color, a 72dp horizontal inset and the standard material action bar height. It has no title,
 * custom view or up indicator, and it resizes at once. Subclasses override single methods, mostly
 * getTitle, and reach the stored context and section through the getters.
 */
package com.fenribex.common.view.toolbar.adapter;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.fenribex.R;
import com.fenribex.common.view.sections.TopAppSection;
import com.fenribex.util.UIUtils;

public class DefaultToolbarAdapter implements ToolbarAdapter {

    /**
     * Used for resources and strings; subclasses read it through getContext.
     */
    private Context context;
    private TopAppSection section;

    public DefaultToolbarAdapter(Context context, TopAppSection section) {
        this.context = context;
        this.section = section;
    }

    @Override
    public Drawable getBackground() {
        // A new drawable on each call, filled with the section's primary color.
        return new ColorDrawable(section.getPrimaryColor());
    }

    @Override
    public ColorFilter getColorFilter() {
        return null;
    }

    @Override
    public int getContentInsetX() {
        // 72dp converted to pixels for the current screen density.
        return (int) UIUtils.convertDpToPixel(72.0F, getContext().getResources());
    }

    @Override
    public int getContentInsetY() {
        return 0;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public View getCustomView(ViewGroup parentView) {
        return null;
    }

    @Override
    public int getPadding() {
        return 0;
    }

    public TopAppSection getSection() {
        return section;
    }

    @Override
    public String getTitle() {
        // Null here; most subclasses supply a localized title.
        return null;
    }

    @Override
    public int getToolbarHeight() {
        // getDimension returns a float in pixels, which is truncated to int here.
        return (int) getContext().getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
    }

    @Override
    public Drawable getUpIndicator() {
        return null;
    }

    @Override
    public boolean isUpIndicatorEnabled() {
        return false;
    }

    @Override
    public void resize(Toolbar toolbar) {
        // Sets the height at once, whereas the history and tabs adapters animate it.
        UIUtils.setHeight(toolbar, getToolbarHeight());
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);

        // The transparent icon call is guarded to API level 14 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            actionBar.setIcon(android.R.color.transparent);
        }
    }

}
