/*
 * Shows active file downloads in a ListView whose adapter wraps DownloadFacade.getFilesArray().
 * Between attach and detach a FileDownloadsListener is registered under the class name. File
 * events go to updateListRow, which redraws one visible row, or to updateList, which redraws the
 * whole list. Both post the adapter work to the list's message queue and are dropped while
 * canUpdate is false during a fling. The root view is inflated once and reused, and it carries the
 * ListView as its tag so the update methods can find it. The floating button opens
 * AddDownloadLinkDialog.
 */
package com.fenribex.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fenribex.R;
import com.fenribex.common.view.sections.base.FragmentSection;
import com.fenribex.common.view.toolbar.SectionToolbar;
import com.fenribex.download.DownloadFacade;
import com.fenribex.download.DownloadItem;
import com.fenribex.download.DownloadType;
import com.fenribex.download.ProgressReadLevel;
import com.fenribex.ratings.RateAppEventListener;
import com.fenribex.util.UIUtils;
import com.fenribex.view.adapters.ActiveDownloadsAdapter;
import com.fenribex.view.adapters.DownloadItemsHolder;
import com.fenribex.view.dialogs.AddDownloadLinkDialog;
import com.fenribex.view.toolbar.ActiveDownloadsToolbar;

public class ActiveDownloadsFragment extends BaseFragment implements FragmentSection {

    /**
     * Inflated once and reused across onCreateView calls; its tag holds the ListView.
     */
    private View rootView;
    private ActiveDownloadsToolbar toolbar;

    /**
     * True after inflation and false only while the list is flinging. Events arriving during a
     * fling are dropped, and the next event after it redraws.
     */
    boolean canUpdate;

    @Override
    public void initialize(Bundle args) {
        // BaseFragment.getSectionNumber reads this value back from the arguments.
        args.putInt("BaseFragment.ARG_SECTION_NUMBER", 4);
        setArguments(args);
    }

    private void addListeners() {
        // The id passed here must equal the one removeListeners uses, or the listener stays
        // registered. TASK_PROGRESS is the progress level requested for this section.
        DownloadFacade.addDownloadListener(new FileDownloadsListener(this,
                                                                     ActiveDownloadsFragment.class.getName(),
                                                                     new ProgressReadLevel[] {
                                                                             ProgressReadLevel.TASK_PROGRESS}));
    }

    private void removeListeners() {
        DownloadFacade.removeDownloadListener(ActiveDownloadsFragment.class.getName());
    }

    @Override
    public SectionToolbar getToolbar() {
        return toolbar;
    }

    @Override
    public int getPrimaryColor() {
        return ContextCompat.getColor(getContext(), R.color.main_active_downloads);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Rebuilt only when there is no toolbar yet or it belongs to another activity, for example
        // after the activity is recreated.
        if (toolbar == null || toolbar.getContext() != activity) {
            toolbar = new ActiveDownloadsToolbar(activity, this);
        }
        // Paired with removeListeners in onDetach, so events reach the fragment only while it is
        // attached.
        addListeners();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        removeListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mainActivity is set in BaseFragment.onAttach and is null after detach.
        if (mainActivity != null)
            RateAppEventListener.INSTANCE.checkAndShow(mainActivity, DownloadType.FILE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_active_downloads, container, false);
            ListView listView = (ListView) rootView.findViewById(R.id.active_downloads_list);
            // The adapter is created once here; later events only notify it or update rows, and
            // never swap it.
            listView.setAdapter(new ActiveDownloadsAdapter(mainActivity, new DownloadItemsHolder(DownloadFacade.getFilesArray())));
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {

                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // For example, when a fling starts canUpdate turns false; touch scrolling or
                    // idle makes it true again.
                    canUpdate = scrollState != SCROLL_STATE_FLING;
                }
            });
            canUpdate = true;

            FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
            UIUtils.fixFabMargins(mainActivity, fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddDownloadLinkDialog
                            .<AddDownloadLinkDialog>newInstance()
                            .showDialog(mainActivity);
                }
            });

            // The tag lets updateList and updateListRow reach the list without a view lookup.
            rootView.setTag(listView);
        } else {
            // On reuse, the cached view is taken off its old parent, because a view with a parent
            // cannot be added to another container.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    public void updateList() {
        if (!canUpdate) return;

        if (rootView == null)
            return;

        ListView listView = (ListView) rootView.getTag();
        if (listView == null)
            return;

        // In a full update the row view and position are unused, so null and -1 are passed.
        postUpdateToList(listView, (ActiveDownloadsAdapter) listView.getAdapter(), true, null, -1);
    }


    /**
     * Posting runs the adapter calls on the list's UI thread, whatever thread the download event
     * came from. If fullUpdate is true the whole data set is redrawn; otherwise only the given row
     * view is refreshed at itemPosition.
     */
    private synchronized void postUpdateToList(final ListView listView, final ActiveDownloadsAdapter adapter,
                                               final boolean fullUpdate, final View listItemView,
                                               final int itemPosition) {

        if (fullUpdate) {
            listView.post(new Runnable() {

                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } else {

            listView.post(new Runnable() {

                @Override
                public void run() {
                    adapter.updateValues(listItemView, itemPosition);
                }
            });
        }
    }

    @Override
    protected boolean checkPermissions() {
        // Returning true makes BaseFragment.onViewCreated apply its storage check, dimming the
        // view when storage is not initialized and permission is missing.
        return true;
    }

    public void updateListRow(DownloadItem item) {
        if (!canUpdate) return;

        if (rootView == null)
            return;

        ListView listView = (ListView) rootView.getTag();
        if (listView == null)
            return;

        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();

        ActiveDownloadsAdapter adapter = (ActiveDownloadsAdapter) listView.getAdapter();

        // only rows currently on screen are updated
        int itemPosition = adapter.getItemIndex(item);
        // Any index outside the visible range, including a negative one, ends the update.
        if (itemPosition < firstVisiblePosition || itemPosition > lastVisiblePosition) return;

        View listItemView = listView.getChildAt(itemPosition - firstVisiblePosition);
        // The child can be missing even inside the range, so a null view also stops the update.
        if (listItemView == null) return;

        postUpdateToList(listView, adapter, false, listItemView, itemPosition);
    }

    /**
     * Download listener of ActiveDownloadsFragment. Only file downloads are shown there, so torrent
     * events are ignored. Progress and state changes redraw the item's row; list changes redraw the
     * whole list.
     */
    static class FileDownloadsListener extends DownloadFacade.DownloadListenerImpl {

        /**
         * Held only while registered, since the fragment removes this listener on detach.
         */
        private final ActiveDownloadsFragment fragment;

        FileDownloadsListener(ActiveDownloadsFragment fragment, String id, ProgressReadLevel[] progressReadLevels) {
            super(id, progressReadLevels);
            this.fragment = fragment;
        }

        @Override
        public void onItemProgressUpdated(DownloadType type, DownloadItem item) {
            if (type == DownloadType.FILE)
                fragment.updateListRow(item);
        }

        @Override
        public void onItemStateChanged(DownloadType type, DownloadItem item) {
            if (type == DownloadType.FILE)
                fragment.updateListRow(item);
        }

        @Override
        public void onListChanged(DownloadType type) {
            if (type == DownloadType.FILE)
                fragment.updateList();
        }
    }
}
