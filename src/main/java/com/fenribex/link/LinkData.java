/*
 * Plugs this app's resources into the shared link data class by returning the string ids for its
 * file-added and torrent-added queue messages.
 */
package com.fenribex.link;

import com.fenribex.R;

public class LinkData extends com.fenribex.common.link.LinkData {

	public LinkData() {
		super();
	}

	public LinkData(
			String uri,
			String name,
			String contentType,
			long size) {
		super(uri, name, contentType, size);
	}

	@Override
	protected int getFileAddedToQueueMsgId() {
		return R.string.msg_file_added_to_queue;
	}

	@Override
	protected int getTorrentAddedToQueueMsgId() {
		return R.string.msg_torrent_added_to_queue;
	}

}
