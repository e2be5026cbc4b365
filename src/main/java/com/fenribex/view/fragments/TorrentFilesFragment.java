/*
 * Shows the files inside one torrent download and redraws their rows as progress changes. The
 * torrent is chosen by an id held in the fragment arguments. The header and file list are filled
 * from DownloadFacade's torrent array, in onViewCreated on a fresh start or in restoreState after
 * recreation. A download listener, added in onAttach and removed by class name in onDetach, calls
 * updateListRow on each progress event. That method scans only the visible rows, posts redraws for
 * files whose progress changed, and does nothing while the list flings.
 */
package com.fenribex.view.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenribex.common.view.sections.torrents.TorrentFilesSection;
import com.fenribex.common.view.toolbar.SectionToolbar;
import com.fenribex.common.view.toolbar.TorrentFilesToolbar;
import com.fenribex.download.DownloadFacade;
import com.fenribex.download.DownloadItem;
import com.fenribex.download.ProgressReadLevel;
import com.fenribex.download.TorrentDownloadItem;
import com.fenribex.download.core.TorrentFileDownload;
import com.fenribex.view.adapters.TorrentFilesAdapter;

public class TorrentFilesFragment extends BaseFragment implements TorrentFilesSection {

    private View rootView;
    private TorrentFilesToolbar toolbar;

    boolean rowUpdatesAllowed;

    @Override
    protected boolean checkPermissions() {
        return true;
    }

