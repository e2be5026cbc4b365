/*
 * Default toolbar settings for the torrents section, with its own localized title.
 */
package com.fenribex.common.view.toolbar.adapter;

import android.content.Context;

import com.fenribex.R;
import com.fenribex.common.view.sections.TopAppSection;

public class TorrentsToolbarAdapter extends DefaultToolbarAdapter {

    public TorrentsToolbarAdapter(Context context, TopAppSection section) {
        super(context, section);
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.title_section_torrents);
    }

}
