/*
 * Lets callers reload the history list or remove one entry by row id and list position.
 */
package com.fenribex.common.view.sections.browser;

import com.fenribex.common.view.sections.base.BaseSection;

/**
 * Browsing history list.
 */
public interface HistorySection extends BaseSection {

    public void refresh();

    public void removeHistoryItem(Long id, int adapterPosition);

}
