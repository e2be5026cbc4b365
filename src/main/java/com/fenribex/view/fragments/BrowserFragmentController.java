/*
 * Receives the WebView events set up by WebClient in onCreateView and applies them to its
 * BrowserFragment through the fragment's package-private fields. urlLoading records which page a
 * new URL was reached from in urlMap; pageStarted sets currentPageUrl, disables pull-to-refresh
 * and shows the loading address; pageLoaded sets lastLoadedUrl, re-enables refresh, clears history
 * when clearHistoryOnLoad is set, records the visit and filters the page. It also answers HTTP
 * auth prompts, file choosers, downloads, request filtering and progress updates.
 */
package com.fenribex.view.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.fenribex.InstallSources;
import com.fenribex.link.LinkProcessor;
import com.fenribex.util.Logger;
import com.fenribex.util.SupportMethods;
import com.fenribex.util.UserNameAndPassword;
import com.fenribex.util.WebUtils;
import com.fenribex.web.BasicAuthDialog;
import com.fenribex.web.BasicAuthRealmCache;
import com.fenribex.web.BrowserController;
import com.fenribex.web.WebFilter;

import java.io.ByteArrayInputStream;

class BrowserFragmentController implements BrowserController {
    final BrowserFragment fragment;

    BrowserFragmentController(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void download(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        new LinkProcessor(url, null, mimetype, contentLength).setUserNameAndPassword(WebUtils.getUserNameAndPassword(url, this.fragment.webView)).process(this.fragment.mainActivity);
    }

    @Override
    public void iconReceived(Bitmap icon) {
        this.fragment.currentUrlHandler.iconReceived(this.fragment.webView.getUrl(), icon);
    }

    @Override
    public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
        // Stored so the fragment's onActivityResult can answer it for request code 1.
        this.fragment.fileChooserCallback = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        try {
            this.fragment.startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    public void pageLoaded(String url) {
        if (url != null) {
            // Set before the address bar and visit updates, which fall back to it when the URL is
            // null.
            this.fragment.lastLoadedUrl = url;
            this.fragment.currentUrlHandler.pageFinished(url);
        }
        this.fragment.stopLoading(null);
        this.fragment.swipeRefresh.setEnabled(true);
        this.fragment.lastPageLoadTime = System.currentTimeMillis();
        if (this.fragment.isCurrentViewBrowser()) {
            this.fragment.updateAddressBar(url, false, true);
        }
        // Cleared after the new page has loaded, so it remains as the only history entry.
        if (this.fragment.clearHistoryOnLoad) {
            this.fragment.clearHistoryOnLoad = false;
            this.fragment.webView.clearHistory();
        }
        this.fragment.saveVisitedPage(url);
        SupportMethods.syncCookies();
        if (InstallSources.instance.matches(url)) {
            // Hide all elements marked with the removeAdsMobile class
            this.fragment.webView.loadUrl("javascript:var elems = document.getElementsByTagName('*'), i; for (i in elems) { if((' ' + elems[i].className + ' ').indexOf(' removeAdsMobile ') > -1) { elems[i].setAttribute(\"style\",\"display:none;\"); } }");
        }
        WebFilter.instance.logStats();
    }

    @Override
    public void pageStarted(String url) {
        this.fragment.currentPageUrl = url;
        this.fragment.currentUrlHandler.pageStarted(url);
        // Keeps the swipe indicator only when this start belongs to a reload.
        this.fragment.stopLoading(url);
        this.fragment.swipeRefresh.setEnabled(false);
        if (this.fragment.isCurrentViewBrowser()) {
            this.fragment.updateAddressBar(url, true, false);
        }
        if (this.fragment.mainActivity != null && "citrio".equals("mdm")) {
            this.fragment.mainActivity.checkInterstitialOnStartStillNotShown();
        }
    }

    @Override
    public void receivedError(int errorCode, String description, String failingUrl) {
        this.fragment.stopLoading(null);
        this.fragment.swipeRefresh.setEnabled(true);
    }

    @Override
    public void receivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String url, final String realm) {
        if (view == null) {
            handler.cancel();
            return;
        }
        UserNameAndPassword unp = null;
        if (handler.useHttpAuthUsernamePassword()) {
            unp = UserNameAndPassword.parse(view.getHttpAuthUsernamePassword(url, realm));
        }
        Logger.i("mg", "HttpAuthRequest.getHttpAuthUsernamePassword('" + url + "', '" + realm + "'): " + (unp == null ? null : unp.getUserName()));
        BasicAuthRealmCache.getInstance().put(url, realm);
        if (unp == null || unp.isEmpty()) {
            if (this.fragment.mainActivity != null) {
                BasicAuthDialog.show(this.fragment.mainActivity, new BasicAuthDialog.OnOkListener() {
                    @Override
                    public void onOk(String user, String pass) {
                        view.setHttpAuthUsernamePassword(url, realm, user, pass);
                        handler.proceed(user, pass);
                        Logger.i("mg", "HttpAuthRequest prompt ('" + url + "', '" + realm + "'): " + user);
                    }
                }, new BasicAuthDialog.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        handler.cancel();
                    }
                });
                return;
            }
            Logger.i("mg", "No credentials found");
            handler.cancel();
            return;
        }
        handler.proceed(unp.getUserName(), unp.getPassword());
    }

    @Override
    public void receivedSslError(String url) {
        this.fragment.stopLoading(null);
        this.fragment.swipeRefresh.setEnabled(true);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(String url) {
        // Requests made while a YouTube page is loading are never filtered
        if (this.fragment.currentPageUrl != null && this.fragment.currentPageUrl.contains(".youtube.com")) {
            return null;
        }
        if (WebFilter.instance.shouldBlock(url)) {
            // A blocked request gets an empty text/plain body instead of the real resource;
            // returning null lets the WebView load normally.
            return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
        }
        return null;
    }

    @Override
    public void titleReceived(String title) {
        this.fragment.currentUrlHandler.titleReceived(this.fragment.webView.getUrl(), title);
    }

    @Override
    public void updateProgress(int progress) {
        if (this.fragment.mainActivity != null) {
            this.fragment.mainActivity.getToolbar().setProgress(progress);
            if (progress >= 100) {
                // Hides the bar 200 ms after completion; the activity is checked again because the
                // fragment may lose it during the delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment.mainActivity != null) {
                            fragment.mainActivity.getToolbar().showProgressBar(false);
                        }
                    }
                }, 200);
            } else if (this.fragment.isCurrentViewBrowser() && this.fragment.mainActivity != null) {
                this.fragment.mainActivity.getToolbar().showProgressBar(true);
            }
        }
    }

    @Override
    public void updateVisitedHistory(String url, boolean isReload) {
        this.fragment.currentUrlHandler.updateVisitedHistory(url);
    }

    @Override
    public void urlLoading(String url) {
        // Both URLs are needed; e.g. moving from page "a" to "b" stores b→a, which saveVisitedPage
        // passes as the requested URL and stopLoading uses to follow a reload.
        if (!(url == null || this.fragment.currentPageUrl == null)) {
            this.fragment.urlMap.put(url, this.fragment.currentPageUrl);
        }
    }
}
