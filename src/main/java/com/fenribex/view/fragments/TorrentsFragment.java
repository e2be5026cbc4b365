/*
 * Lists all torrent downloads and keeps their rows current as downloads report progress.
 * onCreateView builds the list once over a DownloadItemsHolder wrapping DownloadFacade's torrent
 * array and keeps it as the root view's tag. A listener added in onAttach and removed in onDetach
 * sends progress events to updateListRow, which redraws one visible row. Torrent list changes go
 * to updateList, which refreshes the whole adapter. Both post their work to the list and are
 * skipped while it flings, and onResume offers the rate-app prompt for torrent downloads.
 */
package com.fenribex.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fenribex.common.view.sections.base.FragmentSection;
import com.fenribex.common.view.toolbar.SectionToolbar;
import com.fenribex.download.DownloadFacade;
import com.fenribex.download.DownloadItem;
import com.fenribex.download.DownloadType;
import com.fenribex.download.ProgressReadLevel;
import com.fenribex.download.TorrentDownloadItem;
import com.fenribex.ratings.RateAppEventListener;
import com.fenribex.view.adapters.DownloadItemsHolder;
import com.fenribex.view.adapters.TorrentsAdapter;
import com.fenribex.view.toolbar.TorrentsToolbar;

public class TorrentsFragment extends BaseFragment implements FragmentSection {

    private View rootView;
    private TorrentsToolbar toolbar;

    boolean rowUpdatesAllowed;

    @Override
    protected boolean checkPermissions() {
        return true;
    }

    @Override
    public void initialize(Bundle args) {
        // 5 is this section's number, stored under the shared section-number key.
        args.putInt("BaseFragment.ARG_SECTION_NUMBER", 5);
        setArguments(args);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (toolbar == null || toolbar.getContext() != activity)
            toolbar = new TorrentsToolbar(activity, this);
        addListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(com.fenribex.R.layout.fragment_torrents, container, false);

            ListView lv = ((ListView) rootView.findViewById(com.fenribex.R.id.torrents_list));

            lv.setAdapter(new TorrentsAdapter(mainActivity, new DownloadItemsHolder(DownloadFacade.getTorrentsArray())));
            lv.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Updates pause only during a fling and resume on idle or a touch scroll;
                    // skipped events are not replayed.
                    rowUpdatesAllowed = (scrollState != SCROLL_STATE_FLING);
                }
            });
            rowUpdatesAllowed = true;

            // updateList and updateListRow read the list back from this tag, and both return early
            // while it is null.
            rootView.setTag(lv);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        removeListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mainActivity != null) {
            RateAppEventListener.INSTANCE.checkAndShow(mainActivity, DownloadType.TORRENT);
        }
    }

    @Override
    public int getPrimaryColor() {
        return android.support.v4.content.ContextCompat.getColor(getContext(), com.fenribex.R.color.main_torrents);
    }

    @Override
    public SectionToolbar getToolbar() {
        return toolbar;
    }

    private void addListeners() {
        // Requests overall task progress and task info rather than per-file progress.
        ProgressReadLevel readLevels[] = {ProgressReadLevel.TASK_PROGRESS, ProgressReadLevel.TASK_INFO};
        FragmentDownloadListener listener = new FragmentDownloadListener(TorrentsFragment.class.getName(), readLevels) {
            @Override
            public void onProgress(TorrentDownloadItem item, int progress) {
                updateListRow(item);
            }
            @Override
            public void onListChanged(DownloadType type) {
                // Changes to other download types also reach this listener, but only torrent list
                // changes refresh this list.
                if (type == DownloadType.TORRENT) updateList();
            }
        };

        DownloadFacade.addDownloadListener(listener);
    }

    private synchronized void postUpdateToList(ListView lv, final TorrentsAdapter adapter, final boolean notify, final View view, final int position) {
        // With notify true the whole adapter is refreshed and view and position are ignored, which
        // is why updateList passes null and -1.
        if (notify) {
            lv.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            lv.post(new Runnable() {
                @Override
                public void run() {
                    adapter.updateView(view, position);
                }
            });
        }
    }

    private void removeListeners() {
        DownloadFacade.removeDownloadListener(TorrentsFragment.class.getName());
    }

    public void updateList() {
        // A list change that arrives during a fling is dropped, with no retry once the fling ends.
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
        TorrentsAdapter adapter = (TorrentsAdapter) lv.getAdapter();
        postUpdateToList(lv, adapter, true, null, -1);
    }

    public void updateListRow(DownloadItem item) {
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

        TorrentsAdapter adapter = (TorrentsAdapter) lv.getAdapter();
        // Any negative index falls below the first visible position, which is 0 or more, so the
        // range check below skips it.
        int index = adapter.getItemIndex(item);
        // Only rows on screen are redrawn: with rows 3 to 8 visible, an item at index 10 is
        // skipped.
        if (index < firstVisibleIndex || index > lastVisibleIndex) {
            return;
        }

        // Child views cover only the visible rows, so index 5 with row 3 first visible is child 2.
        View view = lv.getChildAt(index - lv.getFirstVisiblePosition());
        if (view == null) {
            return;
        }

        // Passes notify false so that only this row's view is updated, at its adapter position.
        postUpdateToList(lv, adapter, false, view, index);
    }

}
