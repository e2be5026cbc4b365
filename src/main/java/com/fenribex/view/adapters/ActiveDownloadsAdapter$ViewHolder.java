package com.fenribex.view.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Views of one active_downloads_item row, kept in the row's tag.
 */
class ActiveDownloadsAdapter$ViewHolder {
    View itemView;
    View downloadControls;
    View fileControls;

    ImageView icon;
    TextView title;
    TextView description;
    TextView path;
    TextView downloadedSize;
    TextView fileSize;
    TextView threads;
    TextView speed;
    ProgressBar progressBar;

    View pauseButton;
    View resumeButton;
    View cancelButton;
    View openButton;
    View openLocationButton;
    View clearButton;
}
