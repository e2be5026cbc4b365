/*
 * Draws a bitmap from GeneratedBitmapParams for Glide. decode takes a width-by-height RGB_565
 * bitmap from the shared pool, or creates one if the pool has none. It paints the background
 * colour and centred text over it, then returns it wrapped with the pool so Glide can reuse it
 * later.
 */
package com.fenribex.common.image.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * Creates a bitmap from the given GeneratedBitmapParams.
 * <p/>
 */
public class GeneratedBitmapResourceDecoder implements ResourceDecoder<GeneratedBitmapParams, Bitmap> {
    private final Context context;

    public GeneratedBitmapResourceDecoder(Context context) {
        this.context = context;
    }

    private Bitmap bitmapWithText(Bitmap bitmap, String text, int color, float textSize, int bgColor) {
        // Null text is drawn as an empty string, which leaves a plain background.
        String cText = text != null ? text : "";

        Paint paint = new Paint(); //text paint
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(bgColor);
        // The y value is the text baseline, so the glyphs sit above the vertical centre. For a 100
        // by 60 bitmap the anchor is x 50, baseline 30.
        canvas.drawText(cText, canvas.getWidth() / 2, canvas.getHeight() / 2, paint);
        return bitmap;
    }

    @Override
    public Resource decode(GeneratedBitmapParams resource, int width, int height) {
        BitmapPool bitmapPool = Glide.get(context).getBitmapPool();

        Bitmap bitmap = bitmapPool.get(width, height, Bitmap.Config.RGB_565);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        }

        bitmapWithText(bitmap, resource.getText(), resource.getTextColor(), resource
                .getTextSize(), resource.getBgColor());

        return BitmapResource.obtain(bitmap, bitmapPool);
    }

    @Override
    public String getId() {
        // The class name is the id, so all instances count as one decoder in Glide's cache keys.
        return this.getClass().getCanonicalName();
    }
}
