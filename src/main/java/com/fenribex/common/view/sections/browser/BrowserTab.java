package com.fenribex.common.view.sections.browser;

import android.graphics.Bitmap;

import com.fenribex.common.view.sections.base.BaseSection;

/**
 * One browser tab. BrowserTabManager keeps its number and opens URLs in it; the tab list and the
 * browser toolbar read its page state and drive navigation.
 */
public interface BrowserTab extends BaseSection {

    public void open(String url);

    public int getTabNumber();

    public void setTabNumber(int tabNumber);

    public void clearCache();

    public String getUrl();

    public String getCustomTitle();

    public Bitmap getCustomIcon();

    public Bitmap getScreenShot(int width, int height);

    public String getScreenShotTimestamp();

    public boolean canGoBackward();

    public boolean goBackward();

    public boolean canGoForward();

    public boolean goForward();

    public boolean canReload();

    public void reload();

    public boolean canStop();

    public void stop();

    public boolean canAddToFavorites();

    public void addToFavorites();

}
