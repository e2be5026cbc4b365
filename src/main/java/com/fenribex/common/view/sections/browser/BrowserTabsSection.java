package com.fenribex.common.view.sections.browser;

import com.fenribex.common.view.sections.base.BaseSection;

/**
 * The list of open browser tabs, which marks the current one.
 */
public interface BrowserTabsSection extends BaseSection {

    public int getCurrentTabNumber();

    public void setCurrentTabNumber(int tabNumber);

}
