package com.fenribex.view.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.fenribex.R;
import com.fenribex.common.view.sections.TopAppSectionsSupport;
import com.fenribex.common.view.sections.filelist.FileListSection;

import java.io.File;

/**
 * Asks for a name and creates a folder of that name in the parent folder. The file list is then
 * reopened at the parent folder so it shows the new one. An empty name or a failed mkdir keeps the
 * dialog open.
 */
public class CreateFolderDialog extends ConfirmationDialog {

	private String parentPath;
	private EditText nameEdit;

	public CreateFolderDialog() {
		// need default constructor for android OS
		super(R.string.create_folder_title, (String) null);
		setButton2TextResource(R.string.btn_create);
	}

	@SuppressLint("ValidFragment")
	private CreateFolderDialog(String parentPath) {
		super(R.string.create_folder_title, (String) null);
		setButton2TextResource(R.string.btn_create);
		this.parentPath = parentPath;
	}

	public static CreateFolderDialog newInstance(String parentPath) {
		return new CreateFolderDialog(parentPath);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null && savedInstanceState.containsKey("parentPath"))
			parentPath = savedInstanceState.getString("parentPath");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog dialog = (AlertDialog) super.onCreateDialog(savedInstanceState);
		nameEdit = addTextField(dialog, R.id.create_folder_name, R.string.create_folder_hint, InputType.TYPE_CLASS_TEXT);
		return dialog;
	}

	@Override
	public boolean onPositiveResult() {
		String name = nameEdit.getText().toString().trim();
		if (name.length() == 0 || parentPath == null) {
			return false;
		}

		File folder = new File(parentPath, name);
		if (!folder.mkdir()) {
			Toast.makeText(getActivity(), R.string.msg_folder_not_created, Toast.LENGTH_SHORT).show();
			return false;
		}

		TopAppSectionsSupport mainActivity = (TopAppSectionsSupport) getActivity();
		if (mainActivity != null) {
			FileListSection section = mainActivity.getFileListSection();
			if (section != null)
				section.openFolder(new File(parentPath));
		}
		return true;
	}

	@Override
	protected void setupArgs(Bundle args) {
		super.setupArgs(args);
		if (parentPath != null)
			args.putString("parentPath", parentPath);
	}

}
