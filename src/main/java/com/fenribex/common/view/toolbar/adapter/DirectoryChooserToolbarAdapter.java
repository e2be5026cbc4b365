/*
 * Default toolbar settings for the directory chooser, titled with the same string resource as the
 * file list.
 */
package com.fenribex.common.view.toolbar.adapter;

import android.content.Context;

import com.fenribex.R;
import com.fenribex.common.view.sections.TopAppSection;

public class DirectoryChooserToolbarAdapter extends DefaultToolbarAdapter {

    public DirectoryChooserToolbarAdapter(Context context, TopAppSection section) {
        super(context, section);
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.title_section_files_list);
    }

}
