/*
 * Switches the fragment in a subclass-supplied container between sections numbered 1 to 11, each
 * tied to a fragment class, and hands browser tabs to a BrowserTabManager. Non-browser sections go
 * through showFragment, which records the number, takes a cached or existing fragment by its
 * class-name tag or builds one reflectively, then adds or replaces it. Browser tabs are fragments
 * shown under their own tags, outside the cache. currentSection is what the overloads without a
 * number reopen, and it is saved and restored along with the tab manager's state.
 */
package com.fenribex.common.view.sections;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fenribex.analytics.AnalyticsManager;
import com.fenribex.common.view.sections.base.FragmentSection;
import com.fenribex.common.view.sections.browser.BrowserTab;
import com.fenribex.common.view.sections.browser.BrowserTabManager;
import com.fenribex.common.view.sections.browser.BrowserTabsSection;
import com.fenribex.common.view.sections.browser.FragmentBrowserTabManager;
import com.fenribex.common.view.sections.browser.HistorySection;
import com.fenribex.common.view.sections.explorer.DownloadsExplorerSection;
import com.fenribex.common.view.sections.favorites.FavoritesListSection;
import com.fenribex.common.view.sections.filelist.FileListSection;
import com.fenribex.common.view.sections.fileselect.DirectoryChooserSection;
import com.fenribex.common.view.sections.torrents.TorrentFilesSection;
import com.fenribex.download.TorrentDownloadItem;
import com.fenribex.util.Logger;
import com.fenribex.view.fragments.ActiveDownloadsFragment;
import com.fenribex.view.fragments.BrowserFragment;
import com.fenribex.view.fragments.DirectoryChooserFragment;
import com.fenribex.view.fragments.DownloadsExplorerFragment;
import com.fenribex.view.fragments.FavoritesFragment;
import com.fenribex.view.fragments.FileListFragment;
import com.fenribex.view.fragments.HistoryFragment;
import com.fenribex.view.fragments.SettingsFragment;
import com.fenribex.view.fragments.TabsFragment;
import com.fenribex.view.fragments.TorrentFilesFragment;
import com.fenribex.view.fragments.TorrentsFragment;

import java.util.HashMap;
import java.util.Map;

public abstract class TopAppSectionManager {
    private FragmentManager fragmentManager;
    /**
     * Number of the section last shown; it is 0 until set, and -1 after showFragment gets a class
     * that has no number.
     */
    private int currentSection;

    private BrowserTabManager browserTabManager;

    // Sections keyed by their fragment tags
    private Map sectionsByTag;

    public TopAppSectionManager(Context context, FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        this.sectionsByTag = new HashMap();

        this.browserTabManager = new FragmentBrowserTabManager(context, fragmentManager);
    }

