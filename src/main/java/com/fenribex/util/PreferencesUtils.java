/*
 * Each helper fetches the default SharedPreferences for the given context and reads or writes one
 * typed key. Writes use apply: later reads see the value at once, while the disk write runs in the
 * background and reports no failure.
 */
package com.fenribex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

/**
 * Reads and writes the application's default SharedPreferences, the ones the settings screen
 * uses too.
 */
public class PreferencesUtils {

	/**
	 * Nothing is cached here, so every call needs a context.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	/**
	 * Dates are stored as milliseconds in a long. Returns defValue when the key is not set.
	 */
	public static Date getDate(Context context, String key, Date defValue) {
		SharedPreferences preferences = getPreferences(context);
		// Checking contains first means a stored 0 comes back as the epoch instead of defValue.
		if (!preferences.contains(key)) {
			return defValue;
		}
		// The 0L fallback never applies because the key is known to exist.
		return new Date(preferences.getLong(key, 0L));
	}

	public static int getInt(Context context, String key, int defValue) {
		return getPreferences(context).getInt(key, defValue);
	}

	/**
	 * As with the other getters, a key stored under another type throws ClassCastException instead
	 * of returning defValue.
	 */
	public static long getLong(Context context, String key, long defValue) {
		return getPreferences(context).getLong(key, defValue);
	}

	public static String getString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).apply();
	}

	public static void putInt(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).apply();
	}

	public static void putLong(Context context, String key, long value) {
		getPreferences(context).edit().putLong(key, value).apply();
	}

	public static void putString(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).apply();
	}

}
