/*
 * Default toolbar settings for the active downloads section, differing only in its localized
 * title.
 */
package com.fenribex.common.view.toolbar.adapter;

import android.content.Context;

import com.fenribex.R;
import com.fenribex.common.view.sections.TopAppSection;

public class ActiveDownloadsToolbarAdapter extends DefaultToolbarAdapter {

    public ActiveDownloadsToolbarAdapter(Context context, TopAppSection section) {
        super(context, section);
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.title_section_active_downloads);
    }

}
