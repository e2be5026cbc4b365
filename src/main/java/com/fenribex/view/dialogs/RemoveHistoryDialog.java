/*
 * Confirms removing one history entry. The removal itself is done by the hosting activity's
 * HistorySection, which gets the entry id and its row position. setupArgs carries both values
 * through the arguments, and onCreate restores them from saved state, so the same row is removed
 * after recreation.
 */
package com.fenribex.view.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.fenribex.R;
import com.fenribex.common.view.sections.TopAppSectionsSupport;
import com.fenribex.common.view.sections.browser.HistorySection;

public class RemoveHistoryDialog extends ConfirmationDialog {

	private Long historyId;
	/**
	 * Row index of the entry in the history list. It is 0 after the default constructor and -1
	 * when saved state lacks it.
	 */
	private int positionInList;
	
	public RemoveHistoryDialog() {
		// need default constructor for android OS
		super(R.string.conf_remove_from_list, "");
		// Also set here so a dialog rebuilt through the default constructor gets the same layout
		// as one from newInstance.
		setSingleView(true);
	}
	
	@SuppressLint("ValidFragment")
	private RemoveHistoryDialog(Long id, String itemName, int position) {
		super(R.string.conf_remove_from_list, itemName);
		setSingleView(true);
		this.historyId = id;
		this.positionInList = position;

		setButton1TextResource(R.string.btn_cancel);
		setButton2TextResource(R.string.btn_delete);
	}

	public static RemoveHistoryDialog newInstance(Long id, String itemName, int position) {
		return new RemoveHistoryDialog(id, itemName, position);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This is required, do not remove.
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("historyId"))
				this.historyId = savedInstanceState.getLong("historyId");
			// Read without a containsKey check; a missing key yields -1 rather than 0.
			this.positionInList = savedInstanceState.getInt("positionInList", -1);
		}
	}
	
	@Override
	public boolean onPositiveResult() {
        // If there is no activity or no history section, nothing is removed, but the dialog still
        // returns true.
        TopAppSectionsSupport mainActivity = (TopAppSectionsSupport) getActivity();
		if (mainActivity != null) {
			HistorySection section = mainActivity.getHistorySection();
			if (section != null)
				section.removeHistoryItem(this.historyId, this.positionInList);
		}
		return true;
	}
	
	@Override
	protected void setupArgs(Bundle args) {
		super.setupArgs(args);
		if (this.historyId != null)
			args.putLong("historyId", this.historyId);
		// Always written because it is a primitive; only historyId needs a null guard before
		// unboxing.
		args.putInt("positionInList", this.positionInList);
	}
	
}
