package com.fenribex.view.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.fenribex.R;
import com.fenribex.common.view.sections.TopAppSectionsSupport;
import com.fenribex.common.view.sections.explorer.DownloadsExplorerSection;
import com.fenribex.util.PreferencesUtils;

/**
 * Lets the user pick the downloads explorer's sort order. The choice is stored in "de_sort_mode"
 * (0 newest first, 1 oldest first, 2 name A-Z, 3 name Z-A, the order of R.array.de_sort_modes) and
 * the explorer is reloaded.
 */
public class DownloadsExplorerSortDialog extends DialogFragment {

	public static DownloadsExplorerSortDialog newInstance() {
		return new DownloadsExplorerSortDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int sortMode = PreferencesUtils.getInt(getActivity(), "de_sort_mode", 0);

		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.ab_downloads_explorer_sort_item)
				.setSingleChoiceItems(R.array.de_sort_modes, sortMode, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PreferencesUtils.putInt(getActivity(), "de_sort_mode", which);

						DownloadsExplorerSection section = ((TopAppSectionsSupport) getActivity()).getDownloadsExplorerSection();
						if (section != null)
							section.refresh();
						dismiss();
					}
				})
				.setNegativeButton(R.string.btn_cancel, null)
				.create();
	}

	public void showDialog(FragmentActivity activity) {
		show(activity.getSupportFragmentManager(), getClass().getName());
	}

}
