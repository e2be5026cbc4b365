/*
 * Toolbar settings for the history section: a localized title, an enabled up indicator and an
 * animated height change. The adapter also acts as a click listener, and a click returns to the
 * browser tab through the activity.
 */
package com.fenribex.common.view.toolbar.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.fenribex.R;
import com.fenribex.common.view.sections.TopAppSection;
import com.fenribex.common.view.sections.TopAppSectionsSupport;
import com.fenribex.util.UIUtils;

public class HistoryToolbarAdapter extends DefaultToolbarAdapter implements View.OnClickListener {

    public HistoryToolbarAdapter(Context context, TopAppSection section) {
        super(context, section);
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.title_section_history);
    }

    @Override
    public boolean isUpIndicatorEnabled() {
        // Turns on the up indicator, which the default leaves off.
        return true;
    }

    /**
     * The context must implement TopAppSectionsSupport, or the cast fails.
     */
    @Override
    public void onClick(View view) {
        ((TopAppSectionsSupport) getContext()).showBrowserTab();
    }

    @Override
    public void resize(Toolbar toolbar) {
        // Animates from the bar's current height to the default target height with a duration
        // argument of 250, rather than jumping.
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
