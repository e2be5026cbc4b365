/*
 * A FileBrowserFragment variant for picking a directory. It turns off file listing at
 * construction, uses a directory adapter, shows no floating button, and keeps its own toolbar tied
 * to the current activity. Back leaves the browser for the settings section once the parent no
 * longer handles it. openFolder delegates to openDir.
 */
package com.fenribex.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListAdapter;

import com.fenribex.R;
import com.fenribex.common.view.sections.fileselect.DirectoryChooserSection;
import com.fenribex.common.view.toolbar.DirectoryChooserToolbar;
import com.fenribex.common.view.toolbar.SectionToolbar;

import java.io.File;

public class DirectoryChooserFragment extends FileBrowserFragment implements DirectoryChooserSection {

	private DirectoryChooserToolbar toolbar;

	public DirectoryChooserFragment() {
		super();
		// Set in the constructor so file listing is off before any view is built.
		setListFiles(false);
	}

	@Override
	public void initialize(Bundle args) {
		args.putInt("BaseFragment.ARG_SECTION_NUMBER", 10);
		setArguments(args);
	}

	@Override
	protected ListAdapter getListAdapter() {
		// The true flag is passed on to the adapter in place of the parent's default.
		return new FileBrowserListAdapter(this, true);
	}

	@Override
	public int getPrimaryColor() {
		return ContextCompat.getColor(getContext(), R.color.main_directory_chooser);
	}

	@Override
	public SectionToolbar getToolbar() {
		return toolbar;
	}

	@Override
	protected void initFAB(View rootView) {
		// NOP FloatingActionButton not needed on this section
	}

	@Override
	protected void updateFAB(boolean hide) {
		// NOP FloatingActionButton not needed on this section
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Rebuilt only when missing or bound to a different activity.
		if (toolbar == null || toolbar.getContext() != activity) {
			toolbar = new DirectoryChooserToolbar(activity, this);
		}
	}

	@Override
	public boolean back() {
		// Back is always reported handled: when the parent does not consume it, the settings
		// section is shown instead.
		if (!super.back()) {
			mainActivity.showSettingsSection();
		}
		return true;
	}

	@Override
	public void openFolder(File folder) {
		openDir(folder);
	}
}
