/*
 * Asks the user to allow storage access and, on confirm, starts the platform permission request
 * through PermissionsFacade for the hosting activity.
 */
package com.fenribex.view.dialogs;

import com.fenribex.R;
import com.fenribex.util.PermissionsFacade;

public class RequestStoragePermissionDialog extends ConfirmationDialog {
	public RequestStoragePermissionDialog() {
		// need default constructor for android OS
		super(R.string.request_storage_permission_dlg_title, R.string.request_storage_permission_dlg_message);
		// Button 1 carries the negative text and button 2 the positive text, matching
		// onPositiveResult.
		setButton1TextResource(R.string.request_storage_permission_dlg_negative_button_text);
		setButton2TextResource(R.string.request_storage_permission_dlg_positive_button_text);
	}

	public static RequestStoragePermissionDialog newInstance() {
		return new RequestStoragePermissionDialog();
	}
	
	@Override
	public boolean onPositiveResult() {
		PermissionsFacade.requestStoragePermissions(getActivity());
		return true;
	}
}
