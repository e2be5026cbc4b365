package com.fenribex.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream and bitmap file helpers.
 */
public class IOUtils {

	private static final int JPEG_QUALITY = 90;

	/**
	 * Copies the whole input to the output and returns the number of bytes copied (-1 above 2 GB).
	 * Neither stream is closed.
	 */
	public static int copy(InputStream in, OutputStream out) throws IOException {
		return org.apache.commons.io.IOUtils.copy(in, out);
	}

	/**
	 * Writes the bitmap to the file as a JPEG, replacing its content. Returns false when the file
	 * cannot be written.
	 */
	public static boolean saveBitmapAsJPEG(File file, Bitmap bitmap) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		} catch (IOException e) {
			Logger.e("mg", "Cannot save bitmap to " + file.getAbsolutePath(), e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Logger.e("mg", "Cannot close " + file.getAbsolutePath(), e);
				}
			}
		}
	}

}
