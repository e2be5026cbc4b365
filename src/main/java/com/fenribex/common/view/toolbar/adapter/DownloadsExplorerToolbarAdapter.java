/*
 * Default toolbar settings for the downloads explorer section, changing only the title to that
 * section's localized string.
 */
package com.fenribex.common.view.toolbar.adapter;

import android.content.Context;

import com.fenribex.R;
import com.fenribex.common.view.sections.TopAppSection;

public class DownloadsExplorerToolbarAdapter extends DefaultToolbarAdapter {

    public DownloadsExplorerToolbarAdapter(Context context, TopAppSection section) {
        super(context, section);
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.title_section_downloads_explorer);
    }

}
