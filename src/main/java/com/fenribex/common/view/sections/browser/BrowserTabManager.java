/*
 * Keeps a fixed-size array of browser tabs indexed by tab number, creates tab objects on demand
 * through the subclass's getBrowserTab, and tracks which tab is current. The array length is
 * chosen once from total device memory and cached in preferences. Closing a tab shifts later tabs
 * left, and addNewTab(int) shifts them right. Both renumber the moved tabs so each tab's number
 * matches its slot, and both lock on the array itself. Saved state records only the current number
 * and the open count, and restoreInstanceState turns these back into slots 0 to count-1.
 */
package com.fenribex.common.view.sections.browser;

import android.content.Context;
import android.os.Bundle;

import com.fenribex.util.PreferencesUtils;
import com.fenribex.util.SystemUtils;

public abstract class BrowserTabManager {

    /**
     * One slot per tab number, where a null slot has no tab object yet; the length never changes
     * after construction.
     */
    private final BrowserTab[] tabs;
    /**
     * openTab sets this, and closeTab moves it so it keeps pointing at the same tab when an
     * earlier one closes.
     */
    private int currentTabNumber = 0;
    /**
     * Starts at -1 so getMaxOpenedTabsCount reports 0 before any tab opens; closing tabs never
     * lowers it.
     */
    private int highestTabNumber = -1;

    public BrowserTabManager(Context context) {
        this.tabs = new BrowserTab[getTabsCount(context)];
    }

    private int getTabsCount(Context context) {
        // A stored positive count wins, so the memory check runs only when nothing usable is
        // stored, and its result is saved for later runs.
        int count = PreferencesUtils.getInt(context, "browser_tabs_count", 0);

        if (count <= 0) {
            long totalMemory = SystemUtils.getTotalMemory();

            // An unknown (zero or negative) memory size falls to the smallest count; for example
            // 768 MB is at least 512 MB but under 1 GB and gives 10 tabs.
            if (totalMemory <= 0 || totalMemory < 512 * 1024 * 1024) {
                count = 5;
            } else if (totalMemory < 1024 * 1024 * 1024) { // < 1Gb
                count = 10;
            } else if (totalMemory < 1536 * 1024 * 1024) { // < 1.5Gb
                count = 20;
            } else if (totalMemory < 2048L * 1024 * 1024) { // < 2Gb
                count = 30;
            } else { // if it's a good device, let's set up max 50 tabs
                count = 50;
            }

            PreferencesUtils.putInt(context, "browser_tabs_count", count);
        }

        return count;
    }

    public int addNewTab() {
        // Returns -1 when the open count already equals the slot count; otherwise the candidate
        // slot is the open count, e.g. three open tabs give slot 3.
        if (!canAddNewTab()) return -1;

        synchronized (tabs) {
            int freeTab = getOpenedTabsCount();

            if (tabs[freeTab] == null) {
                return freeTab;
            }

            return -1;
        }
    }

    public int addNewTab(int tabId) {
        if (!isValidTabNumber(tabId)) {
            throw new IllegalArgumentException("Invalid tab number");
        } else if (!canAddNewTab()) {
            throw new IllegalArgumentException("Cannot add a new tab");
        }

        // The new slot comes right after tabId: with 5 slots and tabId 2, pos is 3, tabs[3] moves
        // to tabs[4], slot 3 is cleared and the moved tab is renumbered 4.
        int pos = tabId + 1;

        synchronized (tabs) {
            // No shift is done when pos is the last slot or later.
            if (pos < tabs.length - 1) {
                System.arraycopy(tabs, pos, tabs, pos + 1, tabs.length - pos - 1);
                tabs[pos] = null;

                for (int i = pos + 1; i < tabs.length; i++) {
                    if (tabs[i] != null) {
                        tabs[i].setTabNumber(i);
                    }
                }
            }

            return pos;
        }
    }

    public boolean canAddNewTab() {
        return getOpenedTabsCount() < tabs.length;
    }

    public void clearCache() {
        for (BrowserTab tab : tabs) {
            if (tab != null) {
                tab.clearCache();
            }
        }
    }

    /**
     * Requires at least two open tabs. Later tabs shift left to close the gap, which keeps the
     * packed layout. The current tab number follows its tab, or goes to the one returned when the
     * current tab is closed.
     */
    public int closeTab(int tabId) {
        if (!isValidTabNumber(tabId)) {
            throw new IllegalArgumentException("Invalid tab number");
        } else if (getOpenedTabsCount() <= 1) {
            throw new IllegalArgumentException("Cannot close the single tab");
        }

        synchronized (tabs) {
            // Clearing first leaves the slot empty even when tabId is the last slot and no shift
            // follows.
            tabs[tabId] = null;

            if (tabId < tabs.length - 1) {
                System.arraycopy(tabs, tabId + 1, tabs, tabId, tabs.length - tabId - 1);
                tabs[tabs.length - 1] = null;

                for (int i = tabId; i < tabs.length; i++) {
                    if (tabs[i] != null) {
                        tabs[i].setTabNumber(i);
                    }
                }
            }
            // Example: with current 2, closing tab 1 moves current to 1, which is the same tab
            // after the shift; closing the current tab itself also steps back by one, except at 0.
            if (currentTabNumber >= tabId && currentTabNumber > 0) currentTabNumber--;
        }

        // The tab before the closed one is suggested, or 0 when the first tab closed.
        return tabId == 0 ? tabId : tabId - 1;
    }

    protected abstract BrowserTab getBrowserTab(int tabId);

    public int getCurrentTabNumber() {
        return currentTabNumber;
    }

    public int getMaxOpenedTabsCount() {
        return highestTabNumber + 1;
    }

    public int getOpenedTabsCount() {
        synchronized (tabs) {
            int count = 0;

            for (BrowserTab tab : tabs) {
                if (tab != null) {
                    count++;
                }
            }

            return count;
        }
    }

    public BrowserTab getTab(int tabId) {
        // Out-of-range numbers give null rather than throwing.
        return isValidTabNumber(tabId) ? tabs[tabId] : null;
    }

    public boolean isValidTabNumber(int tabId) {
        return tabId >= 0 && tabId < tabs.length;
    }

    public BrowserTab openCurrentTab(String url) {
        return openTab(currentTabNumber, url);
    }

    public BrowserTab openTab(int tabId, String url) {
        // An out-of-range number falls back to the current tab instead of failing.
        if (!isValidTabNumber(tabId)) {
            tabId = currentTabNumber;
        }

        // Each slot's tab object is created once and then reused for later URLs.
        if (tabs[tabId] == null) {
            tabs[tabId] = getBrowserTab(tabId);
        }

        tabs[tabId].open(url);
        currentTabNumber = tabId;

        if (currentTabNumber > highestTabNumber) {
            highestTabNumber = currentTabNumber;
        }

        return tabs[tabId];
    }

    public void restoreInstanceState(Bundle savedInstanceState) {
        currentTabNumber = savedInstanceState.getInt("currentTabNumber");
        int openedTabsCount = savedInstanceState.getInt("openedTabsCount");

        for (int tabId = 0; tabId < openedTabsCount; tabId++) {
            // Slots are refilled through getBrowserTab without loading any URL, which assumes the
            // saved tabs sat in slots 0 upward.
            tabs[tabId] = getBrowserTab(tabId);
        }
    }

    public void saveInstanceState(Bundle outState) {
        outState.putInt("currentTabNumber", getCurrentTabNumber());
        outState.putInt("openedTabsCount", getOpenedTabsCount());
    }

}
