/*
 * Base fragment for browsing a directory tree in a ListView. changeDir saves the list's scroll
 * position for the directory being left, cancels any running DirScanner and starts a new one for
 * the target. The scanner reports back through DirectoryContentHandler. If the fragment and its
 * view still exist, the handler fills the adapter with directories followed by files, updates the
 * path label and floating button, and restores the saved scroll position for that directory.
 * Subclasses supply the adapter and the floating-button behaviour. FileBrowserListAdapter turns
 * item taps into up, changeDir or file opening. saveState and restoreState carry the current
 * directory and the listed items.
 */
package com.fenribex.view.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenribex.R;
import com.fenribex.analytics.AnalyticsManager;
import com.fenribex.common.view.sections.TopAppSectionsSupport;
import com.fenribex.common.view.sections.filelist.FileListSection;
import com.fenribex.files.DirContent;
import com.fenribex.files.DirScanner;
import com.fenribex.files.FileItem;
import com.fenribex.storage.Storage;
import com.fenribex.util.SystemUtils;
import com.fenribex.view.adapters.BaseFilesAdapter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * restoreState reads views through rootView without a null check, so it expects onCreateView to
 * have run first.
 */
abstract public class FileBrowserFragment extends BaseFragment {

    protected abstract ListAdapter getListAdapter();
    protected abstract void updateFAB(boolean visible);
    protected abstract void initFAB(View view);

    /**
     * Inflated only once and reused on later onCreateView calls. Its tag holds the ListView, which
     * saveState, restoreState and the handler read back.
     */
    View rootView;
    ListView listView;
    File currentDir;
    private boolean listDirs = true;
    private boolean listFiles = true;
    private DirScanner dirScanner;

    /**
     * Keys are absolute path strings. An entry is written only when changeDir leaves that
     * directory, never when entering it.
     */
    Map scrollPositions = new HashMap(); // dir, position
    /**
     * Same keys as scrollPositions; the handler restores a directory only when both maps hold it.
     */
    Map scrollOffsets = new HashMap(); // dir, offset


    @Override
    protected boolean checkPermissions() {
        return true;
    }

    @Override
    public boolean back() {
        return up();
    }

    /**
     * Gives the localized storage title for the pseudo-directory that lists storage roots, and an
     * empty string when no directory is set.
     */
    final String getCurrentDirPath() {
        if (DirScanner.isListOfRoots(this.currentDir)) {
            return this.mainActivity.getString(R.string.file_browser_storage_title);
        }
        return this.currentDir == null?"":this.currentDir.getPath();
    }

    private DirScanner newDirScanner() {
        // The third argument is 1 only when the runtime class is exactly DirectoryChooserFragment,
        // compared by name, so subclasses of it get 0. The list flags are copied in here, so
        // setListDirs and setListFiles affect only scanners created afterwards.
        DirScanner result = new DirScanner(this.currentDir, new DirectoryContentHandler(this), getClass().getName().equals(DirectoryChooserFragment.class.getName())? 1 : 0);
        result.setListDirs(this.listDirs);
        result.setListFiles(this.listFiles);
        return  result;
    }

    protected void changeDir(File dir) {
        if (dir != null) {
            // remember the scroll position
            if (this.listView != null && this.currentDir != null) {
                final int index = this.listView.getFirstVisiblePosition();
                final View v = this.listView.getChildAt(0);
                // The offset is the first child's top minus the list's top padding. For example, a
                // child top of 40 with padding 16 gives 24, which is later passed to
                // setSelectionFromTop. With no child on screen the offset is 0.
                final int offset = (v == null) ? 0 : (v.getTop() - this.listView.getPaddingTop());
                scrollPositions.put(this.currentDir.getAbsolutePath(), index);
                scrollOffsets.put(this.currentDir.getAbsolutePath(), offset);
            }
            this.currentDir = dir;
            // An earlier scanner is cancelled before it is replaced, so the fragment keeps a
            // reference to only the newest one.
            if (this.dirScanner != null) {
                this.dirScanner.cancel();
            }
            this.dirScanner = newDirScanner();
            this.dirScanner.start();
        }
    }

    protected File getCurrentDir() {
        return currentDir;
    }

