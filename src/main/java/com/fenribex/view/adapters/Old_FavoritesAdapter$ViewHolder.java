package com.fenribex.view.adapters;

import android.widget.ImageView;
import android.widget.TextView;

import com.fenribex.download.core.FavoriteSite;

/**
 * Views of one favorite_sites_item row and the site it shows, kept in the row's tag.
 */
class Old_FavoritesAdapter$ViewHolder {
    FavoriteSite site;
    ImageView icon;
    TextView title;
    TextView description;
    ImageView deleteButton;
}
