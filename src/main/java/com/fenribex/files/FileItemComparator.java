/*
 * Base for FileItem comparators: subclasses write comp for ascending order, and compare swaps the
 * arguments when descending.
 */
package com.fenribex.files;

import java.util.Comparator;

abstract class FileItemComparator implements Comparator {
	
	private boolean ascending =  true;
	
	public FileItemComparator() {
		this(true);
	}
	
	public FileItemComparator(boolean ascending) {
		super();
		this.ascending = ascending;
	}
	
	protected abstract int comp(FileItem item1, FileItem item2);
	
	public int compare(FileItem item1, FileItem item2) {
		// When descending, compare(a, b) returns comp(b, a), so a result of -1 becomes 1.
		return comp(ascending ? item1 : item2, ascending ? item2 : item1);
	}

	/** Implement Comparator's interface method */
	@Override
	public int compare(Object o1, Object o2) {
		return compare((FileItem)o1, (FileItem)o2);
	}

}
