/*
 * Tracks the page a WebView is loading and records it in browsing history. pageStarted notes the
 * URL being loaded and clears the current one. updateVisitedHistory then makes that URL current
 * and saves it to history with any cached title and icon. Titles and icons arrive on their own,
 * are cached per URL in 30-entry LRU caches, and are pushed to the history and favorites managers
 * as they arrive.
 */
package com.fenribex.web;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.fenribex.favorites.FavoriteSitesManager;
import com.fenribex.history.BrowsingHistoryManager;
import com.fenribex.util.Logger;

public class CurrentUrlHandler {

    private LruCache favIconCache = new LruCache(30);
    private String startedUrl;
    private LruCache titleCache = new LruCache(30);
    private String url;

    private void saveFavIcon(String url) {
        BrowsingHistoryManager.INSTANCE.setFavIcon(url, getFavIcon(url));
        FavoriteSitesManager.instance.setFavIcon(url, getFavIcon(url));
    }

    private void saveTitle(String url) {
        BrowsingHistoryManager.INSTANCE.setTitle(url, getTitle(url));
        FavoriteSitesManager.instance.setTitle(url, getTitle(url));
    }

    /**
     * The title and icon come from the caches, so a visit saved before they arrive is tracked with
     * whatever the caches hold for that URL.
     */
    private void saveToHistory() {
        if (url != null) {
            BrowsingHistoryManager.INSTANCE.trackVisited(url, getTitle(url), null, getFavIcon(url));
        }
    }

    public Bitmap getFavIcon(String url) {
        return (Bitmap) favIconCache.get(url);
    }

    public String getTitle(String url) {
        return (String) titleCache.get(url);
    }

    public String getUrl() {
        return url;
    }

    public void iconReceived(String url, Bitmap icon) {
        if (url != null) {
            favIconCache.put(url, icon);
        }
        saveFavIcon(url);
    }

    public void pageFinished(String url) {
        if (this.url != null && this.url.equals(url)) {
            Logger.i("CurrentUrlHandler", "Finished: " + url);
        }
    }

    public void pageStarted(String url) {
        this.url = null;
        this.startedUrl = url;
        Logger.i("CurrentUrlHandler", "Started: " + url);
    }

    public void titleReceived(String url, String title) {
        if (url != null) {
            titleCache.put(url, title);
        }
        saveTitle(url);
    }

    /**
     * Only the URL given to the last pageStarted becomes current. After pageStarted("a"), a call
     * with "b" leaves the current URL null and saves nothing.
     */
    public void updateVisitedHistory(String url) {
        if (url.equals(startedUrl)) {
            this.url = url;
            Logger.i("CurrentUrlHandler", "Current url: " + url + ", saving to history");
            saveToHistory();
        }
    }

}
