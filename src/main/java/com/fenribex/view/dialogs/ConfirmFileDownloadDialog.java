package com.fenribex.view.dialogs;

import android.annotation.SuppressLint;

import com.fenribex.R;
import com.fenribex.common.link.LinkData;
import com.fenribex.download.FileDownloadsController;

/**
 * Asks whether to download a file link. The message is the file name, with the size when the server
 * reported one. Confirming queues the download through the link data. While it is on screen the
 * file downloads controller knows, so no download-complete message is put over it.
 */
public class ConfirmFileDownloadDialog extends ConfirmLinkDownloadDialog {

	public ConfirmFileDownloadDialog() {
		// need default constructor for android OS
		super(R.string.conf_download_file);
	}

	@SuppressLint("ValidFragment")
	private ConfirmFileDownloadDialog(LinkData linkData) {
		super(R.string.conf_download_file, linkData);
	}

	public static ConfirmFileDownloadDialog newInstance(LinkData linkData) {
		return new ConfirmFileDownloadDialog(linkData);
	}

	@Override
	protected void setDialogOnScreen(boolean onScreen) {
		FileDownloadsController.getInstance().setFileDownloadDialogOnScreen(onScreen);
	}

}
