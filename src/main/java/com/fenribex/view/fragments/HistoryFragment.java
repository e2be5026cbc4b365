/*
 * Shows browsing history in a RecyclerView, one calendar month per load, starting with the current
 * month and moving back. setDates sets both month cursors to the current month and records the
 * oldest and newest visit dates. Each load queries the month at cursorMonth and then steps it back
 * one month. The first load fills a new adapter, and later months are appended when the scroll
 * listener sees the last row; empty months are skipped until the oldest visit is passed. On
 * re-attach, a visit newer than the last one seen replaces the adapter's first section. Row clicks
 * open the URL or ask to delete the entry.
 */
package com.fenribex.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenribex.R;
import com.fenribex.common.view.sections.TopAppSectionManager;
import com.fenribex.common.view.sections.browser.HistorySection;
import com.fenribex.common.view.toolbar.HistoryToolbar;
import com.fenribex.common.view.toolbar.SectionToolbar;
import com.fenribex.dao.BrowsingHistoryEntity;
import com.fenribex.history.BrowsingHistoryManager;
import com.fenribex.view.adapters.HistoryAdapter;
import com.fenribex.view.dialogs.RemoveHistoryDialog;
import android.support.v7.widget.DividerItemDecoration;
import com.fenribex.view.widget.ItemClickSupport;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The view is built once. Later attaches only check for newer visits, while refresh rebuilds the
 * list from the current month.
 */
public class HistoryFragment extends BaseFragment implements HistorySection {

    private HistoryToolbar toolbar;
    private View rootView;

    /**
     * Lower bound for skipping empty months; falls back to the epoch when no oldest entry has a
     * date.
     */
    private Date firstVisitDate;
    /**
     * Newest visit already shown. A later visit found on re-attach triggers a reload of the recent
     * months.
     */
    private Date latestVisitDate;

