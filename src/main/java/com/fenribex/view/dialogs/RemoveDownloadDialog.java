package com.fenribex.view.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.fenribex.R;
import com.fenribex.download.DownloadManager;
import com.fenribex.download.DownloadType;

/**
 * Confirmation dialog that stops a download identified by its type and id. Subclasses give their
 * own texts and whether the running task is stopped too.
 */
public class RemoveDownloadDialog extends ConfirmationDialog {

	protected String downloadType;
	protected Long   downloadId;
	/** DownloadManager.stop's onlyStop, passed on confirm. */
	protected boolean onlyStop;
	
	public RemoveDownloadDialog() {
		// need default constructor for android OS
		super(R.string.conf_remove_download, "");
	}

	protected RemoveDownloadDialog(int titleResId, String itemName) {
		super(titleResId, itemName);
	}
	
	@SuppressLint("ValidFragment")
	private RemoveDownloadDialog(DownloadType downloadType, Long id, String itemName) {
		super(R.string.conf_remove_download, itemName);
		// The type is kept as its enum name so it fits in a Bundle; valueOf turns it back into the
		// enum on confirm.
		this.downloadType = downloadType.name();
		this.downloadId = id;
	}

	public static RemoveDownloadDialog newInstance(DownloadType downloadType, Long id, String itemName) {
		return new RemoveDownloadDialog(downloadType, id, itemName);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This is required, do not remove.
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
		// Both fields stay null when the no-arg constructor is used and nothing is restored.
		// Confirming then does nothing, but the dialog still closes.
		if (this.downloadType != null && this.downloadId != null) {
			DownloadManager.instance.stop(DownloadType.valueOf(this.downloadType), this.downloadId, onlyStop);
		}
		return true;
	}
	
	@Override
	protected void setupArgs(Bundle args) {
		super.setupArgs(args);
		// Null fields are left out, so the containsKey checks in onCreate skip them.
		if (downloadType != null)
			args.putString("downloadItemType", this.downloadType);
		if (downloadId != null)
			args.putLong("downloadItemId", this.downloadId);
	}
	
}
