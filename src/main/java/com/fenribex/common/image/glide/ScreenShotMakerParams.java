/*
 * Holds a browser tab by weak reference, so params waiting in Glide do not stop the tab from being
 * collected.
 */
package com.fenribex.common.image.glide;

import com.fenribex.common.view.sections.browser.BrowserTab;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Params for generation of browser tab screenshots
 * <p/>
 */
public class ScreenShotMakerParams {
    private WeakReference tabReference;

    public ScreenShotMakerParams(BrowserTab tab) {
        tabReference = new WeakReference(tab);
    }

    public BrowserTab getBrowserTab() {
        return (tabReference != null ? (BrowserTab) tabReference.get() : null);
    }

    public String getId() {
        BrowserTab tab = getBrowserTab();

        if (tab == null) {
            return "NULL";
        }

        // The id is the tab number as eight hex digits, a dash, then the URL; tab 26 gives
        // "0000001a-" followed by the URL.
        return String.format(Locale.ROOT, "%08x-%s", tab.getTabNumber(), tab.getUrl());
    }
}
