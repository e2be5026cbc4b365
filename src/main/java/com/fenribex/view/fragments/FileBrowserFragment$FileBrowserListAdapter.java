package com.fenribex.view.fragments;

import com.fenribex.analytics.AnalyticsManager;
import com.fenribex.common.view.sections.TopAppSectionsSupport;
import com.fenribex.common.view.sections.filelist.FileListSection;
import com.fenribex.files.FileItem;
import com.fenribex.storage.Storage;
import com.fenribex.util.SystemUtils;
import com.fenribex.view.adapters.BaseFilesAdapter;

import java.io.File;

/**
 * Routes taps. The parent row goes up, a directory is opened in the browser, and a file is handed
 * to the system to open.
 */
public class FileBrowserFragment$FileBrowserListAdapter extends BaseFilesAdapter {

    private FileBrowserFragment fragment;

    protected FileBrowserFragment$FileBrowserListAdapter(FileBrowserFragment fragment, boolean hasParentDirItem) {
        super(fragment.getActivity(), hasParentDirItem);
        this.fragment = fragment;
    }

    /**
     * The highlighted row is the one whose file equals the base downloads directory. Nothing is
     * highlighted when that directory is null.
     */
    protected boolean isItemSelected(FileItem fileItem) {
        File downloadsDir = Storage.INSTANCE.getBaseDownloadsDir();
        return downloadsDir != null ? downloadsDir.equals(fileItem.getFile()) : false;
    }

    protected void openItem(FileItem target) {
        // This is an identity comparison with the adapter's own parent row object.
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

    /**
     * Tries to make the target the default downloads directory. The settings section is shown
     * either way. Only on success is the change tracked and the file list reset, so that it
     * reopens at the new default.
     */
    protected void selectItem(FileItem target) {
        TopAppSectionsSupport topAppSectionsSupport = fragment.mainActivity;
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
