package com.fenribex.view.fragments;

import android.os.Looper;

import com.fenribex.download.core.WebHistory;
import com.fenribex.image.screenshot.WebViewScreenShotMaker;
import com.fenribex.util.Logger;
import com.fenribex.web.MainWebView;

import java.lang.ref.WeakReference;

/**
 * Background loop that waits on the web view's ready flag and posts screenshot work to the UI
 * thread, where WebView drawing has to happen. It holds the view weakly so it does not keep it
 * alive.
 */
class BrowserFragment$ScreenShotRunner implements Runnable {
    private final WeakReference<MainWebView> viewRef;
    private volatile boolean running = false;

    BrowserFragment$ScreenShotRunner(MainWebView view) {
        this.viewRef = new WeakReference(view);
    }

    @Override
    public void run() {
        Looper.prepare();

        final MainWebView view = (MainWebView) this.viewRef.get();
        Logger.i("mg", "ScreenShotRunner thread is starting");
        while (this.running && view != null) {
            boolean ready = false;
            // The flag is read and reset under one lock, so one signal produces at most one
            // screenshot.
            synchronized (view.getReadyForScreenShot()) {
                ready = view.getReadyForScreenShot().value;
                view.getReadyForScreenShot().value = false;
            }
            if (ready) {
                final WebHistory wh = view.getWebHistory();
                if (wh != null) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            WebViewScreenShotMaker.instance.makeScreenShots(view, wh);
                        }
                    });
                }
            } else {
                synchronized (view.getReadyForScreenShot()) {
                    try {
                        // Rechecked under the lock, so a signal or stop given since the check above
                        // is not missed.
                        while (this.running && !view.getReadyForScreenShot().value) {
                            view.getReadyForScreenShot().wait();
                        }
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
        Logger.i("mg", "ScreenShotRunner thread has finished");
    }

    /**
     * Notifies the waiting thread so it rechecks the flag. With false, the loop exits once it
     * wakes.
     */
    public void setRunning(boolean running) {
        this.running = running;
        MainWebView view = (MainWebView) this.viewRef.get();
        if (view != null) {
            synchronized (view.getReadyForScreenShot()) {
                view.getReadyForScreenShot().notifyAll();
            }
        }
    }
}