    /**
     * Pops the back stack down to the entry named tag, where flag 0 keeps that entry. Because &&
     * binds tighter than ||, the add runs when nothing was popped and no fragment holds the tag,
     * or whenever initialize is true. An IllegalStateException, such as one from committing after
     * the activity saved its state, is logged and reported, not thrown.
     */
    private void addFragment(String tag, TopAppSection section, boolean initialize) {
        Fragment fragment = (Fragment) section;
        try {
            boolean hiddenExists = fragmentManager.popBackStackImmediate(tag, 0);
            Fragment existingFragment = fragmentManager.findFragmentByTag(tag);
            if (!hiddenExists && existingFragment == null || initialize) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(getContainerId(), fragment, tag);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();
            }
        } catch (IllegalStateException e) {
            Logger.e("mg", "Cannot replace fragment", e);
            if(fragment.getActivity() != null) {
                new AnalyticsManager(fragment.getActivity()).trackException(e, false);
            }
        }
    }

    /**
     * forceCreate clears the cached entry so the lookup misses. A miss then reuses a fragment the
     * FragmentManager already holds under the tag, unless forceCreate is set, in which case that
     * fragment is removed and a new one is made. New sections need a public no-argument
     * constructor, and args reach a section only through initialize here, so a reused section
     * never sees new args. Reflection failures become RuntimeException.
     */
    private TopAppSection getOrCreateSection(String tag, Class sectionClass, Bundle args, boolean forceCreate) {
        if (forceCreate) {
            sectionsByTag.put(tag, null);
        }
        TopAppSection section = (TopAppSection) sectionsByTag.get(tag);

        if (section == null) {
            Fragment existingFragment = fragmentManager.findFragmentByTag(tag);
            if (existingFragment != null && !forceCreate) {
                section = (TopAppSection) existingFragment;
            } else {
                // Remove old fragment
                if (forceCreate && existingFragment != null) {
                    fragmentManager.beginTransaction()
                            .remove(existingFragment)
                            .commit();
                }

                try {
                    section = (TopAppSection) sectionClass.getConstructor().newInstance();
                    section.initialize(args);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            sectionsByTag.put(tag, section);
        }
        return section;
    }

    /**
     * Numbers outside 1 to 11 give null. getSectionNumber below is the inverse and returns -1 for
     * any other class, so the two must change together when a section is added.
     */
    private Class getSectionClass(int section) {
        Class sectionClass = null;

        switch (section) {
            case 1:
                sectionClass = BrowserFragment.class;
                break;
            case 2:
                sectionClass = FavoritesFragment.class;
                break;
            case 3:
                sectionClass = DownloadsExplorerFragment.class;
                break;
            case 4:
                sectionClass = ActiveDownloadsFragment.class;
                break;
            case 5:
                sectionClass = TorrentsFragment.class;
                break;
            case 6:
                sectionClass = FileListFragment.class;
                break;
            case 7:
                sectionClass = SettingsFragment.class;
                break;
            case 8:
                sectionClass = TorrentFilesFragment.class;
                break;
            case 9:
                sectionClass = TabsFragment.class;
                break;
            case 10:
                sectionClass = DirectoryChooserFragment.class;
                break;
            case 11:
                sectionClass = HistoryFragment.class;
                break;
        }

        return sectionClass;
    }

    private int getSectionNumber(Class sectionClass) {
        if (sectionClass == BrowserFragment.class) {
            return 1;
        } else if (sectionClass == FavoritesFragment.class) {
            return 2;
        } else if (sectionClass == DownloadsExplorerFragment.class) {
            return 3;
        } else if (sectionClass == ActiveDownloadsFragment.class) {
            return 4;
        } else if (sectionClass == TorrentsFragment.class) {
            return 5;
        } else if (sectionClass == FileListFragment.class) {
            return 6;
        } else if (sectionClass == SettingsFragment.class) {
            return 7;
        } else if (sectionClass == DirectoryChooserFragment.class) {
            return 10;
        } else if (sectionClass == TorrentFilesFragment.class) {
            return 8;
        } else if (sectionClass == TabsFragment.class) {
            return 9;
        } else if (sectionClass == HistoryFragment.class) {
            return 11;
        }

        return -1;
    }

    /**
     * Tags are fully qualified class names; BrowserFragment and any class or interface it extends
     * or implements all map to BrowserFragment's name.
     */
    public static String getTag(Class sectionClass) {
        Class clazz = sectionClass.isAssignableFrom(BrowserFragment.class) ? BrowserFragment.class : sectionClass;
        return clazz.getName();
    }

    /**
     * Adds a tab, passing false as the second argument, when the tab limit allows; otherwise loads
     * the URL in the current tab.
     */
    public static void openUrlInNewOrCurrentTab(TopAppSectionsSupport sectionsSupport, String url) {
        if (sectionsSupport.canAddNewBrowserTab()) {
            sectionsSupport.addNewBrowserTab(url, false);
        } else {
            sectionsSupport.showBrowserTab(url);
        }
    }

    protected abstract int getContainerId();


    /**
     * These getters read only the cache, so each returns null until its section has been shown
     * through showFragment.
     */
    public DownloadsExplorerSection getDownloadsExplorerSection() {
        return (DownloadsExplorerSection) sectionsByTag.get(getTag(DownloadsExplorerFragment.class));
    }

    public FavoritesListSection getFavoriteListSection() {
        return (FavoritesListSection) sectionsByTag.get(getTag(FavoritesFragment.class));
    }

    public FileListSection getFileListSection() {
        return (FileListSection) sectionsByTag.get(getTag(FileListFragment.class));
    }

    public HistorySection getHistorySection() {
        return (HistorySection) sectionsByTag.get(getTag(HistoryFragment.class));
    }

    /**
     * Section 1 opens the current browser tab without a URL, or the tab list when that tab is in
     * edit mode. The other numbers go through showFragment with an empty Bundle as a replace, not
     * an add. Any other number returns null, and opening 9 this way passes no current tab number.
     */
    public TopAppSection openSection(int section, boolean forceCreate) {
        TopAppSection opened = null;
        Bundle args = new Bundle();
        switch (section) {
            case 1:
                BrowserTab tab = browserTabManager.openCurrentTab(null);
                opened = (tab.isEditMode()) ? showBrowserTabsSection() : showBrowserTab(tab);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 10:
            case 8:
            case 9:
            case 11:
                opened = showFragment(getSectionClass(section), args, false, forceCreate);
                break;
        }
        return opened;
    }

    public void openSection() {
        openSection(currentSection, false);
    }

    public void openSection(boolean forceCreate) {
        openSection(currentSection, forceCreate);
    }

    /**
     * Each tab is switched to normal mode and replaced in under its own custom tag with the
     * forcing flag false, so tabs never enter sectionsByTag.
     */
    private TopAppSection showBrowserTab(BrowserTab tab) {
        currentSection = getSectionNumber(BrowserFragment.class);
        BrowserFragment newSection = (BrowserFragment) tab;
        newSection.setNormalMode();
        replaceFragment(newSection.getCustomTag(), newSection, false);
        return newSection;
    }

    /**
     * Same pop-and-check as addFragment, but it replaces. allowStateLoss set to true forces the
     * replace even when the tag was found; showFragment passes forceCreate here, so a freshly
     * built section is always committed.
     */
    private void replaceFragment(String tag, TopAppSection section, boolean allowStateLoss) {
        Fragment fragment = (Fragment) section;
        try {
            boolean hiddenExists = fragmentManager.popBackStackImmediate(tag, 0);
            Fragment existingFragment = fragmentManager.findFragmentByTag(tag);
            if (!hiddenExists && existingFragment == null || allowStateLoss) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(getContainerId(), fragment, tag);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();
            }
        } catch (IllegalStateException e) {
            Logger.e("mg", "Cannot replace fragment", e);
            if (fragment.getActivity() != null) {
                new AnalyticsManager(fragment.getActivity()).trackException(e, false);
            }
        }
    }

    /**
     * Falls back to the browser section when no number was saved; the bundle must not be null.
     */
    public void restoreInstanceState(Bundle savedInstanceState) {
        currentSection = savedInstanceState.getInt("currentSection", 1);
        browserTabManager.restoreInstanceState(savedInstanceState);
    }

    public void saveInstanceState(Bundle outState) {
        outState.putInt("currentSection", currentSection);
        browserTabManager.saveInstanceState(outState);
    }

    public void setCurrentSection(int section) {
        this.currentSection = section;
    }


    /**
     * Does nothing at the tab limit; otherwise opens the number that addNewTab(position) returns
     * with url and shows it.
     */
    public void addNewBrowserTab(String url, int position) {
        if (!canAddNewBrowserTab())
            return;

        int newTabNumber = browserTabManager.addNewTab(position);
        showBrowserTab(browserTabManager.openTab(newTabNumber, url));
    }

    /**
     * scrollToNew places the tab using the current tab number and always shows it; otherwise the
     * tab manager picks the place, and a negative result means nothing is shown.
     */
    public void addNewBrowserTab(String url, boolean scrollToNew) {
        if (!canAddNewBrowserTab()) {
            return;
        }

        if (scrollToNew) {
            int newTabNumber = browserTabManager.addNewTab(browserTabManager.getCurrentTabNumber());
            showBrowserTab(browserTabManager.openTab(newTabNumber, url));
        } else {
            int newTabNumber = browserTabManager.addNewTab();
            if (newTabNumber >= 0) {
                showBrowserTab(browserTabManager.openTab(newTabNumber, url));
            }
        }
    }

    public boolean canAddNewBrowserTab() {
        return browserTabManager.canAddNewTab();
    }

    /**
     * Requires at least two tabs, so this check never allows closing the last one.
     */
    public boolean canCloseBrowserTab() {
        return getBrowserTabsCount() > 1;
    }

    public void clearCache() {
        browserTabManager.clearCache();
    }

    public int closeBrowserTab(int tabNumber) {
        return browserTabManager.closeTab(tabNumber);
    }

    /**
     * Closes tabs from the highest number down to 1, leaving tab 0, then shows the number returned
     * by the last close with the start-page string as URL. With three tabs it calls closeTab(2),
     * then closeTab(1), and shows that result; with one tab the loop is skipped and tab 0 is
     * shown.
     */
    public int closeBrowserTabs() {
        int tabNumber = 0;
        for (int i = browserTabManager.getOpenedTabsCount() - 1; i > 0; i--) {
            tabNumber = browserTabManager.closeTab(i);
        }
        showBrowserTab(browserTabManager.openTab(tabNumber, "BrowserFragment.START_PAGE"));
        return tabNumber;
    }

    public int getBrowserMaxOpenedTabsCount() {
        return browserTabManager.getMaxOpenedTabsCount();
    }

    /**
     * Returns null for numbers the tab manager rejects.
     */
    public BrowserTab getBrowserTab(int tabNumber) {
        return (browserTabManager.isValidTabNumber(tabNumber)) ? browserTabManager.getTab(tabNumber) : null;
    }

    public int getBrowserTabsCount() {
        return browserTabManager.getOpenedTabsCount();
    }

    public FragmentSection showActiveDownloadsSection() {
        return (FragmentSection) openSection(4, false);
    }

    public void showBrowserTab() {
        showBrowserTab(browserTabManager.openCurrentTab(null));
    }

    public void showBrowserTab(int tabNumber, String url) {
        showBrowserTab(browserTabManager.openTab(tabNumber, url));
    }

    public void showBrowserTab(String url) {
        showBrowserTab(browserTabManager.openCurrentTab(url));
    }

    /**
     * The tab number goes into both args and the setter because args reach only a newly built
     * section; a cached tab list would otherwise keep an old number.
     */
    public BrowserTabsSection showBrowserTabsSection() {
        BrowserTabsSection section;

        int currentTabNumber = browserTabManager.getCurrentTabNumber();
        Bundle args = new Bundle();
        args.putInt("TabsFragment.ARG_CURRENT_TAB_NUMBER", currentTabNumber);

        section = (BrowserTabsSection) showFragment(TabsFragment.class, args, false, false);

        section.setCurrentTabNumber(currentTabNumber);

        return section;
    }

    public DirectoryChooserSection showDirectoryChooserSection() {
        return (DirectoryChooserSection) openSection(10, false);
    }

    public HistorySection showDownloadExplorerSection() {
        return (HistorySection) openSection(3, false);
    }

    public DownloadsExplorerSection showDownloadsExplorerSection() {
        return (DownloadsExplorerSection) openSection(3, false);
    }

    public FavoritesListSection showFavoritesListSection() {
        return (FavoritesListSection) openSection(2, false);
    }

    public FileListSection showFileListSection() {
        return (FileListSection) openSection(6, false);
    }


    /**
     * Records currentSection before the lookup. addToBackStack picks addFragment, which adds the
     * section to the container without removing what is there, over replaceFragment; forceCreate
     * is passed on so a newly made section is always committed.
     */
    public TopAppSection showFragment(Class sectionClass, Bundle args, boolean addToBackStack, boolean forceCreate) {
        currentSection = getSectionNumber(sectionClass);

        String tag = getTag(sectionClass);
        TopAppSection section = getOrCreateSection(tag, sectionClass, args, forceCreate);

        if (addToBackStack) {
            addFragment(tag, section, forceCreate);
        } else {
            replaceFragment(tag, section, forceCreate);
        }

        return section;
    }

    public HistorySection showHistorySection() {
        return (HistorySection) openSection(11, false);
    }

    public FragmentSection showSettingsSection() {
        return (FragmentSection) openSection(7, false);
    }

    /**
     * A null item returns null and leaves the current section as it is. The id is also set through
     * the setter because a reused section does not see args.
     */
    public TorrentFilesSection showTorrentFilesSection(TorrentDownloadItem torrentDownloadItem) {
        if (torrentDownloadItem == null) {
            return null;
        }

        final Bundle args = new Bundle();
        args.putLong("TorrentFilesFragment.ARG_TORRENT_DOWNLOAD_ID", torrentDownloadItem.getItemId());
        TorrentFilesSection section = (TorrentFilesSection) showFragment(TorrentFilesFragment.class, args, false, false);
        section.setTorrentDownloadItemId(torrentDownloadItem.getItemId());
        return section;
    }

    public FragmentSection showTorrentsSection() {
        return (FragmentSection) openSection(5, false);
    }
}
