package com.fenribex.download.core;

import com.fenribex.dao.FavoriteSiteEntity;

/**
 * A stored favorite site, as returned by DbHelper.
 */
public class FavoriteSite extends FavoriteSiteEntity {
}
