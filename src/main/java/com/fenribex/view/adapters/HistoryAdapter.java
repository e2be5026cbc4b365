package com.fenribex.view.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenribex.R;
import com.fenribex.common.image.ImageFacade;
import com.fenribex.dao.BrowsingHistoryEntity;
import com.fenribex.util.Utils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Flat RecyclerView list mixing day labels (String, view type 0) and history entries
 * (BrowsingHistoryEntity, view type 1). ElementsHolder builds and updates it.
 */
public class HistoryAdapter extends RecyclerView.Adapter {
    /**
     * Days are keyed by this pattern read as an int, so a later day always gives a larger number.
     */
    static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    Context context;
    private HistoryAdapter$ElementsHolder elementsHolder;

    public HistoryAdapter(Context context, List browsingHistory) {
        this.context = context;
        elementsHolder = new HistoryAdapter$ElementsHolder(this);
        elementsHolder.append(browsingHistory);
    }

    private void configureDateViewHolder(String entry, HistoryAdapter$DateViewHolder viewHolder) {
        viewHolder.dateText.setText(entry);
    }

    private void configureHistoryViewHolder(BrowsingHistoryEntity browsingHistory, HistoryAdapter$HistoryElementViewHolder viewHolder) {
        // An empty or null title falls back to the URL path.
        String title = TextUtils.isEmpty(browsingHistory.getTitle()) ? Utils.getPathFromUrl(browsingHistory.getUrl()) : browsingHistory.getTitle();
        String domain = Utils.getDomainFromUrl(browsingHistory.getUrl());
        String favIcon = browsingHistory.getFavIcon();
        viewHolder.title.setText(title);
        viewHolder.description.setText(domain);
        if (!TextUtils.isEmpty(favIcon)) {
            // Padding is reset here because recycled holders may still carry the placeholder's
            // inset.
            viewHolder.icon.setPadding(0, 0, 0, 0);
            ImageFacade.load(viewHolder.icon, favIcon);
        } else {
            // These are raw pixels, not dp.
            viewHolder.icon.setPadding(8, 8, 8, 8);
            viewHolder.icon.setImageDrawable(ContextCompat.getDrawable(viewHolder.icon.getContext(), R.drawable.ic_favicon_placeholder));
        }
    }

    /**
     * Each call adds a new batch after the current rows; a day already shown by an earlier batch
     * gets a second label.
     */
    public void add(List browsingHistory) {
        elementsHolder.append(browsingHistory);
    }

    /**
     * Returns either a String day label or a BrowsingHistoryEntity.
     */
    public Object getItem(int position) {
        return elementsHolder.getElement(position);
    }

    @Override
    public int getItemCount() {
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
        // The holder's type picks the cast; both it and the element come from getElementType, so
        // they agree.
        switch (viewHolder.getItemViewType()) {
            case 0: {
                configureDateViewHolder((String) content, (HistoryAdapter$DateViewHolder) viewHolder);
                break;
            }
            case 1: {
                configureHistoryViewHolder((BrowsingHistoryEntity) content, (HistoryAdapter$HistoryElementViewHolder) viewHolder);
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        // Any view type other than 0 or 1 leaves the holder null.
        switch (viewType) {
            case 0: {
                View view = layoutInflater.inflate(R.layout.history_sub_header, viewGroup, false);
                viewHolder = new HistoryAdapter$DateViewHolder(view);
                break;
            }
            case 1: {
                View view = layoutInflater.inflate(R.layout.history_item, viewGroup, false);
                viewHolder = new HistoryAdapter$HistoryElementViewHolder(view);
                break;
            }
        }
        return viewHolder;
    }

    public void remove(BrowsingHistoryEntity history, int position) {
        // Identity check: nothing is removed unless the row at position is still this exact
        // object.
        if (this.getItem(position) == history) {
            elementsHolder.remove(history, position);
        }
    }

    /**
     * Swaps batch position for a new list; see ElementsHolder.replace.
     */
    public void set(int position, List browsingHistory) {
        elementsHolder.replace(position, browsingHistory);
    }
}
