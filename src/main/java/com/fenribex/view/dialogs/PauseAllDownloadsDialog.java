package com.fenribex.view.dialogs;

import android.widget.Toast;

import com.fenribex.R;
import com.fenribex.download.DownloadManager;

/**
 * Confirms pausing every file and torrent download.
 */
public class PauseAllDownloadsDialog extends ConfirmationDialog {

	public PauseAllDownloadsDialog() {
		// need default constructor for android OS
		super(R.string.conf_pause_title, R.string.conf_pause_all_downloads);
		setButton2TextResource(R.string.btn_pause);
	}

	public static PauseAllDownloadsDialog newInstance() {
		return new PauseAllDownloadsDialog();
	}

	@Override
	public boolean onPositiveResult() {
		// The message is shown only when at least one download was paused.
		if (DownloadManager.instance.pauseAll() && getActivity() != null) {
			Toast.makeText(getActivity(), R.string.msg_all_downloads_paused, Toast.LENGTH_SHORT).show();
		}
		return true;
	}

}
