/*
 * Binds a processor to one file download item, taking its id from that item and reporting its type
 * as FILE.
 */
package com.fenribex.download;

/**
 * Processor of a file download item.
 */
public abstract class FileDownloadProcessor extends DownloadProcessor {

	private final FileDownloadItem fileDownloadItem;

	public FileDownloadProcessor(FileDownloadItem fileDownloadItem) {
		this.fileDownloadItem = fileDownloadItem;
	}

	public FileDownloadItem getFileDownloadItem() {
		return fileDownloadItem;
	}

	@Override
	public long getId() {
		// The item's Long id is unboxed here, so an item whose id is still null throws
		// NullPointerException.
		return fileDownloadItem.getItemId();
	}

	@Override
	public DownloadType getType() {
		return DownloadType.FILE;
	}
}
