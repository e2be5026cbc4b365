package com.fenribex.web;

import android.graphics.Bitmap;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * Receives the events of one browser WebView, forwarded by WebClient's view client, chrome client
 * and download listener.
 */
public interface BrowserController {

    public void download(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);

    public void iconReceived(Bitmap icon);

    /**
     * uploadMsg must be answered once with the chosen file's Uri, or with null when none was chosen.
     */
    public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture);

    public void pageLoaded(String url);

    public void pageStarted(String url);

    public void receivedError(int errorCode, String description, String failingUrl);

    public void receivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm);

    public void receivedSslError(String url);

    /**
     * A non-null response replaces the resource; null lets the WebView load it.
     */
    public WebResourceResponse shouldInterceptRequest(String url);

    public void titleReceived(String title);

    public void updateProgress(int progress);

    public void updateVisitedHistory(String url, boolean isReload);

    public void urlLoading(String url);

}
