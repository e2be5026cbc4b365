package com.fenribex.view.adapters;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one tab card, kept in the row's tag.
 */
class TabsAdapter$ViewHolder {
	TextView title;
	TextView url;
	ImageView thumb;
	ImageButton closeButton;
}
