package com.fenribex.files;

/**
 * Compares items by extension, ignoring case; equal extensions are ordered by name.
 */
class ExtensionComparator extends FileItemComparator {

	public ExtensionComparator(boolean ascending) {
		super(ascending);
	}

	@Override
	protected int comp(FileItem item1, FileItem item2) {
		int result = item1.getExtension().compareToIgnoreCase(item2.getExtension());
		if (result != 0) {
			return result;
		}
		return item1.getFileName().compareToIgnoreCase(item2.getFileName());
	}

}