    /**
     * Month the list was loaded at. It is never moved, so refreshHistoryList can query forward
     * from it.
     */
    private MonthStartTime startMonth;
    /**
     * Next month to query. Every call to loadLastBrowsingHistory moves it back by one.
     */
    private MonthStartTime cursorMonth;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(toolbar == null || toolbar.getContext() != activity)
            toolbar = new HistoryToolbar(activity, this);
        // rootView is non-null only after onCreateView built the list, so this path refreshes an
        // existing list instead of building one.
        if (rootView != null)
            refreshHistoryList();
    }

    @Override
    protected boolean checkPermissions() {
        return false;
    }

    public int getPrimaryColor() {
        return ContextCompat.getColor(this.getContext(), R.color.main_history);
    }

    public SectionToolbar getToolbar() {
        return toolbar;
    }

    public void initialize(Bundle args) {
        args.putInt("BaseFragment.ARG_SECTION_NUMBER", 11);
        this.setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first creation loads history. Later calls detach the kept view from its old
        // parent so it can be added again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_history, container, false);
            final RecyclerView historyList = (RecyclerView) rootView.findViewById(R.id.history_list);
            PADisabledLinearLayoutManager layoutManager = new PADisabledLinearLayoutManager(rootView.getContext());
            historyList.setLayoutManager(layoutManager);
            historyList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            historyList.addOnScrollListener(new LoadMoreOnScrollListener(this, layoutManager, historyList));
            final ItemClickSupport itemClickSupport = ItemClickSupport.addTo(historyList);
            itemClickSupport.setOnItemClickListener(new HistoryItemClickListener(this));
            loadHistoryList();
        } else {
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Query bounds run from the first day of the cursor month to the first day of the following
     * month. For example, with the cursor at month 2 the bounds are the 1st of month 2 and the 1st
     * of month 3, and the cursor then moves to month 1. A copy is advanced so the cursor itself is
     * not moved forward.
     */
    private List loadLastBrowsingHistory() {
        final Date start = cursorMonth.getDate();
        final Date end = cursorMonth.copy().nextMonth().getDate();
        cursorMonth.previousMonth();
        return BrowsingHistoryManager.INSTANCE.getLastBrowsingHistory(start, end);
    }

    /**
     * setDates resets both cursors, and a new adapter replaces the old one, so any months loaded
     * before are dropped.
     */
    private void loadHistoryList() {
        setDates();
        boolean isHistoryEmpty = BrowsingHistoryManager.INSTANCE.getBrowsingHistoryCount() == 0;
        showPlaceholderOrHistoryList(isHistoryEmpty);
        final RecyclerView historyList = (RecyclerView) rootView.findViewById(R.id.history_list);
        historyList.setAdapter(new HistoryAdapter(getContext(), loadLastBrowsingHistory()));
        // If the current month is empty but history exists, older months are pulled at once so the
        // list does not open blank.
        if (historyList.getAdapter().getItemCount() == 0 && !isHistoryEmpty) loadMoreHistoryItems(historyList);
    }

    /**
     * Worked case: the oldest visit falls mid month 5. After month 6 is queried the cursor is
     * month 5, whose end (the 1st of month 6) is after that visit, so month 5 is queried too. The
     * cursor is then month 4, whose end (the 1st of month 5) is before the visit, so the loop
     * stops.
     */
    final void loadMoreHistoryItems(RecyclerView historyList) {
        HistoryAdapter listAdapter = ((HistoryAdapter)historyList.getAdapter());
        List newItems;
        // Empty months are skipped until one has entries or the cursor's month ends before
        // firstVisitDate. At least one month is queried, and the last result is added even if
        // empty.
        do
            newItems = loadLastBrowsingHistory();
        while (newItems.isEmpty() && cursorMonth.copy().nextMonth().getDate().compareTo(firstVisitDate) > 0);
        listAdapter.add(newItems);
    }

    final void onHistoryItemClicked(RecyclerView parent, int position, View view) {
        // Only BrowsingHistoryEntity rows react; any other item type is ignored.
        Object value = ((HistoryAdapter)parent.getAdapter()).getItem(position);
        if (value instanceof BrowsingHistoryEntity) {
            BrowsingHistoryEntity entity = (BrowsingHistoryEntity)value;
            // A tap on the delete view opens a confirmation dialog carrying the id, title and
            // adapter position. Any other tap opens the URL.
            if (view.getId() == R.id.h_delete)
                RemoveHistoryDialog.newInstance(entity.getId(), entity.getTitle(), position).showDialog(mainActivity);
            else
                TopAppSectionManager.openUrlInNewOrCurrentTab(mainActivity, entity.getUrl());
        }
    }

    public void refresh() {
        if (rootView != null)
            loadHistoryList();
    }


    @Override
    public void removeHistoryItem(final Long id, final int adapterPosition) {
        final RecyclerView historyList = (RecyclerView) rootView.findViewById(R.id.history_list);
        removeHistoryItem(historyList, id, adapterPosition);
    }

    /**
     * When the count is zero only the placeholder is updated. Otherwise the list is touched only
     * if the stored newest visit is older than the one now in storage.
     */
    private void refreshHistoryList() {
        long browsingHistoryCount = BrowsingHistoryManager.INSTANCE.getBrowsingHistoryCount();
        showPlaceholderOrHistoryList(browsingHistoryCount == 0);
        if (browsingHistoryCount > 0) {
            BrowsingHistoryEntity lastEntry = BrowsingHistoryManager.INSTANCE.getLastBrowsingHistory();
            if (lastEntry != null && lastEntry.getVisitDate() != null)
                if (latestVisitDate.compareTo(lastEntry.getVisitDate()) < 0) {
                    final Date visitDate = startMonth.getDate();
                    // The range spans two months from the first day of startMonth. For example,
                    // startMonth at month 4 gives the 1st of month 4 to the 1st of month 6. The
                    // query result goes to adapter.set at index 0.
                    final Date endDate = startMonth.copy().nextMonth().nextMonth().getDate();
                    final List history = BrowsingHistoryManager.INSTANCE.getLastBrowsingHistory(visitDate, endDate);
                    final RecyclerView historyList = (RecyclerView) rootView.findViewById(R.id.history_list);
                    ((HistoryAdapter)historyList.getAdapter()).set(0, history);
                    // Recording the new latest visit stops the same entry from triggering another
                    // reload on the next attach.
                    latestVisitDate = lastEntry.getVisitDate();
                }
        }
    }

    private void removeHistoryItem(RecyclerView historyList, Long id, int adapterPosition) {
        HistoryAdapter listAdapter = ((HistoryAdapter)historyList.getAdapter());
        Object value = listAdapter.getItem(adapterPosition);
        if (value instanceof BrowsingHistoryEntity) {
            BrowsingHistoryEntity entity = (BrowsingHistoryEntity)value;
            // Deletes only if the row at that position still has the given id, so a position that
            // now holds another entry deletes nothing.
            if (entity.getId().equals(id)) {
                BrowsingHistoryManager.INSTANCE.delete(entity);
                listAdapter.remove(entity, adapterPosition);
            }
        }
    }

    private void setDates() {
        // Both cursors start at the current month from the system calendar.
        startMonth = new MonthStartTime();
        cursorMonth = new MonthStartTime();
        BrowsingHistoryEntity oldestEntry = BrowsingHistoryManager.INSTANCE.getFirstBrowsingHistory();
        if (oldestEntry != null)
            firstVisitDate = oldestEntry.getVisitDate();
        if (firstVisitDate == null)
            firstVisitDate = new Date(0L);
        BrowsingHistoryEntity latestEntry = BrowsingHistoryManager.INSTANCE.getLastBrowsingHistory();
        if (latestEntry != null)
            latestVisitDate = latestEntry.getVisitDate();
        // The null fallbacks apply only when no value has been set yet; an earlier value is kept
        // if the manager later returns no entry.
        if (latestVisitDate == null)
            latestVisitDate = new Date();
    }

    private void showPlaceholderOrHistoryList(boolean showPlaceholder) {
        final View emptyHistoryPlaceholder = rootView.findViewById(R.id.history_placeholder);
        final RecyclerView historyList = (RecyclerView) rootView.findViewById(R.id.history_list);
        if (showPlaceholder) {
            historyList.setVisibility(View.GONE);
            emptyHistoryPlaceholder.setVisibility(View.VISIBLE);
        } else {
            emptyHistoryPlaceholder.setVisibility(View.GONE);
            historyList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the next older month of history once the last row of the list is visible.
     */
    static class LoadMoreOnScrollListener extends RecyclerView.OnScrollListener {

        private final HistoryFragment fragment;
        private final PADisabledLinearLayoutManager layoutManager;
        private final RecyclerView historyList;

        LoadMoreOnScrollListener(HistoryFragment fragment, PADisabledLinearLayoutManager layoutManager, RecyclerView historyList) {
            this.fragment = fragment;
            this.layoutManager = layoutManager;
            this.historyList = historyList;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Fires once the last row is visible. For example, with 20 items a last visible
            // position of 19 loads the next month.
            if (layoutManager.findLastVisibleItemPosition() >= historyList.getAdapter().getItemCount() - 1)
                fragment.loadMoreHistoryItems(historyList);
        }
    }

    /**
     * Passes history row clicks to the fragment, together with the clicked view.
     */
    static class HistoryItemClickListener implements ItemClickSupport.OnItemClickListener {

        private final HistoryFragment fragment;

        HistoryItemClickListener(HistoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClicked(RecyclerView recyclerView, int position, View view) {
            fragment.onHistoryItemClicked(recyclerView, position, view);
        }
    }

    /**
     * Holds a year and a Calendar month (0 to 11). getDate gives midnight at the start of the 1st
     * of that month in the default time zone. nextMonth and previousMonth change the instance in
     * place and return it, so callers copy first when the original must stay.
     */
    static class MonthStartTime {

        private int month;
        private int year;

        public MonthStartTime() {
            Calendar calendar = GregorianCalendar.getInstance();
            this.year = calendar.get(Calendar.YEAR);
            this.month = calendar.get(Calendar.MONTH);
        }

        public MonthStartTime copy() {
            // The constructor reads the current date, and those values are then overwritten with
            // this instance's year and month.
            MonthStartTime result = new MonthStartTime();
            result.year = this.year;
            result.month = this.month;
            return result;
        }

        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o != null && this.getClass() == o.getClass()) {
                MonthStartTime that = (MonthStartTime)o;
                return this.year == that.year && this.month == that.month;
            } else {
                return false;
            }
        }

        public Date getDate() {
            return (new GregorianCalendar(this.year, this.month, 1)).getTime();
        }

        public int hashCode() {
            int result = this.year;
            result = 31 * result + this.month;
            return result;
        }

        public MonthStartTime nextMonth() {
            // Wraps around the year: month 11 becomes month 0 of the next year. previousMonth does
            // the reverse, turning month 0 into month 11 of the previous year.
            if (this.month + 1 > 11) {
                this.month = 0;
                ++this.year;
            } else {
                ++this.month;
            }
            return this;
        }

        public MonthStartTime previousMonth() {
            if (this.month - 1 < 0) {
                this.month = 11;
                --this.year;
            } else {
                --this.month;
            }
            return this;
        }

    }

    /**
     * Vertical LinearLayoutManager with predictive item animations turned off. The history list
     * changes whole batches at once (see HistoryAdapter), which predictive animations cannot follow.
     */
    static class PADisabledLinearLayoutManager extends LinearLayoutManager {

        public PADisabledLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }
}
