package com.fenribex.view;

import android.content.Context;

import com.fenribex.download.DownloadItem;
import com.fenribex.util.Utils;

/**
 * Tells the user that a download has completed. It is shown with the application context, from
 * outside any activity, so it takes the form of a short message over whatever screen is visible.
 */
public class DownloadCompleteDialog {

	private DownloadItem item;

	public void setItem(DownloadItem item) {
		this.item = item;
	}

	public void show(Context context) {
		Utils.showDownloadCompleteMessage(context, Utils.obtainFileName(item, true, false));
	}

}
