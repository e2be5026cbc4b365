package com.fenribex.web;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenribex.util.Logger;
import com.fenribex.util.SupportMethods;
import com.fenribex.util.WebUtils;

/**
 * Forwards WebView events to webClient.browserController and turns magnet links into downloads.
 */
public class WebClient$MyWebViewClient extends WebViewClient {

    private WebClient webClient;

    /**
     * The WebView calls this overload on API 21 and up; the String overload below serves older
     * versions, and both ask the controller the same way.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse response = webClient.browserController.shouldInterceptRequest(request.getUrl().toString());
        // A null response from the controller lets the WebView load the resource normally.
        if (response != null) {
            return response;
        }
        return super.shouldInterceptRequest(view, request);
    }

    public WebClient$MyWebViewClient(WebClient webClient) {
        this.webClient = webClient;
    }

  
    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        // The visit is forwarded for reloads too; isReload is passed through.
        super.doUpdateVisitedHistory(view, url, isReload);
        webClient.browserController.updateVisitedHistory(url, isReload);
        Logger.i("mg", "doUpdateVisitedHistory('" + url + "', " + isReload + ")");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Logger.i("mg", "pageFinished('" + url + "')");
        // After a magnet link was handed to the downloader, the next finished page reports null
        // instead of its URL. The flag is reset so only that one page is affected.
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

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        Logger.i("mg", "onReceivedHttpAuthRequest('" + host + "', '" + realm + "')");
        webClient.browserController.receivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // super runs first, and the platform default cancels the load. The controller receives
        // only the failing URL.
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
        // The controller hears of every navigation, magnet links included.
        webClient.browserController.urlLoading(url);
        if (WebUtils.isMagnetLink(url)) {
            webClient.magnetLinkDownloaded = true;
            webClient.browserController.download(url, null, null, null, 0L);
            // true stops the WebView from loading the magnet URI itself.
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
