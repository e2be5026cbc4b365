package com.fenribex.web;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Forwards loading progress, page title, favicon and file chooser requests to
 * webClient.browserController.
 */
public class WebClient$MyWebChromeClient extends WebChromeClient {

    private WebClient webClient;

    public WebClient$MyWebChromeClient(WebClient webClient) {
        this.webClient = webClient;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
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
        String capture = fileChooserParams.isCaptureEnabled() ? "*" : "";
        webClient.browserController.openFileChooser(uploadMsg, acceptType, capture);
        return true;
    }

}
