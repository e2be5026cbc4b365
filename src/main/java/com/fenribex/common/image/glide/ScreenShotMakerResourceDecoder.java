package com.fenribex.common.image.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.h_2;
import com.bumptech.glide.load.b.a.e;
import com.bumptech.glide.load.b.x;
import com.bumptech.glide.load.d;
import com.bumptech.glide.load.resource.bitmap.c;
import com.fenribex.common.view.sections.browser.BrowserTab;

/**
 * Creates a screenshot bitmap from the given ScreenShotMakerParams.
 * <p/>
 */
public class ScreenShotMakerResourceDecoder implements d<ScreenShotMakerParams, Bitmap> {
    private final Context context;

    public ScreenShotMakerResourceDecoder(Context context) {
        this.context = context;
    }

    @Override
    public x decode(ScreenShotMakerParams resource, int width, int height) {
        e bitmapPool = h_2.a(context).a();

        Bitmap bitmap;

        BrowserTab tab = resource.getBrowserTab();
        // The tab may have been collected since the request was made, because the params hold it
        // only weakly.
        if (tab != null) {
            bitmap = tab.getScreenShot(width, height);
        } else {
            bitmap = null;
        }

        // This covers both a collected tab and getScreenShot returning null. The target always
        // receives a flat placeholder bitmap of the requested size.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap.eraseColor(Color.parseColor("#FFF3F3F3"));
        }

        return c.a(bitmap, bitmapPool);
    }

    @Override
    public String getId() {
        return this.getClass().getCanonicalName();
    }
}
