/*
 * A WebView that holds its clients by weak reference and can wake a waiting thread when it draws.
 * readyForScreenShot stores a WebHistory and sets a shared flag. Each onDraw while the flag is set
 * calls notify on the flag's holder, waking a thread that waits on it. The view also pauses when
 * its window goes GONE and resumes when it becomes VISIBLE.
 */
package com.fenribex.web;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenribex.download.core.WebHistory;
import com.fenribex.util.BooleanHolder;

import java.lang.ref.WeakReference;

/**
 * Main WebView used for rendering web pages
 */
public class MainWebView extends WebView {

    /**
     * Weak references let the clients be collected while the view still lives; the getters then
     * return null.
     */
    private WeakReference chromeClientRef;
    private BooleanHolder readyForScreenShot = new BooleanHolder();
    private WebHistory webHistory;
    private WeakReference webViewClientRef;

    public MainWebView(Context context) {
        super(context);
    }

    public MainWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BooleanHolder getReadyForScreenShot() {
        return readyForScreenShot;
    }

    @Override
    public WebChromeClient getWebChromeClient() {
        return (WebChromeClient) chromeClientRef.get();
    }

    public WebHistory getWebHistory() {
        return webHistory;
    }

    @Override
    public WebViewClient getWebViewClient() {
        return (WebViewClient) webViewClientRef.get();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // notify needs the holder's monitor to be held, or it throws IllegalMonitorStateException.
        synchronized (getReadyForScreenShot()) {
            if (getReadyForScreenShot().value) {
                getReadyForScreenShot().notify();
            }
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // INVISIBLE neither pauses nor resumes.
        if (visibility == View.GONE) {
            onPause();
        } else if (visibility == View.VISIBLE) {
            onResume();
        }
    }

    public void readyForScreenShot(WebHistory webHistory) {
        setWebHistory(webHistory);
        // The flag stays set after a notify, so every later draw notifies again.
        getReadyForScreenShot().value = true;
    }

    /**
     * Replacing the holder changes which object onDraw locks and notifies, so a waiter must wait
     * on the current holder.
     */
    public void setReadyForScreenShot(BooleanHolder readyForScreenShot) {
        this.readyForScreenShot = readyForScreenShot;
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        super.setWebChromeClient(client);
        this.chromeClientRef = new WeakReference(client);
    }

    public void setWebHistory(WebHistory webHistory) {
        this.webHistory = webHistory;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
        this.webViewClientRef = new WeakReference(client);
    }

}
