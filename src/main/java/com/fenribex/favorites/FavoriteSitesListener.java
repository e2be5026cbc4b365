package com.fenribex.favorites;

/**
 * Listener of FavoriteSitesManager. Listeners are registered and removed by their id.
 */
public interface FavoriteSitesListener {

	String getId();

	/** A new favorite site was saved. */
	void onFavoriteSiteAdded();

}
