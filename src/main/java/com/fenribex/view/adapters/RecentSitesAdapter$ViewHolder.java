package com.fenribex.view.adapters;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one recent-site card, kept in the row's tag.
 */
class RecentSitesAdapter$ViewHolder {
	TextView title;
	TextView url;
	ImageView thumb;
}
