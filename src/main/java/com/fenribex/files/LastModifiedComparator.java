package com.fenribex.files;

/**
 * Compares items by last modification time; equal times are ordered by name.
 */
class LastModifiedComparator extends FileItemComparator {

	public LastModifiedComparator(boolean ascending) {
		super(ascending);
	}

	@Override
	protected int comp(FileItem item1, FileItem item2) {
		long modified1 = item1.getFile().lastModified();
		long modified2 = item2.getFile().lastModified();
		if (modified1 != modified2) {
			return modified1 < modified2 ? -1 : 1;
		}
		return item1.getFileName().compareToIgnoreCase(item2.getFileName());
	}

}
