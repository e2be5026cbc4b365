package com.fenribex.view.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.fenribex.R;
import com.fenribex.common.link.LinkData;
import com.fenribex.util.Utils;

/**
 * Asks whether to download a link. The message is the name from the link data, with the size when
 * it is known. Confirming queues the download through the link data. While the dialog is on screen
 * setDialogOnScreen tells the downloads controller of its type, so no download-complete message is
 * put over it.
 */
public abstract class ConfirmLinkDownloadDialog extends ConfirmationDialog {

	private LinkData linkData;

	protected ConfirmLinkDownloadDialog(int titleResId) {
		super(titleResId, "");
		setButton2TextResource(R.string.btn_download);
	}

	protected ConfirmLinkDownloadDialog(int titleResId, LinkData linkData) {
		super(titleResId, linkData.getFileName());
		setButton2TextResource(R.string.btn_download);
		this.linkData = linkData;
	}

	protected abstract void setDialogOnScreen(boolean onScreen);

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
		setDialogOnScreen(true);
	}

	@Override
	public void onStop() {
		setDialogOnScreen(false);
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
