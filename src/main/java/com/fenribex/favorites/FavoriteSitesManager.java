/*
 * Singleton managing favorite sites stored through DbHelper, with their icons saved as JPEG files
 * on disk. It tells registered listeners when a site is added. Adding checks the URL first, saves
 * the row, then writes the icon file named after the new row's id and records its path. Deleting
 * removes the row and then its icon file. Listeners are held under a lock and keyed by id, and
 * callbacks run on a copy outside the lock.
 */
package com.fenribex.favorites;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.fenribex.dao.FavoriteSiteEntity;
import com.fenribex.db.DbHelper;
import com.fenribex.download.core.FavoriteSite;
import com.fenribex.util.FileUtils;
import com.fenribex.util.IOUtils;
import com.fenribex.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FavoriteSitesManager {
	public static final FavoriteSitesManager instance = new FavoriteSitesManager();
	
	/**
	 * Holds FavoriteSitesListener objects; every access synchronizes on the list itself.
	 */
	private final List listeners = new ArrayList();
	
	/**
	 * Copies the list under the lock and calls listeners outside it, so a callback can add or
	 * remove listeners without a concurrent modification or holding the lock.
	 */
	private void notifyAdded() {
		FavoriteSitesListener[] listenersCopy;
		synchronized (listeners) {
			listenersCopy = new FavoriteSitesListener[listeners.size()];
			listeners.toArray(listenersCopy);
		}
		for (FavoriteSitesListener listener : listenersCopy) {
			listener.onFavoriteSiteAdded();
		}
	}
	
	/**
	 * The favIcon field holds an absolute file path; a null or empty value means there is no icon
	 * to remove.
	 */
	private void removeFavIcon(FavoriteSiteEntity site) {
		if (!TextUtils.isEmpty(site.getFavIcon())) {
			File file = new File(site.getFavIcon());
			if (file.exists())
				file.delete();
		}
	}
	
	/**
	 * The file name uses the site id, so this must run after the row is saved. A null icon leaves
	 * the current icon, and a failed file creation or save leaves the stored path unchanged.
	 */
	private void setFavIcon(FavoriteSiteEntity site, Bitmap icon) {
		if (icon == null)
			return;

		File file = FileUtils.getOrCreateThumbnailFile("thumb" + site.getId(), "favIcon", "jpg");
		if (file != null) {
			if (IOUtils.saveBitmapAsJPEG(file, icon)) {
				Logger.i("mg", "Saved favIcon to " + file.getAbsolutePath());
				site.setFavIcon(file.getAbsolutePath());
				DbHelper.getInstance().updateFavoriteSite(site);
			}
		}
	}
	
	/**
	 * Returns false without changes when the URL is already a favorite; otherwise saves, attaches
	 * the icon and notifies listeners.
	 */
	public boolean addFavoriteSite(String url, String title, String description, Bitmap favIcon) {
		if (isFavoriteSite(url))
			return false;
		
		// The row is saved with no icon path because the icon file name needs the id this call
		// assigns.
		FavoriteSite site = DbHelper.getInstance().saveNewFavoriteSite(
				url, title, description, null);
		Logger.i("mg", "Saved new favorite site: " + url);
		
		setFavIcon(site, favIcon);

		notifyAdded();
		return true;
	}
	
	/**
	 * A listener whose id is already registered is ignored, so the first registration with that id
	 * stays in place.
	 */
	public void addFavoriteSitesListener(FavoriteSitesListener listener) {
		synchronized (listeners) {
			for (FavoriteSitesListener l : ((List<FavoriteSitesListener>) listeners)) {
				if (l.getId().equals(listener.getId()))
					return;
			}
			listeners.add(listener);
		}
	}

	/**
	 * A null site is ignored, which makes the id and URL overloads no-ops when their lookup finds
	 * nothing.
	 */
	public void delete(FavoriteSiteEntity site) {
		if (site == null)
			return;

		DbHelper.getInstance().deleteFavoriteSite(site);
		Logger.i("mg", "Deleted favorite site: " + site.getId());
		
		removeFavIcon(site);
	}
	
	public void delete(Long id) {
		if (id != null) {
			delete(DbHelper.getInstance().getFavoriteSite(id));
		}
	}
	
	public void delete(String url) {
		if (!TextUtils.isEmpty(url)) {
			delete(DbHelper.getInstance().getFavoriteSiteByUrl(url));
		}
	}

	public List getFavorites() {
		return DbHelper.getInstance().getAllFavoriteSites();
	}
	
	/**
	 * A null or empty URL returns false without querying the database.
	 */
	public boolean isFavoriteSite(String url) {
		return !TextUtils.isEmpty(url)
				&& DbHelper.getInstance().getFavoriteSiteByUrl(url) != null;
	}

	/**
	 * Removes every listener with the given id, not just the first.
	 */
	public void removeFavoriteSitesListener(String id) {
		synchronized (listeners) {
			for (Iterator it = listeners.iterator(); it.hasNext(); ) {
				if (((FavoriteSitesListener) it.next()).getId().equals(id))
					it.remove();
			}
		}
	}

	/**
	 * An unknown URL is ignored.
	 */
	public void setDescription(String url, String description) {
		FavoriteSiteEntity site = DbHelper.getInstance().getFavoriteSiteByUrl(url);
		if (site != null) {
			site.setDescription(description);
			DbHelper.getInstance().updateFavoriteSite(site);
		}
	}
	
	/**
	 * An unknown URL is ignored; a null icon changes nothing before the row is written again.
	 */
	public void setFavIcon(String url, Bitmap favIcon) {
		FavoriteSiteEntity site = DbHelper.getInstance().getFavoriteSiteByUrl(url);
		if (site != null) {
			setFavIcon(site, favIcon);
			DbHelper.getInstance().updateFavoriteSite(site);
		}
	}
	
	public void setTitle(String url, String title) {
		FavoriteSiteEntity site = DbHelper.getInstance().getFavoriteSiteByUrl(url);
		if (site != null) {
			site.setTitle(title);
			DbHelper.getInstance().updateFavoriteSite(site);
		}
	}
}
