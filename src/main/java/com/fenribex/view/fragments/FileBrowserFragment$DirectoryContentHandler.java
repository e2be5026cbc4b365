package com.fenribex.view.fragments;

import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.fenribex.R;
import com.fenribex.files.DirContent;
import com.fenribex.files.DirScanner;
import com.fenribex.view.adapters.BaseFilesAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Receives scan results on the handler's thread. The fragment is held weakly so that queued
 * messages do not keep it alive. Only messages with what == 100 are handled, and their obj must be
 * a DirContent.
 */
class FileBrowserFragment$DirectoryContentHandler extends Handler {

    private final WeakReference fragmentRef;

    FileBrowserFragment$DirectoryContentHandler(FileBrowserFragment fragment) {
        this.fragmentRef = new WeakReference(fragment);
    }

    public void handleMessage(Message msg) {
        if (msg.what == 100) {
            FileBrowserFragment fragmentRef = (FileBrowserFragment)this.fragmentRef.get();
            if (fragmentRef == null) {
                return;
            }

            DirContent dirContent = (DirContent)msg.obj;
            // Without a view, the result is dropped.
            if (fragmentRef.rootView != null) {
                TextView currentDirView = (TextView)fragmentRef.rootView.findViewById(R.id.files_current_dir);
                currentDirView.setText(fragmentRef.getCurrentDirPath());
                currentDirView.setSelected(true);
                BaseFilesAdapter listAdapter = (BaseFilesAdapter)((ListView)fragmentRef.rootView.getTag()).getAdapter();
                ArrayList values = new ArrayList();
                // Directories are listed before files.
                values.addAll(dirContent.getDirs());
                values.addAll(dirContent.getFiles());
                // currentDir must be non-null here. The parent row is shown for a real directory
                // with a parent. The button is shown only when the directory is real and writable.
                listAdapter.setValues(values, !DirScanner.isListOfRoots(fragmentRef.currentDir) && fragmentRef.currentDir.getParentFile() != null);
                listAdapter.notifyDataSetChanged();
                fragmentRef.updateFAB(!DirScanner.isListOfRoots(fragmentRef.currentDir) && fragmentRef.currentDir.canWrite());
                // restore the listview scroll position
                String key = fragmentRef.currentDir.getAbsolutePath();
                // The position is restored only when both the index and the offset were saved for
                // this path.
                if (fragmentRef.scrollPositions.containsKey(key) && fragmentRef.scrollOffsets.containsKey(key)) {
                    fragmentRef.listView.setSelectionFromTop(((Integer)fragmentRef.scrollPositions.get(key)).intValue(), ((Integer)fragmentRef.scrollOffsets.get(key)).intValue());
                }
            }
        }

    }

}
