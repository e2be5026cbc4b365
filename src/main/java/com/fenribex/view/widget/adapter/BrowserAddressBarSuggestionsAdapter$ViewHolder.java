package com.fenribex.view.widget.adapter;

import android.widget.TextView;

/**
 * Views of one suggestion row, kept in the row's tag.
 */
class BrowserAddressBarSuggestionsAdapter$ViewHolder {
    TextView titleView;
    TextView urlView;
}
