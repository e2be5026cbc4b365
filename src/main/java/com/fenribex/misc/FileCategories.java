package com.fenribex.misc;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps a file extension to the downloads explorer category it is listed under.
 */
public class FileCategories {

	public static final int OTHER = 0;
	public static final int MUSIC = 1;
	public static final int MOVIES = 2;
	public static final int APPS_AND_GAMES = 9;

	private static final Map<String, Integer> categoriesByExt = new HashMap<String, Integer>();

	/**
	 * The extension is given without a dot; case is ignored. Unknown extensions, and "", are
	 * OTHER.
	 */
	public static int getCategory(String ext) {
		Integer category = categoriesByExt.get(ext.toLowerCase(Locale.US));
		return (category != null) ? category.intValue() : OTHER;
	}

	private static void put(int category, String... exts) {
		for (String ext : exts) {
			categoriesByExt.put(ext, category);
		}
	}

	static {
		put(MUSIC, "aac", "aif", "aiff", "amr", "ape", "flac", "m4a", "m4b", "mid", "midi", "mp2", "mp3", "mpa", "oga",
				"ogg", "opus", "ra", "wav", "wma");
		put(MOVIES, "3g2", "3gp", "asf", "avi", "divx", "f4v", "flv", "m2ts", "m4v", "mkv", "mov", "mp4", "mpeg", "mpg",
				"mswmm", "mts", "ogv", "rm", "rmvb", "swf", "ts", "vob", "webm", "wmv");
		put(APPS_AND_GAMES, "apk", "xapk", "obb", "exe", "msi", "dmg", "deb", "jar");
	}

}
