package com.fenribex.view.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.fenribex.R;
import com.fenribex.download.DownloadManager;
import com.fenribex.download.DownloadType;

/**
 * Confirmation dialog that cancels a running download, identified by its type and id, and removes
 * it from the list.
 */
public class CancelDownloadDialog extends ConfirmationDialog {

	private String downloadType;
	private Long   downloadId;

	public CancelDownloadDialog() {
		// need default constructor for android OS
		super(R.string.conf_cancel_download, "");
		setButton1TextResource(R.string.btn_keep_download);
		setButton2TextResource(R.string.btn_cancel_download);
	}

	@SuppressLint("ValidFragment")
	private CancelDownloadDialog(DownloadType downloadType, Long id, String itemName) {
		super(R.string.conf_cancel_download, itemName);
		setButton1TextResource(R.string.btn_keep_download);
		setButton2TextResource(R.string.btn_cancel_download);
		this.downloadType = downloadType.name();
		this.downloadId = id;
	}

	public static CancelDownloadDialog newInstance(DownloadType downloadType, Long id, String itemName) {
		return new CancelDownloadDialog(downloadType, id, itemName);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The keys here must match the ones written in setupArgs.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("downloadItemType"))
				downloadType = savedInstanceState.getString("downloadItemType");
			if (savedInstanceState.containsKey("downloadItemId"))
				downloadId = savedInstanceState.getLong("downloadItemId");
		}
	}

	@Override
	public boolean onPositiveResult() {
		// onlyStop=true also stops the running task before the item is flagged deleted.
		if (this.downloadType != null && this.downloadId != null) {
			DownloadManager.instance.stop(DownloadType.valueOf(this.downloadType), this.downloadId, true);
		}
		return true;
	}

	@Override
	protected void setupArgs(Bundle args) {
		super.setupArgs(args);
		if (downloadType != null)
			args.putString("downloadItemType", this.downloadType);
		if (downloadId != null)
			args.putLong("downloadItemId", this.downloadId);
	}

}
