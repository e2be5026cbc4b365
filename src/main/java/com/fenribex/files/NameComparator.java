package com.fenribex.files;

/**
 * Compares items by file name, ignoring case.
 */
class NameComparator extends FileItemComparator {

	public NameComparator(boolean ascending) {
		super(ascending);
	}

	@Override
	protected int comp(FileItem item1, FileItem item2) {
		return item1.getFileName().compareToIgnoreCase(item2.getFileName());
	}

}
