/*
 * Produces a tab screenshot bitmap for Glide at the requested size. If the tab is still reachable,
 * it asks the tab for a width-by-height shot; otherwise it falls back to a plain bitmap of one
 * fixed colour. The result is wrapped with the shared pool so Glide can recycle it.
 */
package com.fenribex.common.image.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.fenribex.common.view.sections.browser.BrowserTab;

/**
 * Creates a screenshot bitmap from the given ScreenShotMakerParams.
 * <p/>
 */
public class ScreenShotMakerResourceDecoder implements ResourceDecoder<ScreenShotMakerParams, Bitmap> {
    private final Context context;

    public ScreenShotMakerResourceDecoder(Context context) {
        this.context = context;
    }

    @Override
    public Resource decode(ScreenShotMakerParams resource, int width, int height) {
        BitmapPool bitmapPool = Glide.get(context).getBitmapPool();

        Bitmap bitmap;

        BrowserTab tab = resource.getBrowserTab();
        if (tab != null) {
            bitmap = tab.getScreenShot(width, height);
        } else {
            bitmap = null;
        }

        // This covers both a collected tab and a tab that returned no screenshot. The fallback is
        // a new bitmap, not one taken from the pool.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap.eraseColor(Color.parseColor("#FFF3F3F3"));
        }

        return BitmapResource.obtain(bitmap, bitmapPool);
    }

    @Override
    public String getId() {
        return this.getClass().getCanonicalName();
    }
}
