package com.fenribex.web;

import android.content.Context;

import com.fenribex.mps.UrlValidator;

/**
 * Web filtering mechanism for URL blocking
 */
public class WebFilter {

    /**
     * Single shared instance. enabled is never changed here, so every other URL goes to the
     * validator.
     */
    public final static WebFilter instance = new WebFilter();

    /** Flag to enable blocking */
    private boolean enabled = true;

    private UrlValidator urlValidator = new UrlValidator();

    public void load(Context context) {
    }

    public void logStats() {
        urlValidator.logStats();
    }

    /**
     * Checks given URL if it should be blocked (false - means it should not be blocked, not work on it)
     */
    public boolean shouldBlock(String url) {
        // A null URL is never blocked.
        if (url == null) {
            return false;
        }

        // Ignore data and magnet
        if (url.startsWith("data:")) {
            return false;
        }

        if (url.startsWith("magnet:")) {
            return false;
        }

        if (enabled) {
            return urlValidator.shouldBlock(url);
        } else {
            return false;
        }
    }
}
