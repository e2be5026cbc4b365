/*
 * Decodes bitmaps from app assets with power-of-two downsampling, renders views into RGB_565
 * bitmaps, and rescales bitmaps with a matrix. The asset decoder opens the asset up to three
 * times: a bounds-only pass, a sampled decode, and a plain full-size decode if the sampled one
 * returns null. Failures are logged and yield null rather than an exception. The methods share no
 * state.
 */
package com.fenribex.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * Utility methods to work with bitmaps
 * </p>
 * <p>
 * Project: FenriBex
 * </p>
 */
public class BitmapUtils {
	
	/**
	 * <p>
	 * Decodes and returns bitmap from android assets
	 * </p>
	 * @param path path in android assets
	 */
	@Deprecated
	public static Bitmap getBitmapFromAsset(Context context, String path, int width, int height) {
		AssetManager am = context.getAssets();
		InputStream is = null;
		Bitmap b = null;
		try {
			is = am.open(path);
			
			BitmapFactory.Options bmo = new BitmapFactory.Options();
			// inJustDecodeBounds makes decodeStream fill only outWidth and outHeight without
			// allocating pixels.
			bmo.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, bmo);
			// The bounds pass has read the stream, so each decode below starts from a fresh one.
			is.close();
			is = am.open(path);
			
			int imageScale = 1;
			// Doubles the sample size while one more halving still keeps both sides at or above
			// the target. Example: a 1000x800 image with target 200x200 goes 1→2 (500,400), 2→4
			// (250,200), then stops at 125 < 200, so imageScale is 4 and the decode is about
			// 250x200.
			while (bmo.outWidth / imageScale / 2 >= width && bmo.outHeight / imageScale / 2 >= height) {
				imageScale *= 2;
			}
			
			BitmapFactory.Options bmo2 = new BitmapFactory.Options();
			bmo2.inSampleSize = imageScale;
			b = BitmapFactory.decodeStream(is, null, bmo2);
			// A null from the sampled decode gets one more try at full resolution on a fresh
			// stream.
			if(b == null) {
				is.close();
				is = am.open(path);
				b = BitmapFactory.decodeStream(is);
			}
		} catch (IOException e) {
			Logger.e("mg", e.getMessage(), e);
		} catch (OutOfMemoryError e) {
			Logger.e("mg", e.getMessage(), e);
		} finally {
			// Closes whichever stream is open when the method exits, including after an exception.
			IOUtils.closeQuietly(is);
		}
		return b;
	}
	
	@Deprecated
	public static Bitmap loadBitmapFromView(View v) {
		// The size comes from the view's layout params, so they must hold concrete pixel sizes.
		// The view is laid out at the origin with that size before it draws.
		Bitmap b = Bitmap.createBitmap(v.getLayoutParams().width, v.getLayoutParams().height, Bitmap.Config.RGB_565); 
		Canvas c = new Canvas(b);
		v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
		v.draw(c);
		return b;
	}
	
	public static Bitmap loadBitmapFromView(View v, int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565); 
		Canvas c = new Canvas(b);
		// Unlike the other overload, this one does not lay the view out, so it draws with its
		// current layout, clipped to width x height.
		v.draw(c);
		return b;
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight, int w, int h) {
		Matrix matrix = new Matrix();
		// The scale factors map the w x h region at the top-left of the source to wantedWidth x
		// wantedHeight. For example, w=400 with wantedWidth=100 gives 0.25. Passing true enables
		// filtering.
		matrix.postScale((float)wantedWidth / w, (float)wantedHeight / h);
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

}
