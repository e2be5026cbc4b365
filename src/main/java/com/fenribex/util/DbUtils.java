/*
 * Helpers for the app's SQLite files: copying a prebuilt database from assets to a file, checking
 * whether a database opens, deleting one through the Context, and building the path where
 * databases live. Errors are logged or swallowed and reported through return values, not thrown.
 */
package com.fenribex.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class DbUtils {

	public static int copyDatabaseFromAssets(Context context, String dbName, File dbFile) {
		InputStream is = null;
		FileOutputStream os = null;
		try {
			is = context.getAssets().open(dbName);
			os = new FileOutputStream(dbFile);
			// Returns the number of bytes copied. A return of -1 means an IO failure, and the
			// target file may then hold a partial copy.
			return IOUtils.copy(is, os);
		} catch (IOException e) {
			Logger.e("mg", "Cannot copy db", e);
			return -1;
		} finally {
			IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(os);
		}
	}

	public static boolean databaseExists(String dbName) {
		SQLiteDatabase check = null;
		try {
			// dbName goes straight to openDatabase as a file path, so callers must pass a full
			// path, not a bare name. Any SQLiteException leaves check null, which yields false.
			check = SQLiteDatabase.openDatabase(dbName, null, SQLiteDatabase.OPEN_READONLY);
			check.close();
		} catch (SQLiteException e) {
		}
		return check != null;
	}

	public static boolean deleteDatabase(Context context, String name) {
		Logger.i("mg", "Deleting db: " + name);
		return context.deleteDatabase(name);
	}

	public static File getDatabasePath(Context context, String dbName) {
		// From API 17 the path is built from dataDir plus "/databases/". On older levels,
		// Context.getDatabasePath decides.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return new File(context.getApplicationInfo().dataDir + "/databases/" + dbName);
		}
		return context.getDatabasePath(dbName);
	}

}
