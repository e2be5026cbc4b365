/*
 * Wraps an already decoded Bitmap as a Glide resource tied to the app's shared bitmap pool. It
 * does no scaling, so width and height are ignored.
 */
package com.fenribex.common.image.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * A simple resource decoder that wraps the given bitmap into a resource.
 */
public class BitmapBitmapResourceDecoder implements ResourceDecoder {
    private final BitmapPool bitmapPool;

    public BitmapBitmapResourceDecoder(Context context) {
        this(Glide.get(context).getBitmapPool());
    }

    public BitmapBitmapResourceDecoder(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    public Resource decode(Bitmap bitmap, int width, int height) {
        return BitmapResource.obtain(bitmap, bitmapPool);
    }

    @Override
    public Resource decode(Object source, int width, int height) {
        // The raw interface passes an Object, and anything other than a Bitmap throws
        // ClassCastException.
        return decode((Bitmap) source, width, height);
    }

    @Override
    public String getId() {
        // The id is fixed, so every instance counts as the same decoder in Glide's cache keys.
        return "BitmapBitmapResourceDecoder";
    }
}
