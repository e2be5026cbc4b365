/*
 * Turns a decoded bitmap into a round image as a Glide transformation: transform passes each
 * bitmap to circleCrop, which paints the centred square of the source through a shader into a
 * square bitmap, taken from Glide's pool when one fits. Instances carry no state, so equality,
 * hash code and id are all constant.
 */
package com.fenribex.common.image.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Crops bitmaps to a centred circle; the corners become transparent.
 */
public class CircleBitmapTransformation extends BitmapTransformation {
    /**
     * The context only goes to Glide's base class; nothing is stored here, so every instance
     * behaves the same.
     */
    public CircleBitmapTransformation(Context context) {
        super(context);
    }

    /**
     * The circle's diameter is the shorter side of the input, e.g. 200x100 gives a 100x100 result
     * taken from the middle 100 columns.
     */
    private static Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }

        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        // A pooled bitmap of the exact size is reused when Glide has one; a null answer means none
        // is free, so a new one is allocated.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        // The shader samples the source from its own origin; shifting it by (-x, -y) lines up the
        // centred square with the canvas, e.g. x = 50 moves source column 50 to canvas column 0.
        if (x != 0 || y != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // A circle of radius size/2 centred at (r, r) touches all four edges of the square result.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return result;
    }

    /**
     * Every instance equals every other, matching the fixed id and hash code, so Glide treats any
     * two as one transformation.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof CircleBitmapTransformation;
    }

    @Override
    public String getId() {
        return "com.fenribex.common.image.glide.CircleBitmapTransformation";
    }

    @Override
    public int hashCode() {
        return "com.fenribex.common.image.glide.CircleBitmapTransformation".hashCode();
    }

    /**
     * outWidth and outHeight are ignored; the result size follows the source alone.
     */
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return circleCrop(pool, toTransform);
    }
}
