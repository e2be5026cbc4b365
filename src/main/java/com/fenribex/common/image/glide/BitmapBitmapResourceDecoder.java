package com.fenribex.common.image.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.h_2;
import com.bumptech.glide.load.b.a.e;
import com.bumptech.glide.load.b.x;
import com.bumptech.glide.load.d;
import com.bumptech.glide.load.resource.bitmap.c;

/**
 * A simple resource decoder that wraps the given bitmap into a resource.
 */
public class BitmapBitmapResourceDecoder implements d {
    private final e bitmapPool;

    public BitmapBitmapResourceDecoder(Context context) {
        this(h_2.a(context).a());
    }

    public BitmapBitmapResourceDecoder(e bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    /**
     * The bitmap is wrapped as-is. Width and height are ignored, so no scaling happens here.
     */
    public x decode(Bitmap bitmap, int width, int height) {
        return c.a(bitmap, bitmapPool);
    }

    @Override
    public x decode(Object source, int width, int height) {
        return decode((Bitmap) source, width, height);
    }

    @Override
    public String getId() {
        // The id is a fixed string, so every instance of this decoder shares one id.
        return "BitmapBitmapResourceDecoder";
    }
}
