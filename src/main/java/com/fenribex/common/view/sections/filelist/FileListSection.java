package com.fenribex.common.view.sections.filelist;

import com.fenribex.common.view.sections.base.BaseSection;

import java.io.File;

/**
 * File browser over the device storage.
 */
public interface FileListSection extends BaseSection {

    public void openFolder(File folder);

    public void reset();

}
