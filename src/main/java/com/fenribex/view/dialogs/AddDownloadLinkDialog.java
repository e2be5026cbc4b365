package com.fenribex.view.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import com.fenribex.MainActivity;
import com.fenribex.R;
import com.fenribex.link.LinkProcessor;
import com.fenribex.util.WebUtils;

/**
 * Asks for the link of a file, torrent or magnet to download. A valid link goes through the link
 * processor like a link tapped in the browser, but is always saved, never opened; an invalid one
 * keeps the dialog open with an error on the field.
 */
public class AddDownloadLinkDialog extends ConfirmationDialog {

	private EditText linkEdit;

	public AddDownloadLinkDialog() {
		// need default constructor for android OS
		super(R.string.add_download_link_title, (String) null);
	}

	@SuppressWarnings("unchecked")
	public static <T extends AddDownloadLinkDialog> T newInstance() {
		return (T) new AddDownloadLinkDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog dialog = (AlertDialog) super.onCreateDialog(savedInstanceState);
		linkEdit = addTextField(dialog, R.id.add_download_link_url, R.string.add_download_link_hint,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		return dialog;
	}

	@Override
	public boolean onPositiveResult() {
		String url = linkEdit.getText().toString().trim();
		if (!WebUtils.isMagnetLink(url) && !(WebUtils.isUrl(url) && WebUtils.isValidUrl(url))) {
			linkEdit.setError(getString(R.string.msg_invalid_download_link));
			return false;
		}

		new LinkProcessor(url).forceSave().process((MainActivity) getActivity());
		return true;
	}

}
