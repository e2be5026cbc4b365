package com.fenribex.common.view.sections.fileselect;

import com.fenribex.common.view.sections.base.BaseSection;

import java.io.File;

/**
 * Folder picker used by the settings.
 */
public interface DirectoryChooserSection extends BaseSection {

    public void openFolder(File folder);

}
