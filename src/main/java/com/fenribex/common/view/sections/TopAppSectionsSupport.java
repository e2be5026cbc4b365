/*
 * Declares what the host offers, in three groups: browser tab handling by index or URL, getters
 * for sections that already exist, and show methods that switch the screen to a section. The show
 * methods for specific sections return that section's own interface, so a caller can go on to use
 * it, e.g. showFileListSection followed by openFolder.
 */
package com.fenribex.common.view.sections;

import com.fenribex.common.view.sections.base.BaseSection;
import com.fenribex.common.view.sections.browser.BrowserTab;
import com.fenribex.common.view.sections.browser.BrowserTabsSection;
import com.fenribex.common.view.sections.browser.HistorySection;
import com.fenribex.common.view.sections.explorer.DownloadsExplorerSection;
import com.fenribex.common.view.sections.favorites.FavoritesListSection;
import com.fenribex.common.view.sections.filelist.FileListSection;
import com.fenribex.common.view.sections.fileselect.DirectoryChooserSection;
import com.fenribex.common.view.sections.torrents.TorrentFilesSection;
import com.fenribex.download.TorrentDownloadItem;

/**
 * What the host activity offers to sections, adapters and dialogs: browser tabs and switching
 * between the top-level sections.
 */
public interface TopAppSectionsSupport {

    public void addNewBrowserTab(String url, boolean scrollToNew);

    public boolean canAddNewBrowserTab();

    public void clearCache();

    public int closeBrowserTab(int tabIndex);

    public int closeBrowserTabs();

    public BrowserTab getBrowserTab(int tabIndex);

    public int getBrowserTabsCount();

    public DownloadsExplorerSection getDownloadsExplorerSection();

    public FavoritesListSection getFavoritesListSection();

    public FileListSection getFileListSection();

    public HistorySection getHistorySection();

    /**
     * Returns only BaseSection, as do the settings and torrents variants, so callers get no
     * section-specific operations from these three.
     */
    public BaseSection showActiveDownloadsSection();

    public void showBrowserTab();

    public void showBrowserTab(int tabIndex);

    public void showBrowserTab(String url);

    public BrowserTabsSection showBrowserTabsSection();

    public DirectoryChooserSection showDirectoryChooserSection();

    public DownloadsExplorerSection showDownloadsExplorerSection();

    public FileListSection showFileListSection();

    public BaseSection showSettingsSection();

    public TorrentFilesSection showTorrentFilesSection(TorrentDownloadItem torrentDownloadItem);

    public BaseSection showTorrentsSection();

}
