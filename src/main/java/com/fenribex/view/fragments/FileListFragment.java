/*
 * Concrete browser for the file-list section. It supplies a FileBrowserListAdapter with no
 * parent-directory row, a toolbar tied to the attaching activity, and a floating button that opens
 * a folder-creation dialog for the current directory. reset clears the current directory, so the
 * next onCreateView starts again from the base downloads directory. openFolder moves to a
 * directory only if it exists.
 */
package com.fenribex.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListAdapter;

import com.fenribex.R;
import com.fenribex.common.view.sections.filelist.FileListSection;
import com.fenribex.common.view.toolbar.FileListToolbar;
import com.fenribex.common.view.toolbar.SectionToolbar;
import com.fenribex.view.dialogs.CreateFolderDialog;

import java.io.File;

public class FileListFragment extends FileBrowserFragment implements FileListSection {

    private FileListToolbar toolbar;
    private FloatingActionButton fab;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The toolbar is rebuilt on first attach or when attached to a different activity, so it
        // does not keep an earlier activity's context.
        if(toolbar == null || toolbar.getContext() != activity)
            toolbar = new FileListToolbar(activity, this);
    }

    @Override
    public void initialize(Bundle args) {
        // Writes the section number into the caller's bundle, which must not be null, then
        // installs that bundle as the arguments.
        args.putInt("BaseFragment.ARG_SECTION_NUMBER", 6);
        this.setArguments(args);
    }

    public int getPrimaryColor() {
        return ContextCompat.getColor(this.getContext(), R.color.main_file_list);
    }

    public void reset() {
        this.resetCurrentDir();
    }

    @Override
    public void openFolder(File dir) {
        openDir(dir);
    }

    protected ListAdapter getListAdapter() {
        return new FileBrowserListAdapter(this, false);
    }

    public SectionToolbar getToolbar() {
        return toolbar;
    }

    protected void updateFAB(boolean visible) {
        // fab is assigned in initFAB, which FileBrowserFragment.onCreateView calls before its
        // first changeDir.
        this.fab.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void initFAB(View rootView) {
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        // Starts hidden; the scan result decides visibility from whether the directory is
        // writable.
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File currentDir = getCurrentDir();
                // The dialog gets the absolute path of the directory shown when the button is
                // tapped.
                if (currentDir != null)
                    CreateFolderDialog.newInstance(currentDir.getAbsolutePath()).showDialog(mainActivity);
            }
        });
    }

}
