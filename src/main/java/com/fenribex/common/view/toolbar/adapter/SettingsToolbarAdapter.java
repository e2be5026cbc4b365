/*
 * Default toolbar settings for the settings section, differing only in the localized title.
 */
package com.fenribex.common.view.toolbar.adapter;

import android.content.Context;

import com.fenribex.R;
import com.fenribex.common.view.sections.TopAppSection;

public class SettingsToolbarAdapter extends DefaultToolbarAdapter {

    public SettingsToolbarAdapter(Context context, TopAppSection section) {
        super(context, section);
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.title_section_settings);
    }

}
