/*
 * Configures a WebView for browsing and creates one WebClient per view, which the view client,
 * chrome client and download listener all share. Each callback forwards its WebView event to the
 * BrowserController, mostly unchanged. The one piece of shared state is the magnet flag:
 * shouldOverrideUrlLoading sets it when a magnet link is handed to the downloader, and the next
 * onPageFinished clears it.
 */
package com.fenribex.web;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenribex.MainActivity;
import com.fenribex.util.Logger;
import com.fenribex.util.SupportMethods;
import com.fenribex.util.WebUtils;

/**
 * Sets up a browser WebView and routes its events to one BrowserController: page events through
 * MyWebViewClient, progress, title, icon and file choosers through
 * MyWebChromeClient, and downloads through a DownloadListener.
 */
public class WebClient {

    /**
     * The controller that every listener installed by initializeWebView reaches through this
     * object; it is package-visible so the nested clients can read it.
     */
    BrowserController browserController;
    /**
     * Raised when a magnet link was handed to the downloader instead of being loaded, so the next
     * finished page is reported without its URL.
     */
    boolean magnetLinkDownloaded;

    /**
     * Only initializeWebView creates instances, so each WebClient belongs to exactly one set of
     * listeners.
     */
    private WebClient(BrowserController browserController) {
        this.browserController = browserController;
    }

    /**
     * Call before the view loads anything. Settings are applied first, then the three listeners,
     * which all share the same webClient.
     */
    public static void initializeWebView(MainWebView webView, MainActivity activity, BrowserController controller) {
        final WebClient webClient = new WebClient(controller);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Web databases are kept in the app's private files directory.
        settings.setDatabasePath(activity.getFilesDir().getPath());
        // Together with the wide viewport, pages are laid out at the width their viewport tag asks
        // for and start zoomed out to fit the screen.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        webView.setWebViewClient(new MyWebViewClient(webClient));
        webView.setWebChromeClient(new MyWebChromeClient(webClient));
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // All arguments pass through unchanged; magnet links reach the same controller
                // method from shouldOverrideUrlLoading instead.
                webClient.browserController.download(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
    }

    public static class MyWebViewClient extends WebViewClient {

        private WebClient webClient;

        /**
         * The request-based overload used from API 21. It reduces the request to its URL string,
         * so both overloads ask the controller the same way.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            WebResourceResponse response = webClient.browserController.shouldInterceptRequest(request.getUrl().toString());
            if (response != null) {
                return response;
            }
            // A null answer from the controller falls back to the default handling, which lets the
            // WebView fetch the resource itself.
            return super.shouldInterceptRequest(view, request);
        }

        public MyWebViewClient(WebClient webClient) {
            this.webClient = webClient;
        }


        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            webClient.browserController.updateVisitedHistory(url, isReload);
            Logger.i("mg", "doUpdateVisitedHistory('" + url + "', " + isReload + ")");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.i("mg", "pageFinished('" + url + "')");
            // The flag is cleared before reporting, so exactly one finished page loses its URL.
            // For example, a tapped magnet link sets the flag, and the following onPageFinished
            // calls pageLoaded(null) and resets it.
            if (webClient.magnetLinkDownloaded) {
                webClient.magnetLinkDownloaded = false;
                webClient.browserController.pageLoaded(null);
                return;
            }
            webClient.browserController.pageLoaded(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.i("mg", "pageStarted('" + url + "')");
            webClient.browserController.pageStarted(url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            webClient.browserController.receivedError(errorCode, description, failingUrl);
        }

        /**
         * super is not called because its default cancels the request. The handler goes to the
         * controller, which must proceed or cancel it.
         */
        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            Logger.i("mg", "onReceivedHttpAuthRequest('" + host + "', '" + realm + "')");
            webClient.browserController.receivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default implementation cancels the load, so the controller only learns which URL
            // failed and cannot choose to continue.
            super.onReceivedSslError(view, handler, error);
            webClient.browserController.receivedSslError(SupportMethods.getSslErrorUrl(view, error));
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse response = webClient.browserController.shouldInterceptRequest(url);
            if (response != null) {
                return response;
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.i("mg", "shouldOverrideUrlLoading('" + url + "')");
            // Every URL is reported, magnet links included, before the check below.
            webClient.browserController.urlLoading(url);
            if (WebUtils.isMagnetLink(url)) {
                webClient.magnetLinkDownloaded = true;
                // Magnet links have no user agent, disposition, MIME type or length, so nulls and
                // 0 are passed. Returning true keeps the WebView from trying to load the link.
                webClient.browserController.download(url, null, null, null, 0L);
                return true;
            }
            // For other URLs the default returns false, so the WebView loads the URL itself.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Forwards loading progress, page title, favicon and file chooser requests to
     * webClient.browserController.
     */
    public static class MyWebChromeClient extends WebChromeClient {

        private WebClient webClient;

        public MyWebChromeClient(WebClient webClient) {
            this.webClient = webClient;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // newProgress runs from 0 to 100.
            webClient.browserController.updateProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            webClient.browserController.titleReceived(title);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            webClient.browserController.iconReceived(icon);
        }

        /**
         * Called by the WebView before API 21.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            webClient.browserController.openFileChooser(uploadMsg, acceptType, capture);
        }

        /**
         * From API 21 the WebView expects an array of Uris; the controller answers with a single Uri,
         * which is wrapped here (null stays null).
         */
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            ValueCallback<Uri> uploadMsg = new ValueCallback<Uri>() {
                @Override
                public void onReceiveValue(Uri uri) {
                    filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
                }
            };
            String acceptType = TextUtils.join(",", fileChooserParams.getAcceptTypes());
            // Capture is reduced to "*" when enabled and an empty string otherwise.
            String capture = fileChooserParams.isCaptureEnabled() ? "*" : "";
            webClient.browserController.openFileChooser(uploadMsg, acceptType, capture);
            // Returning true tells the WebView a chooser is being shown and filePathCallback will
            // be answered.
            return true;
        }

    }
}
