package com.fenribex.view.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.fenribex.R;
import com.fenribex.common.link.LinkData;
import com.fenribex.download.FileDownloadsController;
import com.fenribex.util.Utils;

/**
 * Asks whether to download a file link. The message is the file name, with the size when the server
 * reported one. Confirming queues the download through the link data. While it is on screen the
 * file downloads controller knows, so no download-complete message is put over it.
 */
public class ConfirmFileDownloadDialog extends ConfirmationDialog {

	private LinkData linkData;

	public ConfirmFileDownloadDialog() {
		// need default constructor for android OS
		super(R.string.conf_download_file, "");
		setButton2TextResource(R.string.btn_download);
	}

	@SuppressLint("ValidFragment")
	private ConfirmFileDownloadDialog(LinkData linkData) {
		super(R.string.conf_download_file, linkData.getFileName());
		setButton2TextResource(R.string.btn_download);
		this.linkData = linkData;
	}

	public static ConfirmFileDownloadDialog newInstance(LinkData linkData) {
		return new ConfirmFileDownloadDialog(linkData);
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
		FileDownloadsController.getInstance().setFileDownloadDialogOnScreen(true);
	}

	@Override
	public void onStop() {
		FileDownloadsController.getInstance().setFileDownloadDialogOnScreen(false);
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
