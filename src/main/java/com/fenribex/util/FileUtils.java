package com.fenribex.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.fenribex.storage.Storage;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * File name and path helpers.
 */
public class FileUtils {

	/**
	 * Returns the lowercase extension of the last path segment of a URL or path, with its leading
	 * dot (".pdf"), or "" when there is none. A query or fragment is ignored.
	 */
	public static String fileExt(String url) {
		int end = url.length();
		int query = url.indexOf('?');
		if (query >= 0) {
			end = query;
		}
		int fragment = url.indexOf('#');
		if (fragment >= 0 && fragment < end) {
			end = fragment;
		}
		String path = url.substring(0, end);
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return "";
		}
		return name.substring(dot).toLowerCase(Locale.US);
	}

	/**
	 * Returns the extension of a file name without the dot, or "" when the name is null or has no
	 * extension.
	 */
	public static String getExtension(String fileName) {
		if (fileName == null) {
			return "";
		}
		int dot = fileName.lastIndexOf('.');
		if (dot < 0) {
			return "";
		}
		return fileName.substring(dot + 1);
	}

	/**
	 * Returns the file "name_qualifier.ext" in the thumbnails directory, creating it when missing.
	 * The qualifier keeps images of the same name apart, e.g. a favicon and a screenshot of the
	 * same id. Returns null when the directory or the file cannot be created.
	 */
	public static File getOrCreateThumbnailFile(String name, String qualifier, String ext) {
		File dir = Storage.getThumbnailsDirectory();
		if (dir == null) {
			Logger.e("mg", "No thumbnails directory");
			return null;
		}
		File file = new File(dir, name + "_" + qualifier + "." + ext);
		try {
			if (file.exists() || file.createNewFile()) {
				return file;
			}
		} catch (IOException e) {
			Logger.e("mg", "Cannot create " + file.getAbsolutePath(), e);
		}
		return null;
	}

	/**
	 * Resolves a file or content Uri to a filesystem path. Documents of the external storage and
	 * downloads providers are mapped to their files; other content Uris are asked for their data
	 * column. Returns null when the Uri has no filesystem path.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			String documentId = DocumentsContract.getDocumentId(uri);
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				String[] split = documentId.split(":", 2);
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
				return null;
			}
			if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
				if (documentId.startsWith("raw:")) {
					return documentId.substring(4);
				}
				Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
						Long.parseLong(documentId));
				return getDataColumn(context, contentUri);
			}
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri);
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri) {
		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
			return null;
		} finally {
			cursor.close();
		}
	}

}
