/*
 * Confirms deleting one favorite site. On confirm it deletes the site through
 * FavoriteSitesManager, then refreshes the hosting activity's favorites list section if there is
 * one. setupArgs writes the site id into the arguments and onCreate reads it back from saved
 * state, so a recreated dialog still targets the same site.
 */
package com.fenribex.view.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.fenribex.R;
import com.fenribex.common.view.sections.TopAppSectionsSupport;
import com.fenribex.common.view.sections.favorites.FavoritesListSection;
import com.fenribex.favorites.FavoriteSitesManager;

public class RemoveFavoriteSiteDialog extends ConfirmationDialog {
	
	private Long favoriteSiteId;
	
	public RemoveFavoriteSiteDialog() {
		// need default constructor for android OS
		super(R.string.conf_remove_from_list, "");	
	}
	
	@SuppressLint("ValidFragment")
	private RemoveFavoriteSiteDialog(Long id, String itemName) {
		super(R.string.conf_remove_from_list, itemName);
		this.favoriteSiteId = id;

		// Only dialogs built through newInstance get Cancel and Delete button texts; the default
		// constructor keeps the inherited texts.
		setButton1TextResource(R.string.btn_cancel);
		setButton2TextResource(R.string.btn_delete);
	}

	public static RemoveFavoriteSiteDialog newInstance(Long id, String itemName) {
		return new RemoveFavoriteSiteDialog(id, itemName);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This is required, do not remove.
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			// Checked first because getLong returns 0 for a missing key, which would replace a
			// null id with 0.
			if (savedInstanceState.containsKey("favoriteSiteId"))
				this.favoriteSiteId = savedInstanceState.getLong("favoriteSiteId");
		}
	}
	
	@Override
	public boolean onPositiveResult() {
		// The delete runs before the refresh, so the refreshed list no longer shows the site.
		FavoriteSitesManager.instance.delete(this.favoriteSiteId);
		
        TopAppSectionsSupport mainActivity = (TopAppSectionsSupport) getActivity();
		if (mainActivity != null) {
			FavoritesListSection section = mainActivity.getFavoritesListSection();
			if (section != null)
				section.refresh();
		}
		return true;
	}
	
	@Override
	protected void setupArgs(Bundle args) {
		super.setupArgs(args);
		// Skipped when null, because putLong takes a primitive and unboxing a null Long throws
		// NullPointerException.
		if (this.favoriteSiteId != null)
			args.putLong("favoriteSiteId", this.favoriteSiteId);
	}
	
}
