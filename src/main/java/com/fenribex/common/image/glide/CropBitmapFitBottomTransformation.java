package com.fenribex.common.image.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Crops bitmaps to the aspect ratio of the requested size, keeping the bottom part.
 */
public class CropBitmapFitBottomTransformation extends BitmapTransformation {
    public CropBitmapFitBottomTransformation(Context context) {
        super(context);
    }

    /**
     * Crops the given <code>Bitmap</code> to the aspect ratio of the given width/height and keeps the bottom pixels.
     *
     * @param pool           The bitmap pool (unused).
     * @param inBitmap       The Bitmap to crop.
     * @param desiredWidth   The desired width.
     * @param desiredHeight  The desired height.
     * @return The cropped <code>Bitmap</code>.
     */
    private static Bitmap crop(BitmapPool pool, Bitmap inBitmap, int desiredWidth, int desiredHeight) {
        if (inBitmap == null) {
            return null;
        }

        // An exact size match returns the input bitmap itself, not a copy.
        if (inBitmap.getWidth() == desiredWidth && inBitmap.getHeight() == desiredHeight) {
            return inBitmap;
        }

        // This is the target aspect ratio, e.g. 1920x1080 gives 1.78. Only the ratio is applied,
        // and the result is not scaled to the requested size.
        float scaleX = (float) desiredWidth / (float) desiredHeight;

        int x = 0;
        int y = 0;
        int width;
        int height;
        if (scaleX == 1.0f) {
            // a square: the bottom of a tall bitmap, the centre of a wide one
            width = Math.min(inBitmap.getWidth(), inBitmap.getHeight());
            height = width;
            x = (inBitmap.getWidth() - width) / 2;
            y = inBitmap.getHeight() - height;
        } else if (scaleX > 1.0f) {
            // cut off the top, keep the bottom
            int scaledHeight = (int) (inBitmap.getWidth() / scaleX);
            // For example, a 1000x1000 bitmap at ratio 1.78 gives scaledHeight 562, so y = 438 and
            // the bottom 562 rows are kept.
            if (inBitmap.getHeight() > scaledHeight) {
                y = inBitmap.getHeight() - scaledHeight;
            }

            width = inBitmap.getWidth();
            height = inBitmap.getHeight() - y;
        } else {
            // crop equally on the left and right
            int scaledWidth = (int) (inBitmap.getHeight() * scaleX);
            // For example, a 1000x1000 bitmap at ratio 0.5 gives scaledWidth 500, so x = 250 and
            // the centre 500 columns are kept.
            if (scaledWidth < inBitmap.getWidth()) {
                x = (inBitmap.getWidth() - scaledWidth) / 2;
            }
            // The clamp keeps the crop rectangle within the bitmap width.
            if (scaledWidth >= inBitmap.getWidth()) {
                scaledWidth = inBitmap.getWidth();
            }

            width = scaledWidth;
            height = inBitmap.getHeight();
        }

        return Bitmap.createBitmap(inBitmap, x, y, width, height);
    }

    @Override
    public boolean equals(Object o) {
        // All instances are equal, matching the shared hashCode and id, because the transformation
        // carries no settings.
        return o instanceof CropBitmapFitBottomTransformation;
    }

    @Override
    public String getId() {
        return "com.fenribex.common.image.glide.CropBitmapFitBottomTransformation";
    }

    @Override
    public int hashCode() {
        return "com.fenribex.common.image.glide.CropBitmapFitBottomTransformation".hashCode();
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return crop(pool, toTransform, outWidth, outHeight);
    }
}
