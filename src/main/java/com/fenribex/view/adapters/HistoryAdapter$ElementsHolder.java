package com.fenribex.view.adapters;

import com.fenribex.R;
import com.fenribex.dao.BrowsingHistoryEntity;
import com.fenribex.util.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Keeps each appended batch in dayMaps as a map from negated day key to that day's entries. It
 * also keeps a flat list, elements, with each day's label placed before its entries. It sends all
 * adapter notifications itself.
 */
class HistoryAdapter$ElementsHolder {
    private final List dayMaps;
    private List elements;
    private HistoryAdapter adapter;

    HistoryAdapter$ElementsHolder(HistoryAdapter adapter) {
        this.adapter = adapter;
        dayMaps = new ArrayList();
    }

    private void addElements(Map orderedElements) {
        for (Map.Entry entry : (Set<Map.Entry>) orderedElements.entrySet()) {
            try {
                // Keys are stored negated, so they are negated again to recover the yyyyMMdd
                // value.
                elements.add(daysToString(0 - (Integer) entry.getKey()));
                for (BrowsingHistoryEntity browsingHistory : (List<BrowsingHistoryEntity>) entry.getValue()) {
                    elements.add(browsingHistory);
                }
            } catch (ParseException e) {
                Logger.e("mg", e.getMessage(), e);
            }
        }
    }

    private int calculateSize() {
        int size = 0;
        for (int i = 0; i < dayMaps.size(); i++) {
            calculateSize(i);
        }
        return size;
    }

    private int calculateSize(int position) {
        return calculateSize((Map) dayMaps.get(position));
    }

    // One date label per day plus that day's entries
    private int calculateSize(Map orderedElements) {
        int size = 0;
        for (Map.Entry entry : (Set<Map.Entry>) orderedElements.entrySet()) {
            size += ((List) entry.getValue()).size() + 1;
        }
        return size;
    }

    /**
     * Returns today's or yesterday's string resource, otherwise the date in the default locale's
     * medium style.
     */
    private String daysToString(int days) throws ParseException {
        int today = toDays(new Date());
        if (today == days) {
            return adapter.context.getString(R.string.browsing_history_msg_today);
        }
        // Yesterday comes from Calendar so month and year boundaries roll over correctly.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        if (toDays(yesterday.getTime()) == days) {
            return adapter.context.getString(R.string.browsing_history_msg_yesterday);
        }
        Date date = HistoryAdapter.dayFormat.parse(Integer.toString(days));
        Calendar.getInstance().setTime(date);
        return SimpleDateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    /**
     * Builds the flat list from dayMaps; it runs only while elements is still null.
     */
    private void initializeElements() {
        if (elements == null) {
            elements = new ArrayList(this.calculateSize());
            for (Map elementsOrderedByDate : (List<Map>) dayMaps) {
                addElements(elementsOrderedByDate);
            }
        }
    }

    private void replaceElements(int start, int size, Map orderedElements) {
        // This is a subList view, so clearing and adding through it rewrites the size rows from
        // start of elements. Rows after them stay and shift.
        List list = elements.subList(start, start + size);
        list.clear();
        for (Map.Entry entry : (Set<Map.Entry>) orderedElements.entrySet()) {
            try {
                list.add(daysToString(0 - (Integer) entry.getKey()));
                for (BrowsingHistoryEntity browsingHistory : (List<BrowsingHistoryEntity>) entry.getValue()) {
                    list.add(browsingHistory);
                }
            } catch (ParseException e) {
                Logger.e("mg", e.getMessage(), e);
            }
        }
    }

    // Keys are negated yyyyMMdd values, so the newest day comes first
    private Map sortElements(List browsingHistory) {
        SortedMap orderedElements = new TreeMap();
        for (BrowsingHistoryEntity browsingHistoryEntity : (List<BrowsingHistoryEntity>) browsingHistory) {
            // Negation makes TreeMap's ascending order put the newest day first, since a larger
            // day number becomes a smaller key.
            int days = 0 - this.toDays(browsingHistoryEntity.getVisitDate());
            if (orderedElements.get(days) == null) {
                orderedElements.put(days, new ArrayList());
            }
            ((List) orderedElements.get(days)).add(browsingHistoryEntity);
        }
        return orderedElements;
    }

