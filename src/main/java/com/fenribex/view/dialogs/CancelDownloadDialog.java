package com.fenribex.view.dialogs;

import android.annotation.SuppressLint;

import com.fenribex.R;
import com.fenribex.download.DownloadType;

/**
 * Confirmation dialog that cancels a running download, identified by its type and id, and removes
 * it from the list: the task is stopped too.
 */
public class CancelDownloadDialog extends RemoveDownloadDialog {

	public CancelDownloadDialog() {
		// need default constructor for android OS
		this("");
	}

	@SuppressLint("ValidFragment")
	private CancelDownloadDialog(String itemName) {
		super(R.string.conf_cancel_download, itemName);
		setButton1TextResource(R.string.btn_keep_download);
		setButton2TextResource(R.string.btn_cancel_download);
		onlyStop = true;
	}

	public static CancelDownloadDialog newInstance(DownloadType downloadType, Long id, String itemName) {
		CancelDownloadDialog dialog = new CancelDownloadDialog(itemName);
		dialog.downloadType = downloadType.name();
		dialog.downloadId = id;
		return dialog;
	}
}
