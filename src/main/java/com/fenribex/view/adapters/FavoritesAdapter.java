/*
 * Shows FavoriteSite entries from a caller-supplied list in a RecyclerView, all rows using one
 * layout. Binding puts the site's description, or the path from Utils.getPathFromUrl when that is
 * empty, into the title view and the site title into the description view. The icon is the favicon
 * loaded through ImageFacade, or a padded placeholder when the site has none.
 */
package com.fenribex.view.adapters;

import android.graphics.drawable.Drawable;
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
import com.fenribex.download.core.FavoriteSite;
import com.fenribex.util.Utils;

import java.util.List;

public class FavoritesAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list as passed in, read by position when binding.
     */
    private List sites;

    public FavoritesAdapter(List items) {
        this.sites = items;
    }

    public FavoriteSite getItem(int position) {
        return (FavoriteSite)sites.get(position);
    }

    @Override
    public int getItemCount() {
        return sites.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View itemView = inflater.inflate(R.layout.favorite_sites_item, parent, false);

        return new FavoritesViewHolder(itemView);

    }

    private void configureFavoritesViewHolder(FavoriteSite site, FavoritesViewHolder favoritesViewHolder) {
        // When getDescription() is empty or null, the text comes from Utils.getPathFromUrl applied
        // to the site URL.
        String description = TextUtils.isEmpty(site.getDescription()) ? Utils.getPathFromUrl(site.getUrl()) : site.getDescription();
        String title = site.getTitle();
        String favIcon = site.getFavIcon();

        // The description (or URL path) goes to the upper line, the site title to the lower one
        favoritesViewHolder.title.setText(description);
        favoritesViewHolder.description.setText(title);

        // Padding is set in both branches because holders are reused. A row that showed the
        // placeholder with 8 pixels of padding would otherwise keep it for a loaded favicon.
        if (!TextUtils.isEmpty(favIcon)) {
            favoritesViewHolder.icon.setPadding(0, 0, 0, 0);
            ImageFacade.load(favoritesViewHolder.icon, favIcon);
        } else {
            favoritesViewHolder.icon.setPadding(8,8,8,8);
            Drawable icon = ContextCompat.getDrawable(favoritesViewHolder.icon.getContext(), R.drawable.ic_favicon_placeholder);
            favoritesViewHolder.icon.setImageDrawable(icon);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FavoriteSite value = (FavoriteSite)sites.get(position);
        FavoritesViewHolder favoritesViewHolder = (FavoritesViewHolder)holder;
        configureFavoritesViewHolder(value, favoritesViewHolder);
    }

    /**
     * Looks up the row's views once when the holder is created. deleteButton is kept private and
     * gets no listener from this adapter.
     */
    public static class FavoritesViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView description;

        private ImageView deleteButton;

        public FavoritesViewHolder(View v) {
            super(v);

            icon = (ImageView) v.findViewById(R.id.f_icon);
            title = (TextView) v.findViewById(R.id.f_title);
            description = (TextView) v.findViewById(R.id.f_description);
            deleteButton = (ImageView) v.findViewById(R.id.f_delete);
        }
    }
}
