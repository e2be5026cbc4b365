package com.fenribex.view.dialogs;

import android.annotation.SuppressLint;

import com.fenribex.R;
import com.fenribex.common.link.LinkData;
import com.fenribex.download.TorrentDownloadsController;

/**
 * Asks whether to download a torrent or magnet link. The message is the torrent name, with the size
 * when it is known. Confirming queues the torrent through the link data. While it is on screen the
 * torrent downloads controller knows, so no download-complete message is put over it.
 */
public class ConfirmTorrentDownloadDialog extends ConfirmLinkDownloadDialog {

	public ConfirmTorrentDownloadDialog() {
		// need default constructor for android OS
		super(R.string.conf_download_torrent);
	}

	@SuppressLint("ValidFragment")
	private ConfirmTorrentDownloadDialog(LinkData linkData) {
		super(R.string.conf_download_torrent, linkData);
	}

	public static ConfirmTorrentDownloadDialog newInstance(LinkData linkData) {
		return new ConfirmTorrentDownloadDialog(linkData);
	}

	@Override
	protected void setDialogOnScreen(boolean onScreen) {
		TorrentDownloadsController.getInstance().setTorrentDownloadDialogOnScreen(onScreen);
	}

}
