package com.fenribex.common.view.sections.explorer;

import com.fenribex.common.view.sections.base.BaseSection;

/**
 * Downloads explorer, reloaded after its content changes.
 */
public interface DownloadsExplorerSection extends BaseSection {

    public void refresh();

}