    @Override
    public void initialize(Bundle args) {
        // 8 is this section's number, stored under the shared section-number key.
        args.putInt("BaseFragment.ARG_SECTION_NUMBER", 8);
        setArguments(args);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (toolbar == null || toolbar.getContext() != activity)
            toolbar = new TorrentFilesToolbar(activity, this);
        // Paired with removeListeners in onDetach; both use the class name as the listener key.
        addListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(com.fenribex.R.layout.fragment_torrent_files, container, false);

            ListView lv = ((ListView) rootView.findViewById(com.fenribex.R.id.torrent_files_list));

            lv.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Any state other than a fling, whether idle or a touch scroll, re-enables
                    // updates. Events skipped during a fling are not replayed, so rows catch up on
                    // the next progress event.
                    rowUpdatesAllowed = (scrollState != SCROLL_STATE_FLING);
                }
            });
            // Starts true so updates flow before the first scroll.
            rowUpdatesAllowed = true;

            // The list is kept as the root's tag so updateListRow can reach it without a view
            // lookup.
            rootView.setTag(lv);
        } else {
            // The cached root must leave its old parent before it can be attached to a new
            // container.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fills the header and list only on a fresh start; after recreation, restoreState does it.
        // An id of 0 or less means none is set, and getLong returns 0 for a missing key. An id
        // whose download is gone leaves them unfilled.
        if (savedInstanceState == null) {
            long id = getTorrentDownloadItemId();
            if (id > 0 && DownloadFacade.getTorrentsArray().get(id) != null) {
                TorrentDownloadItem downloadItem = (TorrentDownloadItem) DownloadFacade.getTorrentsArray().get(id);

                TextView name = ((TextView) rootView.findViewById(com.fenribex.R.id.torrent_name));
                name.setText(downloadItem.getFileName());
                name.setSelected(true);

                ListView lv = ((ListView) rootView.findViewById(com.fenribex.R.id.torrent_files_list));

                lv.setAdapter(new TorrentFilesAdapter(mainActivity, downloadItem));
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        removeListeners();
    }

    @Override
    @SuppressLint("NewApi")
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        // Without a saved id, the arguments keep what they held and nothing is filled.
        if (savedInstanceState.containsKey("TorrentFilesFragment.ARG_TORRENT_DOWNLOAD_ID")) {
            long id = savedInstanceState.getLong("TorrentFilesFragment.ARG_TORRENT_DOWNLOAD_ID");

            // Copies the saved id back into the arguments so that getTorrentDownloadItemId and
            // updateListRow see it.
            setTorrentDownloadItemId(id);

            TorrentDownloadItem downloadItem = (TorrentDownloadItem) DownloadFacade.getTorrentsArray().get(id);
            // As on a fresh start, the header and list stay empty if the download is no longer in
            // the torrent array.
            if (downloadItem != null) {

                TextView name = ((TextView) rootView.findViewById(com.fenribex.R.id.torrent_name));
                name.setText(downloadItem.getFileName());
                name.setSelected(true);

                ListView lv = ((ListView) rootView.findViewById(com.fenribex.R.id.torrent_files_list));

                lv.setAdapter(new TorrentFilesAdapter(mainActivity, downloadItem));
            }
        }
    }

    @Override
    protected void saveState(Bundle saveState) {
        super.saveState(saveState);
        // Saves the current id, which is 0 if none was set, so restoreState can find the torrent
        // again.
        saveState.putLong("TorrentFilesFragment.ARG_TORRENT_DOWNLOAD_ID", getTorrentDownloadItemId());
    }

    @Override
    public boolean back() {
        // If BaseFragment handles back, that result is used. Otherwise this section returns to the
        // torrents list and still reports the press as handled.
        if (super.back())
            return true;

        mainActivity.showTorrentsSection();

        return true;
    }

    @Override
    public int getPrimaryColor() {
        return android.support.v4.content.ContextCompat.getColor(getContext(), com.fenribex.R.color.main_torrent_files);
    }

    @Override
    public SectionToolbar getToolbar() {
        return toolbar;
    }

    public long getTorrentDownloadItemId() {
        return getArguments().getLong("TorrentFilesFragment.ARG_TORRENT_DOWNLOAD_ID");
    }

    @Override
    public void setTorrentDownloadItemId(long id) {
        getArguments().putLong("TorrentFilesFragment.ARG_TORRENT_DOWNLOAD_ID", id);
    }

    private void addListeners() {
        // Asks only for TASK_FILES_PROGRESS, the per-file level this list shows.
        ProgressReadLevel readLevels[] = {ProgressReadLevel.TASK_FILES_PROGRESS};
        FragmentDownloadListener listener = new FragmentDownloadListener(TorrentFilesFragment.class.getName(), readLevels) {
            @Override
            public void onProgress(final TorrentDownloadItem item, int progress) {
                updateListRow(item);
            }
        };

        DownloadFacade.addDownloadListener(listener);
    }

    private synchronized void postUpdateToList(ListView lv, final TorrentFilesAdapter adapter, final View view, final TorrentFileDownload torrentFileDownload) {
        // View.post runs the redraw on the list's UI thread, whatever thread delivered the
        // progress event; the final parameters let the Runnable capture them.
        lv.post(new Runnable() {
            @Override
            public void run() {
                adapter.updateView(view, torrentFileDownload);
            }
        });
    }

    private void removeListeners() {
        DownloadFacade.removeDownloadListener(TorrentFilesFragment.class.getName());
    }

    public void updateListRow(final DownloadItem item) {
        // The event's item does not pick rows: every visible row is checked against the torrent
        // this fragment shows.
        if (!rowUpdatesAllowed) {
            return;
        }

        if (rootView == null) {
            return;
        }

        Object tag = rootView.getTag();
        if (tag == null) {
            return;
        }

        ListView lv = (ListView) tag;

        int firstVisibleIndex = lv.getFirstVisiblePosition();
        int lastVisibleIndex = lv.getLastVisiblePosition();

        TorrentFilesAdapter adapter = (TorrentFilesAdapter) lv.getAdapter();

        // If the download was removed or no id is set, the item is null, torrentFiles becomes null
        // and the method returns.
        TorrentDownloadItem torrentDownloadItem = (TorrentDownloadItem) DownloadFacade.getTorrentsArray().get(getTorrentDownloadItemId());

        TorrentFileDownload[] torrentFiles = torrentDownloadItem == null ? null : torrentDownloadItem.getTorrentFiles();

        if (torrentFiles == null) {
            return;
        }

        // Walks adapter positions from the first to the last visible row, both inclusive.
        for (int index = firstVisibleIndex; index <= lastVisibleIndex; index++) {
            TorrentFileDownload torrentFileDownload = torrentFiles[index];
            if (torrentFileDownload.isProgressChanged()) {

                // Child views cover only the visible rows, so the child index is the position
                // minus the first visible one: with position 10 first visible, file 12 is child 2.
                View view = lv.getChildAt(index - lv.getFirstVisiblePosition());
                // A missing child ends the whole scan, not just this row.
                if (view == null) {
                    return;
                }

                postUpdateToList(lv, adapter, view, torrentFileDownload);
            }
        }
    }

}
