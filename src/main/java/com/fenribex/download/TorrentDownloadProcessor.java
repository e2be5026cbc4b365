/*
 * Ties a processor to one torrent item, fixed at construction, and takes its id and type from that
 * item.
 */
package com.fenribex.download;

/**
 * Processor of a torrent download item.
 */
public abstract class TorrentDownloadProcessor extends DownloadProcessor {

	private final TorrentDownloadItem torrentDownloadItem;

	public TorrentDownloadProcessor(TorrentDownloadItem torrentDownloadItem) {
		this.torrentDownloadItem = torrentDownloadItem;
	}

	public TorrentDownloadItem getTorrentDownloadItem() {
		return torrentDownloadItem;
	}

	@Override
	public long getId() {
		// The item's Long id is unboxed here, so the item must have an id before this is called.
		return torrentDownloadItem.getItemId();
	}

	@Override
	public DownloadType getType() {
		return DownloadType.TORRENT;
	}
}
