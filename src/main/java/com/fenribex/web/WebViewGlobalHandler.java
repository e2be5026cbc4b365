/*
 * Owns a WebView made only so that pauseTimers, resumeTimers and destroy can be called on it.
 * pauseTimers and resumeTimers act on the timers of every WebView in the process, not just this
 * one. Each call logs any exception instead of throwing it.
 */
package com.fenribex.web;

import android.webkit.WebView;

import com.fenribex.MainActivity;
import com.fenribex.util.Logger;

public class WebViewGlobalHandler {

    private WebView webView;

    public WebViewGlobalHandler(MainActivity activity) {
        webView = new WebView(activity);
    }

    public void destroy() {
        try {
            webView.destroy();
        } catch (Exception e) {
            Logger.e("mg", e.getMessage(), e);
        }
    }

    public void pause() {
        try {
            webView.pauseTimers();
        } catch (Exception e) {
            Logger.e("mg", e.getMessage(), e);
        }
    }

    public void pauseOrResume(boolean resume) {
        if (resume) {
            resume();
        } else {
            pause();
        }
    }

    public void resume() {
        try {
            webView.resumeTimers();
        } catch (Exception e) {
            Logger.e("mg", e.getMessage(), e);
        }
    }

}
