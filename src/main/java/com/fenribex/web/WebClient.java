package com.fenribex.web;

import android.webkit.DownloadListener;
import android.webkit.WebSettings;

import com.fenribex.MainActivity;

/**
 * Sets up a browser WebView and routes its events to one BrowserController: page events through
 * WebClient$MyWebViewClient, progress, title, icon and file choosers through
 * WebClient$MyWebChromeClient, and downloads through a DownloadListener.
 */
public class WebClient {

    BrowserController browserController;
    /**
     * Raised when a magnet link was handed to the downloader instead of being loaded, so the next
     * finished page is reported without its URL.
     */
    boolean magnetLinkDownloaded;

    private WebClient(BrowserController browserController) {
        this.browserController = browserController;
    }

    public static void initializeWebView(MainWebView webView, MainActivity activity, BrowserController controller) {
        final WebClient webClient = new WebClient(controller);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(activity.getFilesDir().getPath());
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        webView.setWebViewClient(new WebClient$MyWebViewClient(webClient));
        webView.setWebChromeClient(new WebClient$MyWebChromeClient(webClient));
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                webClient.browserController.download(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
    }

}
