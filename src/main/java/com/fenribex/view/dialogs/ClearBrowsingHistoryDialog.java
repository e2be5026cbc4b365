package com.fenribex.view.dialogs;

import com.fenribex.R;
import com.fenribex.common.view.sections.TopAppSectionsSupport;
import com.fenribex.common.view.sections.browser.HistorySection;
import com.fenribex.history.BrowsingHistoryManager;

/**
 * Confirms clearing the browsing data: the whole browsing history and the browser tabs' cache.
 */
public class ClearBrowsingHistoryDialog extends ConfirmationDialog {

	public ClearBrowsingHistoryDialog() {
		// need default constructor for android OS
		super(R.string.ab_clear_browsing_data, R.string.conf_clear_browsing_history);
		setButton2TextResource(R.string.btn_clear);
	}

	public static ClearBrowsingHistoryDialog newInstance() {
		return new ClearBrowsingHistoryDialog();
	}

	@Override
	public boolean onPositiveResult() {
		BrowsingHistoryManager.INSTANCE.clearHistory();

		// The history list is reloaded so it shows its placeholder.
		TopAppSectionsSupport mainActivity = (TopAppSectionsSupport) getActivity();
		if (mainActivity != null) {
			mainActivity.clearCache();
			HistorySection section = mainActivity.getHistorySection();
			if (section != null)
				section.refresh();
		}
		return true;
	}

}
