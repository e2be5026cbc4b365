/*
 * Shows browsing history in a RecyclerView as a flat list of date-label rows, each followed by the
 * entries visited on that day, with the newest day first within each batch. Each list given to the
 * constructor, add or set becomes one batch. ElementsHolder groups the batch by day into a sorted
 * map, keeps these maps in dayMaps in arrival order, and mirrors them as a flattened row list that
 * the adapter callbacks read by position. ElementSearcher turns a row position back into a batch,
 * day and entry index, so that remove can edit both structures. ElementsHolder reports every
 * change to RecyclerView through its notify calls.
 */
package com.fenribex.view.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenribex.R;
import com.fenribex.common.image.ImageFacade;
import com.fenribex.dao.BrowsingHistoryEntity;
import com.fenribex.util.Logger;
import com.fenribex.util.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class HistoryAdapter extends RecyclerView.Adapter {
    /**
     * Formats a Date as an eight-digit yyyyMMdd string. toDays parses that string into an int used
     * as the day key, and daysToString parses it back into a Date for the label.
     */
    static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    /**
     * Package-visible because ElementsHolder reads it to load the Today and Yesterday strings.
     */
    Context context;
    private ElementsHolder elementsHolder;

    public HistoryAdapter(Context context, List browsingHistory) {
        // Must be set before ElementsHolder is built and filled, because append creates label rows
        // through daysToString, which reads this context.
        this.context = context;
        elementsHolder = new ElementsHolder(this);
        elementsHolder.append(browsingHistory);
    }

    private void configureDateViewHolder(String entry, DateViewHolder viewHolder) {
        viewHolder.dateText.setText(entry);
    }

    private void configureHistoryViewHolder(BrowsingHistoryEntity browsingHistory, HistoryElementViewHolder viewHolder) {
        // An entry with an empty title is shown by the path part of its URL, and the second line
        // shows the domain.
        String title = TextUtils.isEmpty(browsingHistory.getTitle()) ? Utils.getPathFromUrl(browsingHistory.getUrl()) : browsingHistory.getTitle();
        String domain = Utils.getDomainFromUrl(browsingHistory.getUrl());
        String favIcon = browsingHistory.getFavIcon();
        viewHolder.title.setText(title);
        viewHolder.description.setText(domain);
        // Both branches set padding because a recycled holder may carry the other case's padding.
        // A favicon fills the view with no inset, while the placeholder is inset by 8 pixels on
        // each side, since setPadding takes pixels.
        if (!TextUtils.isEmpty(favIcon)) {
            viewHolder.icon.setPadding(0, 0, 0, 0);
            ImageFacade.load(viewHolder.icon, favIcon);
        } else {
            viewHolder.icon.setPadding(8, 8, 8, 8);
            viewHolder.icon.setImageDrawable(ContextCompat.getDrawable(viewHolder.icon.getContext(), R.drawable.ic_favicon_placeholder));
        }
    }

    /**
     * Appends the list as a new batch after all existing rows. A day already shown by an earlier
     * batch gets its own second label and is not merged with it.
     */
    public void add(List browsingHistory) {
        elementsHolder.append(browsingHistory);
    }

    /**
     * Returns either a label String or a BrowsingHistoryEntity, matching the view type at the same
     * position.
     */
    public Object getItem(int position) {
        return elementsHolder.getElement(position);
    }

    @Override
    public int getItemCount() {
        // Counts the label rows as well as the entries.
        return elementsHolder.getSize();
    }

    @Override
    public int getItemViewType(int position) {
        return elementsHolder.getElementType(position);
    }

    // View type 0 is a date header, 1 is a history entry
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Object content = elementsHolder.getElement(position);
        switch (viewHolder.getItemViewType()) {
            case 0: {
                configureDateViewHolder((String) content, (DateViewHolder) viewHolder);
                break;
            }
            case 1: {
                configureHistoryViewHolder((BrowsingHistoryEntity) content, (HistoryElementViewHolder) viewHolder);
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        // Any view type other than 0 or 1 leaves viewHolder null, and that null is returned.
        switch (viewType) {
            case 0: {
                View view = layoutInflater.inflate(R.layout.history_sub_header, viewGroup, false);
                viewHolder = new DateViewHolder(view);
                break;
            }
            case 1: {
                View view = layoutInflater.inflate(R.layout.history_item, viewGroup, false);
                viewHolder = new HistoryElementViewHolder(view);
                break;
            }
        }
        return viewHolder;
    }

    /**
     * Removes the entry only when the row at position is this exact instance, compared by
     * reference. ElementsHolder.remove checks identity again against its day list.
     */
    public void remove(BrowsingHistoryEntity history, int position) {
        if (this.getItem(position) == history) {
            elementsHolder.remove(history, position);
        }
    }

    /**
     * position here is a batch index in dayMaps, not a row position. When there are no batches
     * yet, the list is appended instead.
     */
    public void set(int position, List browsingHistory) {
        elementsHolder.replace(position, browsingHistory);
    }

    /**
     * Holds the h_date text view of a history_sub_header row.
     */
    static class DateViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText;

        public DateViewHolder(View view) {
            super(view);
            dateText = (TextView) view.findViewById(R.id.h_date);
        }
    }

    /**
     * Holds the icon, title, description and delete views of a history_item row.
     */
    static class HistoryElementViewHolder extends RecyclerView.ViewHolder {
        public TextView description;
        public ImageView icon;
        public TextView title;
        private ImageView deleteButton;

        public HistoryElementViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.h_icon);
            title = (TextView) view.findViewById(R.id.h_title);
            description = (TextView) view.findViewById(R.id.h_description);
            deleteButton = (ImageView) view.findViewById(R.id.h_delete);
        }
    }

    /**
     * Maps a flat list position to the batch, day and entry it stands for. The flat list holds, for
     * every batch in dayMaps and every day in that batch's order, one label row followed by the day's
     * entries. A position that is not an entry row is not found: getDataIndex() then stays -1.
     */
    static class ElementSearcher {
        private final List dayMaps;
        private final int position;

        /**
         * Every result stays at -1 or null until find() runs and locates an entry row.
         */
        private int dataIndex = -1;
        private Object entryKey;
        private int localElementIndex = -1;
        private int globalLabelIndex = -1;

        ElementSearcher(List dayMaps, int position) {
            this.dayMaps = dayMaps;
            this.position = position;
        }

        /**
         * Walks the days in batch order, advancing labelIndex by each day's size plus one for its
         * label. Example: one batch with days of 2 and 3 entries gives rows 0 label, 1-2 entries,
         * 3 label, 4-6 entries. For position 5, the first day fails (5 > 2) and labelIndex becomes
         * 3. The second day then matches with localElementIndex 5 - 3 - 1 = 1 and globalLabelIndex
         * 3. Position 3 matches no day, because a label row is never strictly greater than its own
         * labelIndex.
         */
        public void find() {
            int labelIndex = 0;
            for (int i = 0; i < dayMaps.size(); i++) {
                for (Map.Entry entry : (Set<Map.Entry>) ((Map) dayMaps.get(i)).entrySet()) {
                    int size = ((List) entry.getValue()).size();
                    // Entries of this day occupy labelIndex + 1 .. labelIndex + size.
                    if (position > labelIndex && position <= labelIndex + size) {
                        dataIndex = i;
                        entryKey = entry.getKey();
                        localElementIndex = position - labelIndex - 1;
                        globalLabelIndex = labelIndex;
                        return;
                    }
                    labelIndex += size + 1;
                }
            }
        }

        public int getDataIndex() {
            return dataIndex;
        }

        public Object getEntryKey() {
            return entryKey;
        }

        public int getLocalElementIndex() {
            return localElementIndex;
        }

        public int getGlobalLabelIndex() {
            return globalLabelIndex;
        }
    }

    /**
     * Holds the adapter's history in two forms, per-batch day maps and a flat row list. It applies
     * each append, remove and replace to both forms before notifying the adapter.
     */
    static class ElementsHolder {
        /**
         * One sorted map per batch, in the order the batches arrived. Each map goes from a negated
         * day number to that day's entries in input order.
         */
        private final List dayMaps;
        /**
         * Rows in display order: for every batch and every day, the day's label String followed by
         * its entities. Created lazily. It must be changed together with dayMaps, so that the
         * position arithmetic in ElementSearcher and replace stays correct.
         */
        private List elements;
        private HistoryAdapter adapter;

        ElementsHolder(HistoryAdapter adapter) {
            this.adapter = adapter;
            dayMaps = new ArrayList();
        }

        /**
         * Needs elements to be non-null. Each key is negated back to the positive day number for
         * the label. If that label fails to parse, the exception is logged and neither the label
         * nor that day's entries are added.
         */
        private void addElements(Map orderedElements) {
            for (Map.Entry entry : (Set<Map.Entry>) orderedElements.entrySet()) {
                try {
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

        /**
         * Row count of the batch at this dayMaps index.
         */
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
         * Takes a positive yyyyMMdd day number. Today and yesterday are compared in the same
         * day-number form; Calendar.add rolls back across month and year boundaries. Any other day
         * is parsed back into a Date at the start of that day and formatted in the default
         * locale's medium date style.
         */
        private String daysToString(int days) throws ParseException {
            int today = toDays(new Date());
            if (today == days) {
                return adapter.context.getString(R.string.browsing_history_msg_today);
            }
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DAY_OF_MONTH, -1);
            if (toDays(yesterday.getTime()) == days) {
                return adapter.context.getString(R.string.browsing_history_msg_yesterday);
            }
            Date date = HistoryAdapter.dayFormat.parse(Integer.toString(days));
            return SimpleDateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
        }

        /**
         * Builds the row list from every batch in dayMaps the first time getSize, getElement or
         * getElementType finds elements null.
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
            // Uses the same label-then-entries layout as addElements, but writes into the view at
            // start instead of at the end of elements.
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
                // Groups the entries by day and keeps their input order within each day. Because
                // the TreeMap sorts the negated keys, newer days come first: day numbers D1 > D2
                // give keys -D1 < -D2.
                int days = 0 - this.toDays(browsingHistoryEntity.getVisitDate());
                if (orderedElements.get(days) == null) {
                    orderedElements.put(days, new ArrayList());
                }
                ((List) orderedElements.get(days)).add(browsingHistoryEntity);
            }
            return orderedElements;
        }

        /**
         * Day number of a Date in the default time zone. Later days always give larger numbers.
         */
        private int toDays(Date date) {
            return Integer.parseInt(HistoryAdapter.dayFormat.format(date));
        }

        public void append(List browsingHistory) {
            // Reading the count first makes getSize create elements if it is still null, before
            // addElements writes into it. The new rows are then exactly those past the old count.
            int itemCount = adapter.getItemCount();
            Map elementsOrderedByDate = sortElements(browsingHistory);
            dayMaps.add(elementsOrderedByDate);
            addElements(elementsOrderedByDate);
            adapter.notifyItemRangeInserted(itemCount, elements.size() - itemCount);
        }

        /**
         * Builds elements on first use. A position outside the list throws
         * IndexOutOfBoundsException from the list.
         */
        public Object getElement(int position) {
            if (this.elements == null) {
                initializeElements();
            }
            return this.elements.get(position);
        }

        /**
         * Returns 0 for a label String and 1 for an entry. These values must match the cases in
         * onCreateViewHolder and onBindViewHolder.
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
            ElementSearcher elementSearcher = new ElementSearcher(dayMaps, position);
            elementSearcher.find();
            // Nothing is removed for label rows or positions past the last entry, since the search
            // does not find them.
            if (elementSearcher.getDataIndex() < 0) {
                return;
            }
            Map dayMap = (Map) dayMaps.get(elementSearcher.getDataIndex());
            List dayHistories = (List) dayMap.get(elementSearcher.getEntryKey());
            // Removes the entry only if the one at the found index is this same instance. The
            // entry row leaves elements before the label row, which sits at a lower position and
            // so keeps its index.
            if (dayHistories.get(elementPosition = elementSearcher.getLocalElementIndex()) == history) {
                dayHistories.remove(elementPosition);
                elements.remove(position);
                // An emptied day loses its map key and its label row. The label and its last entry
                // were adjacent rows, hence the removed range of 2. The rows after them are then
                // marked changed up to the current end.
                if (dayHistories.isEmpty()) {
                    dayMap.remove(elementSearcher.getEntryKey());
                    elements.remove(labelPosition = elementSearcher.getGlobalLabelIndex());
                    adapter.notifyItemRangeRemoved(labelPosition, 2);
                    int start = labelPosition + 1;
                    adapter.notifyItemRangeChanged(start, adapter.getItemCount() - labelPosition - 1);
                } else {
                    adapter.notifyItemRemoved(position);
                    int start = position + 1;
                    adapter.notifyItemRangeChanged(start, adapter.getItemCount() - position - 1);
                }
            }
        }

        public void replace(int position, List browsingHistory) {
            if (this.dayMaps.isEmpty()) {
                this.append(browsingHistory);
                return;
            }
            // The batch's rows start after the rows of the batches before it.
            int start = 0;
            // Example: with batches of 5 and 4 rows, replacing batch 1 gives start 5.
            for (int i = 0; i < position; i++) {
                start += calculateSize(i);
            }
            // oldSize must be read before dayMaps.set swaps the batch, because
            // calculateSize(position) reads dayMaps. replaceElements then uses only the new map
            // and the old row span.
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
}
