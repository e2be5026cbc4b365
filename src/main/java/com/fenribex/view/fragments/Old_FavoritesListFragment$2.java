package com.fenribex.view.fragments;

import com.fenribex.favorites.FavoriteSitesListener;

/**
 * Favorites listener of Old_FavoritesListFragment, registered under that class's name. A newly
 * added site reloads the list.
 */
class Old_FavoritesListFragment$2 implements FavoriteSitesListener {

    private final Old_FavoritesListFragment fragment;

    Old_FavoritesListFragment$2(Old_FavoritesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public String getId() {
        return Old_FavoritesListFragment.class.getName();
    }

    @Override
    public void onFavoriteSiteAdded() {
        fragment.refresh();
    }
}
