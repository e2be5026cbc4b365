package com.fenribex.view.fragments;

/**
 * Which of the two views a browser tab shows. The ordinal is kept in saved state, so the order
 * must not change.
 */
enum BrowserFragment$CurrentView {
    BROWSER,
    HISTORY_THUMBNAILS
}
