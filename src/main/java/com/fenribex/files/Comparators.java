package com.fenribex.files;

import java.util.Comparator;

/**
 * Utility class to get Comparators for files and directories.
 * Sort fields: 1 - name, 2 - size, 3 - last modified, 4 - type.
 *
 */
class Comparators {

	/** 
	 * Returns comparator for directories.
	 * Directories are compared by name unless sorted by last modification.
	 * @param field One of directory comparison fields
	 * @param ascending
	 * @return Comparator
	 */
	public static Comparator getForDirectory(int field, boolean ascending) {
		switch (field) {
		// Size and type fall back to name for directories; only field 3 changes their order.
		case 1: return new NameComparator(ascending);
		case 2: return new NameComparator(ascending);
		case 3: return new LastModifiedComparator(ascending);
		case 4: return new NameComparator(ascending);
		// Only fields 1 to 4 give a comparator; any other field returns null.
		default: return null;
		}
	}
	
	/** 
	 * Returns comparator for files.
	 * @param field One of file comparison fields
	 * @param ascending
	 * @return Comparator
	 */
	public static Comparator getForFile(int field, boolean ascending) {
		switch (field) {
		case 1: return new NameComparator(ascending);
		case 2: return new SizeComparator(ascending);
		case 3: return new LastModifiedComparator(ascending);
		case 4: return new ExtensionComparator(ascending);
		default: return null;
		}
	}

}
