/*
 * Default toolbar settings for the file list section; only the localized title differs from the
 * base.
 */
package com.fenribex.common.view.toolbar.adapter;

import android.content.Context;

import com.fenribex.R;
import com.fenribex.common.view.sections.TopAppSection;

public class FileListToolbarAdapter extends DefaultToolbarAdapter {

    public FileListToolbarAdapter(Context context, TopAppSection section) {
        super(context, section);
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.title_section_files_list);
    }

}
