package com.fenribex.common.view.sections.favorites;

import com.fenribex.common.view.sections.base.BaseSection;

/**
 * Favorite sites list, reloaded after a site is removed.
 */
public interface FavoritesListSection extends BaseSection {

    public void refresh();

}
