package com.fenribex.view.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.Toast;

import com.fenribex.R;
import com.fenribex.download.DownloadManager;
import com.fenribex.download.DownloadType;

/**
 * Confirms pausing every download of one type. The texts come resolved from the caller; doneMessage
 * is shown once the downloads are paused.
 */
public class PauseDownloadsDialog extends ConfirmationDialog {

	private String downloadType;
	private String doneMessage;

	public PauseDownloadsDialog() {
		// need default constructor for android OS
		super("", "");
		setButton2TextResource(R.string.btn_pause);
	}

	@SuppressLint("ValidFragment")
	private PauseDownloadsDialog(DownloadType downloadType, String title, String message, String doneMessage) {
		super(title, message);
		setButton2TextResource(R.string.btn_pause);
		this.downloadType = downloadType.name();
		this.doneMessage = doneMessage;
	}

	public static PauseDownloadsDialog newInstance(DownloadType downloadType, String title, String message, String doneMessage) {
		return new PauseDownloadsDialog(downloadType, title, message, doneMessage);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("downloadItemType"))
				downloadType = savedInstanceState.getString("downloadItemType");
			if (savedInstanceState.containsKey("doneMessage"))
				doneMessage = savedInstanceState.getString("doneMessage");
		}
	}

	@Override
	public boolean onPositiveResult() {
		// The message is shown only when at least one download was paused.
		if (downloadType != null && DownloadManager.instance.pauseAll(DownloadType.valueOf(downloadType))
				&& doneMessage != null && getActivity() != null) {
			Toast.makeText(getActivity(), doneMessage, Toast.LENGTH_SHORT).show();
		}
		return true;
	}

	@Override
	protected void setupArgs(Bundle args) {
		super.setupArgs(args);
		if (downloadType != null)
			args.putString("downloadItemType", downloadType);
		if (doneMessage != null)
			args.putString("doneMessage", doneMessage);
	}

}