    protected void resetCurrentDir() {
        this.currentDir = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The first call builds the view, list and adapter. Later calls reuse rootView and only
        // detach it from its previous parent, because Android rejects adding a view that already
        // has a parent.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_files, container, false);
            this.listView = (ListView)this.rootView.findViewById(R.id.files_list);
            ListAdapter listAdapter = getListAdapter();
            this.listView.setAdapter(listAdapter);
            initFAB(this.rootView);
            this.rootView.setTag(this.listView);
        } else {
            ViewGroup parent = (ViewGroup)this.rootView.getParent();
            if (parent != null)
                parent.removeView(this.rootView);
        }

        // With no directory chosen yet, the listing starts at the base downloads directory.
        // changeDir ignores null, so nothing is scanned if that directory is null.
        if (this.currentDir == null)
            this.currentDir = Storage.INSTANCE.getBaseDownloadsDir();
        // Runs on every view creation, so the current directory is rescanned each time the
        // fragment is shown again.
        changeDir(this.currentDir);
        return this.rootView;
    }

    /**
     * dir must not be null. A directory that no longer exists is ignored and the current listing
     * stays.
     */
    public void openDir(File dir) {
        if (dir.exists())
            changeDir(dir);
    }

    public void setListDirs(boolean value) {
        this.listDirs = value;
    }

    public void setListFiles(boolean value) {
        this.listFiles = value;
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // The saved path replaces currentDir. The saved items are then put straight into the
        // adapter, with no rescan.
        if (savedInstanceState.containsKey("rootDir")) {
            this.currentDir = new File(savedInstanceState.getString("rootDir"));
        }
        TextView currentDir = (TextView)this.rootView.findViewById(R.id.files_current_dir);
        currentDir.setText(this.currentDir == null? "" : this.currentDir.getPath());
        currentDir.setSelected(true);
        if (savedInstanceState.containsKey("files")) {
            ArrayList values = savedInstanceState.getParcelableArrayList("files");
            BaseFilesAdapter listAdapter = (BaseFilesAdapter)((ListView)this.rootView.getTag()).getAdapter();
            // The second argument is true only for a real directory that has a parent and is not
            // the storage-roots listing.
            listAdapter.setValues(values, this.currentDir != null && !DirScanner.isListOfRoots(this.currentDir) && this.currentDir.getParentFile() != null);
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void saveState(Bundle savedInstanceState) {
        super.saveState(savedInstanceState);
        // Without a current directory no rootDir key is written, and restoreState then keeps
        // whatever currentDir already holds.
        if (this.currentDir != null)
            savedInstanceState.putString("rootDir", this.currentDir.getAbsolutePath());
        savedInstanceState.putBoolean("listDirs", this.listDirs);
        savedInstanceState.putBoolean("listFiles", this.listFiles);
        if (this.rootView != null) {
            ListView listView = (ListView)this.rootView.getTag();
            if (listView != null) {
                BaseFilesAdapter listAdapter = (BaseFilesAdapter)listView.getAdapter();
                // The adapter values are copied into a fresh ArrayList because
                // putParcelableArrayList takes an ArrayList.
                ArrayList values = new ArrayList();
                values.addAll(listAdapter.getValues());
                savedInstanceState.putParcelableArrayList("files", values);
            }
        }
    }

    /**
     * Has three cases. A storage root goes up to the pseudo-directory listing all roots. Any other
     * directory with a parent goes to that parent. A filesystem root or a null directory returns
     * false, which back() passes on as not handled.
     */
    protected boolean up() {
        if (this.currentDir != null) {
            File parentDir;
            if (Storage.INSTANCE.isRootStoragePath(this.currentDir.getAbsolutePath())) {
                parentDir = DirScanner.getListOfRootsDir();
            } else if (this.currentDir.getParentFile() != null) {
                parentDir = this.currentDir.getParentFile();
            } else {
                return false;
            }
            changeDir(parentDir);
            return true;
        }
        return false;
    }

    /**
     * Holds the fragment only through a WeakReference, so a scan finishing after the fragment is
     * released is dropped. Created with no Looper argument, it delivers messages on the thread
     * that called changeDir.
     */
    static class DirectoryContentHandler extends Handler {

        private final WeakReference fragmentRef;

        DirectoryContentHandler(FileBrowserFragment fragment) {
            this.fragmentRef = new WeakReference(fragment);
        }

        public void handleMessage(Message msg) {
            // Only what == 100 is handled, and obj must then be a DirContent.
            if (msg.what == 100) {
                FileBrowserFragment fragment = (FileBrowserFragment)this.fragmentRef.get();
                if (fragment == null) {
                    return;
                }

                DirContent dirContent = (DirContent)msg.obj;
                if (fragment.rootView != null) {
                    TextView currentDirView = (TextView)fragment.rootView.findViewById(R.id.files_current_dir);
                    currentDirView.setText(fragment.getCurrentDirPath());
                    currentDirView.setSelected(true);
                    BaseFilesAdapter listAdapter = (BaseFilesAdapter)((ListView)fragment.rootView.getTag()).getAdapter();
                    ArrayList values = new ArrayList();
                    values.addAll(dirContent.getDirs());
                    values.addAll(dirContent.getFiles());
                    // Directories come before files in the list. The parent-directory flag follows
                    // the same rule as in restoreState.
                    listAdapter.setValues(values, !DirScanner.isListOfRoots(fragment.currentDir) && fragment.currentDir.getParentFile() != null);
                    listAdapter.notifyDataSetChanged();
                    // The create-folder button is shown only for a writable real directory, never
                    // for the roots listing.
                    fragment.updateFAB(!DirScanner.isListOfRoots(fragment.currentDir) && fragment.currentDir.canWrite());
                    // restore the listview scroll position
                    String key = fragment.currentDir.getAbsolutePath();
                    // Nothing is restored on a first visit, because the maps gain a key only when
                    // that directory is left through changeDir.
                    if (fragment.scrollPositions.containsKey(key) && fragment.scrollOffsets.containsKey(key)) {
                        fragment.listView.setSelectionFromTop(((Integer)fragment.scrollPositions.get(key)).intValue(), ((Integer)fragment.scrollOffsets.get(key)).intValue());
                    }
                }
            }

        }

    }

    /**
     * Adapter shared by the browser subclasses. It calls back into the fragment to navigate, and
     * treats selecting an item as choosing the downloads folder.
     */
    public static class FileBrowserListAdapter extends BaseFilesAdapter {

        private FileBrowserFragment fragment;

        protected FileBrowserListAdapter(FileBrowserFragment fragment, boolean hasParentDirItem) {
            super(fragment.getActivity(), hasParentDirItem);
            this.fragment = fragment;
        }

        /**
         * Marks the row whose file equals the current base downloads directory; with no downloads
         * directory set, no row is marked.
         */
        protected boolean isItemSelected(FileItem fileItem) {
            File downloadsDir = Storage.INSTANCE.getBaseDownloadsDir();
            return downloadsDir != null ? downloadsDir.equals(fileItem.getFile()) : false;
        }

        /**
         * The parent row is matched by identity and moves up. Entries whose file is missing or
         * gone do nothing. Directories are entered, and plain files are handed to
         * SystemUtils.openFile.
         */
        protected void openItem(FileItem target) {
            if (target == parentDirItem) {
                fragment.up();
            } else if (target.getFile() != null && target.getFile().exists()) {
                if (target.isDirectory()) {
                    fragment.changeDir(target.getFile());
                } else {
                    SystemUtils.openFile(this.fragment.getActivity(), target.getFile());
                }
            }
        }

        protected void selectItem(FileItem target) {
            TopAppSectionsSupport topAppSectionsSupport = fragment.mainActivity;
            // The settings section is shown whether or not the new folder is accepted. On success
            // the event is tracked and the file list section is reset. For FileListFragment that
            // reset clears currentDir, so its next view starts at the new downloads folder.
            if (Storage.INSTANCE.setBaseDownloadsDir(target.getFile())) {
                new AnalyticsManager(fragment.mainActivity).track("UI Event", "Default download folder CHANGED", "");
                topAppSectionsSupport.showSettingsSection();
                FileListSection fileListSection = topAppSectionsSupport.getFileListSection();
                if (fileListSection != null) {
                    fileListSection.reset();
                }
            } else {
                topAppSectionsSupport.showSettingsSection();
            }
        }
    }
}
