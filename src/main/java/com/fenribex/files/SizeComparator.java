package com.fenribex.files;

/**
 * Compares items by file length; equal lengths are ordered by name.
 */
class SizeComparator extends FileItemComparator {

	public SizeComparator(boolean ascending) {
		super(ascending);
	}

	@Override
	protected int comp(FileItem item1, FileItem item2) {
		long length1 = item1.getFile().length();
		long length2 = item2.getFile().length();
		if (length1 != length2) {
			return length1 < length2 ? -1 : 1;
		}
		return item1.getFileName().compareToIgnoreCase(item2.getFileName());
	}

}