    private int toDays(Date date) {
        return Integer.parseInt(HistoryAdapter.dayFormat.format(date));
    }

    public void append(List browsingHistory) {
        // getItemCount builds elements from the existing batches before the new one is added, and
        // the count marks where the inserted rows start.
        int itemCount = adapter.getItemCount();
        Map elementsOrderedByDate = sortElements(browsingHistory);
        // Must come after the count above: if the batch were in dayMaps first, initializeElements
        // would include it and addElements would add it again.
        dayMaps.add(elementsOrderedByDate);
        addElements(elementsOrderedByDate);
        adapter.notifyItemRangeInserted(itemCount, elements.size() - itemCount);
    }

    public Object getElement(int position) {
        if (this.elements == null) {
            initializeElements();
        }
        return this.elements.get(position);
    }

    /**
     * Returns 0 for a day label, 1 for an entry and -1 for anything else.
     */
    public int getElementType(int position) {
        if (this.elements == null) {
            initializeElements();
        }
        Object element = this.elements.get(position);
        if (element instanceof String) {
            return 0;
        }
        if (element instanceof BrowsingHistoryEntity) {
            return 1;
        }
        return -1;
    }

    public int getSize() {
        if (this.elements == null) {
            initializeElements();
        }
        return this.elements.size();
    }

    public void remove(BrowsingHistoryEntity history, int position) {
        int labelPosition;
        int elementPosition;
        // Maps the flat position to a batch, a day key, the index within that day and the flat
        // index of that day's label.
        HistoryAdapter$ElementSearcher elementSearcher = new HistoryAdapter$ElementSearcher(dayMaps, position);
        elementSearcher.find();
        if (elementSearcher.getDataIndex() < 0) {
            return;
        }
        Map dayMap = (Map) dayMaps.get(elementSearcher.getDataIndex());
        List dayHistories = (List) dayMap.get(elementSearcher.getEntryKey());
        // Acts only if the entry found is this exact object.
        if (((BrowsingHistoryEntity) dayHistories.get(elementPosition = elementSearcher.getLocalElementIndex())) == history) {
            dayHistories.remove(elementPosition);
            // The entry row goes first; its label sits before it, so the label's flat index is
            // unchanged.
            elements.remove(position);
            if (dayHistories.isEmpty()) {
                dayMap.remove(elementSearcher.getEntryKey());
                // Once a day has no entries left, its label row is removed too.
                elements.remove(labelPosition = elementSearcher.getGlobalLabelIndex());
                adapter.notifyItemRangeRemoved(labelPosition, 2);
                int start = labelPosition + 1;
                // Every row after the removed one has shifted up by one, so all of them are
                // rebound.
                adapter.notifyItemRangeChanged(start, adapter.getItemCount() - labelPosition - 1);
            } else {
                adapter.notifyItemRemoved(position);
                int start = position + 1;
                adapter.notifyItemRangeChanged(start, adapter.getItemCount() - position - 1);
            }
        }
    }

    /**
     * With no batches yet this just appends.
     */
    public void replace(int position, List browsingHistory) {
        if (this.dayMaps.isEmpty()) {
            this.append(browsingHistory);
            return;
        }
        // The batch's rows start after the rows of the batches before it.
        int start = 0;
        for (int i = 0; i < position; i++) {
            start += calculateSize(i);
        }
        int oldSize = calculateSize(position);
        Map elementsOrderedByDate = sortElements(browsingHistory);
        int newSize = calculateSize(elementsOrderedByDate);
        dayMaps.set(position, elementsOrderedByDate);
        replaceElements(start, oldSize, elementsOrderedByDate);
        // Sent as a full remove followed by an insert at the batch's place, not as a change.
        adapter.notifyItemRangeRemoved(start, oldSize);
        adapter.notifyItemRangeInserted(start, newSize);
    }
}
