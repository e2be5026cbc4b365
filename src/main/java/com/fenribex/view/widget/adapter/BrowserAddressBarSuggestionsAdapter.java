/*
 * Supplies address-bar suggestions from browsing history and marks where the typed text occurs in
 * each one. The filter's performFiltering asks BrowsingHistoryManager for entries matching the
 * typed text. toSuggestions then turns each entry into a BrowserAddressBarSuggestion and records
 * the match ranges in the title and in the url value from Utils.getDomainFromUrl. publishResults
 * replaces the adapter's items with these suggestions. getView draws each row and paints a
 * background span over every recorded range. The entity's full URL is kept apart from the shown
 * url and is the text the filter reports for a chosen result.
 */
package com.fenribex.view.widget.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.fenribex.R;
import com.fenribex.dao.BrowsingHistoryEntity;
import com.fenribex.history.BrowsingHistoryManager;
import com.fenribex.util.Utils;
import com.fenribex.view.widget.model.BrowserAddressBarSuggestion;
import com.fenribex.view.widget.model.Range;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BrowserAddressBarSuggestionsAdapter extends ArrayAdapter {

    private Context context;
    /**
     * One Filter serves every getFilter call. The Filter framework runs performFiltering off the
     * UI thread and publishResults on it, so the history lookup and the match search stay off the
     * UI thread.
     */
    private Filter filter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            BrowserAddressBarSuggestion suggestion = (BrowserAddressBarSuggestion) resultValue;
            return suggestion.getFullUrl();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // search stays null when there is no constraint, and that null is passed to find as it
            // is.
            String search = null;
            FilterResults filterResults = new FilterResults();
            if (constraint != null) {
                search = constraint.toString();
            }

            List<BrowsingHistoryEntity> found = BrowsingHistoryManager.INSTANCE.find(search);
            // count is the number of history entries, which is also the size of the suggestion
            // list, since toSuggestions makes one suggestion per entry.
            filterResults.count = found.size();
            filterResults.values = toSuggestions(found, constraint != null ? constraint.toString() : null);
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Old items are cleared first, so a result with no values leaves the list empty, and
            // the invalidation tells the view there is nothing to show.
            clear();
            if (results.count > 0 && results.values != null) {
                addAll((Collection) results.values);
            }
            else {
                notifyDataSetInvalidated();
            }
        }
    };

    public BrowserAddressBarSuggestionsAdapter(Context context) {
        super(context, R.layout.browser_address_bar_suggestion);
        this.context = context;
    }

    /**
     * Builds one suggestion and marks every case-insensitive, non-overlapping match of filter in
     * the title and in the shown url. For title "Foo foo" and filter "FO", the search finds 0 and
     * records 0..2, resumes at 2, finds 4 and records 4..6, then finds nothing. A null or empty
     * filter marks nothing.
     */
    private BrowserAddressBarSuggestion toSuggestion(BrowsingHistoryEntity entity, String filter) {
        BrowserAddressBarSuggestion suggestion = new BrowserAddressBarSuggestion();
        suggestion.setTitle(entity.getTitle());
        suggestion.setUrl(Utils.getDomainFromUrl(entity.getUrl()));
        suggestion.setFullUrl(entity.getUrl());

        if (!TextUtils.isEmpty(filter)) {
            if (suggestion.getTitle() != null) {
                int start = toLowerCase(suggestion.getTitle()).indexOf(toLowerCase(filter));
                while (start >= 0) {
                    suggestion.addTitleConjunction(start, start + filter.length());
                    // Resuming at start + filter.length keeps matches from overlapping: in "aaa",
                    // the filter "aa" marks only 0..2.
                    start = toLowerCase(suggestion.getTitle()).indexOf(toLowerCase(filter), start + filter.length());
                }
            }

            if (suggestion.getUrl() != null) {
                // The shown url is searched, not the full URL, so the ranges index into the text
                // that getView puts in the url view.
                int start = toLowerCase(suggestion.getUrl()).indexOf(toLowerCase(filter));
                while (start >= 0) {
                    suggestion.addUrlConjunction(start, start + filter.length());
                    start = toLowerCase(suggestion.getUrl()).indexOf(toLowerCase(filter), start + filter.length());
                }
            }
        }

        return suggestion;
    }

    /**
     * Lower-cases char by char, so that every index fits the original text: String.toLowerCase
     * turns a dotted capital I into two chars.
     */
    private static String toLowerCase(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    /**
     * Makes one suggestion per entry, in the order the history lookup returned the entries.
     */
    final List toSuggestions(List<BrowsingHistoryEntity> list, String filter) {
        List<BrowserAddressBarSuggestion> suggestions = new ArrayList<BrowserAddressBarSuggestion>();
        for (BrowsingHistoryEntity entity : list) {
            suggestions.add(toSuggestion(entity, filter));
        }

        return suggestions;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated once and its views are cached in a ViewHolder tag; a recycled row
        // reuses them.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.browser_address_bar_suggestion, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.urlView = (TextView) convertView.findViewById(R.id.url);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        BrowserAddressBarSuggestion item = (BrowserAddressBarSuggestion) getItem(position);
        // The SPANNABLE buffer type makes getText return a Spannable, which the casts below need
        // in order to add highlight spans.
        holder.titleView.setText(item.getTitle(), TextView.BufferType.SPANNABLE);
        holder.urlView.setText(item.getUrl(), TextView.BufferType.SPANNABLE);

        // A null list means no range was recorded, so the text is shown without spans.
        if (item.getTitleConjunctions() != null) {
            Spannable span = (Spannable) holder.titleView.getText();
            for (Range positions : (List<Range>) item.getTitleConjunctions()) {
                span.setSpan(new BackgroundColorSpan(0xFFDBDBDB), (Integer) positions.getStart(), (Integer) positions.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.titleView.setText(span);
        }
        if (item.getUrlConjunctions() != null) {
            Spannable span = (Spannable) holder.urlView.getText();
            for (Range positions : (List<Range>) item.getUrlConjunctions()) {
                span.setSpan(new BackgroundColorSpan(0xFFDBDBDB), (Integer) positions.getStart(), (Integer) positions.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.urlView.setText(span);
        }
        return convertView;
    }

    /**
     * Views of one suggestion row, kept in the row's tag.
     */
    static class ViewHolder {
        TextView titleView;
        TextView urlView;
    }
}
