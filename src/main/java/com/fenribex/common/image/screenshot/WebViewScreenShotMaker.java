/*
 * Captures a portrait WebView into a bitmap on the calling thread, then hands it to a background
 * Saver thread that scales it to the configured thumbnail size, writes it as a JPEG and records
 * the file path on the page's history entry. makeScreenShots is the entry point. It does nothing
 * until setScreenShotDimension has supplied a size. Once the Saver starts, the full bitmap belongs
 * to it and is recycled there, so the caller must not use it afterwards.
 */
package com.fenribex.common.image.screenshot;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.webkit.WebView;

import com.fenribex.download.core.WebHistory;
import com.fenribex.history.WebHistoryManager;
import com.fenribex.util.BitmapUtils;
import com.fenribex.util.Dimension;
import com.fenribex.util.FileUtils;
import com.fenribex.util.IOUtils;
import com.fenribex.util.Logger;
import com.fenribex.web.MainWebView;

import java.io.File;

public abstract class WebViewScreenShotMaker {

    /**
     * Moves scaling and the disk write off the caller's thread; any exception is logged and
     * dropped, so a failed save leaves the history entry unchanged.
     */
    static class Saver extends Thread {

        private Dimension dimension;
        private Bitmap bitmap;
        private WebHistory history;
        private int width;
        private int height;
        private double scale;

        public Saver(WebHistory history, Dimension dimension, Bitmap bitmap, int width, int height, double scale) {
            this.history = history;
            this.dimension = dimension;
            this.bitmap = bitmap;
            this.width = width;
            this.height = height;
            this.scale = scale;

        }

        @Override
        public void run() {
            try {
                saveThumbnails(history, dimension, bitmap, width, height, scale);
            } catch (Exception e) {
                Logger.e("mg", e.getMessage(), e);
            }
        }
    }

    /**
     * Target thumbnail size, which also fixes the aspect ratio of the capture; while null,
     * makeScreenShots logs and returns.
     */
    private Dimension screenShotDimension;

    private static File saveThumbnail(Bitmap bitmap, Dimension dimension, String uuid) {
        // The file is keyed by the uuid plus a size label such as "200x300", so each thumbnail
        // size gets its own file; null comes back when no file is obtained or the JPEG write
        // reports failure.
        File file = FileUtils.getOrCreateThumbnailFile(uuid, dimension.getWidth() + "x" + dimension.getHeight(), "jpg");
        if (file != null && IOUtils.saveBitmapAsJPEG(file, bitmap)) {
            Logger.i("mg", "Saved thumbnail to " + file.getAbsolutePath());
            return file;
        }
        return null;
    }

    /*
        Scales the full screenshot down to the thumbnail dimension, recycles it and stores the thumbnail
     */
    static void saveThumbnails(WebHistory history, Dimension dimension, Bitmap bitmapFull, int width, int height, double scale) {
        long start = SystemClock.uptimeMillis();
        Bitmap bitmap = null;
        try {
            // The source height is rebuilt from width and scale: width 720 with scale 1.5 gives
            // 1080.0, rounded to 1080, which matches the height makeScreenShots captured.
            double scaledHeight = width * (scale);
            bitmap = BitmapUtils.scaleBitmap(bitmapFull, dimension.getWidth(), dimension.getHeight(), width, (int) Math.round(scaledHeight));
        } catch (OutOfMemoryError e) {
            Logger.e("mg", e.getMessage(), e);
        }
        // bitmapFull is recycled whether or not scaling worked, so this method owns it from the
        // moment it is called.
        bitmapFull.recycle();
        String name = "thumb" + history.getId();
        File thumbnail = null;
        if (bitmap != null) {
            thumbnail = saveThumbnail(bitmap, dimension, name);
            // The thumbnail bitmap is recycled right after the write, successful or not; the null
            // checks below test only the reference.
            bitmap.recycle();
        }

        if (bitmap == null || thumbnail == null) {
            Logger.i("mg","Thumbnails not saved in " + (SystemClock.uptimeMillis() - start) + "ms");
        } else {
            String normal = (thumbnail == null) ? null : thumbnail.getAbsolutePath();
            // Only the normal thumbnail path is stored; the third argument is always null here.
            WebHistoryManager.INSTANCE.updateThumbnails(history, normal, null);
            Logger.i("mg", "Thumbnails saved in " + (SystemClock.uptimeMillis() - start) + "ms");
        }
    }

    /**
     * Draws the view into a width by height bitmap and returns null when that runs out of memory;
     * only OutOfMemoryError is caught here.
     */
    private static Bitmap screenShot(WebView view, int width, int height) {
        long start = SystemClock.uptimeMillis();
        // Turn off WebView scrollbar
        final boolean wasVerticalOn = view.isVerticalScrollBarEnabled();
        // The scrollbar is hidden for the draw and set back to its earlier state afterwards,
        // including after a caught out-of-memory error.
        view.setVerticalScrollBarEnabled(false);

        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtils.loadBitmapFromView(view, width, height);
        } catch (OutOfMemoryError e) {
            Logger.e("mg", e.getMessage(), e);
            e.printStackTrace();
        }

        // Restore WebView scrollbar
        view.setVerticalScrollBarEnabled(wasVerticalOn);
        boolean success = bitmap != null;
        Logger.i("mg",(success ? "Screenshot made in " : "Screenshot failed in ") + (SystemClock.uptimeMillis() - start) + "ms");

        return bitmap;
    }

    public Dimension getScreenShotDimension() {
        return screenShotDimension;
    }

    public void makeScreenShots(MainWebView webView, WebHistory webHistory) {
        if (webHistory == null) {
            Logger.e("mg", "makeScreenShots() null webHistory");
            return;
        }
        if (screenShotDimension == null) {
            Logger.e("mg", "makeScreenShots() null dimension");
            return;
        }
        // Landscape means measured width greater than measured height; a square view still gets a
        // screenshot.
        if (webView.getMeasuredWidth() > webView.getMeasuredHeight()) {
            /*No screenshots in landscape orientation*/
            return;
        }

        try {
            // A 200x300 dimension gives hScale 1.5, so a view measured 720 wide is captured at
            // 720x1080, the thumbnail's aspect ratio.
            double hScale = (double) screenShotDimension.getHeight() / screenShotDimension.getWidth();
            int width = webView.getMeasuredWidth();
            int scaledHeight = (int) Math.round(width * hScale);
            Bitmap screenShot = screenShot(webView, width, scaledHeight);
            if (screenShot != null) {
                // The Saver takes ownership of screenShot; the thumbnail is written
                // asynchronously, and this method returns before it is done.
                Saver saver = new Saver(webHistory, screenShotDimension, screenShot, width, scaledHeight, hScale);
                saver.start();
            }
        } catch (Exception e) {
            Logger.e("mg", e.getMessage(), e);
        }
    }

    public void setScreenShotDimension(Dimension screenShotDimension) {
        this.screenShotDimension = screenShotDimension;
    }
}
