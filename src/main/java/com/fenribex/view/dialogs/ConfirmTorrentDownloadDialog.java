package com.fenribex.view.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.fenribex.R;
import com.fenribex.common.link.LinkData;
import com.fenribex.download.TorrentDownloadsController;
import com.fenribex.util.Utils;

/**
 * Asks whether to download a torrent or magnet link. The message is the torrent name, with the size
 * when it is known. Confirming queues the torrent through the link data. While it is on screen the
 * torrent downloads controller knows, so no download-complete message is put over it.
 */
public class ConfirmTorrentDownloadDialog extends ConfirmationDialog {

	private LinkData linkData;

	public ConfirmTorrentDownloadDialog() {
		// need default constructor for android OS
		super(R.string.conf_download_torrent, "");
		setButton2TextResource(R.string.btn_download);
	}

	@SuppressLint("ValidFragment")
	private ConfirmTorrentDownloadDialog(LinkData linkData) {
		super(R.string.conf_download_torrent, linkData.getFileName());
		setButton2TextResource(R.string.btn_download);
		this.linkData = linkData;
	}

	public static ConfirmTorrentDownloadDialog newInstance(LinkData linkData) {
		return new ConfirmTorrentDownloadDialog(linkData);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null && linkData == null) {
			linkData = new com.fenribex.link.LinkData();
			linkData.load(savedInstanceState);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog dialog = (AlertDialog) super.onCreateDialog(savedInstanceState);
		if (linkData != null && linkData.getContentLength() > 0) {
			dialog.setMessage(linkData.getFileName() + " (" + Utils.formatSize(getActivity(), linkData.getContentLength()) + ")");
		}
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		TorrentDownloadsController.getInstance().setTorrentDownloadDialogOnScreen(true);
	}

	@Override
	public void onStop() {
		TorrentDownloadsController.getInstance().setTorrentDownloadDialogOnScreen(false);
		super.onStop();
	}

	@Override
	public boolean onPositiveResult() {
		if (linkData != null && getActivity() != null) {
			linkData.saveLink(getActivity());
		}
		return true;
	}

	@Override
	protected void setupArgs(Bundle args) {
		super.setupArgs(args);
		if (linkData != null)
			linkData.save(args);
	}

}
