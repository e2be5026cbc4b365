/*
 * Fills list rows for file downloads held by a DownloadItemsHolder. getView inflates a row or
 * reuses one, keeps its ViewHolder in the row tag, tags each action button with the item id and
 * calls updateValues to fill it. updateValues chooses between a completed layout (path, open,
 * locate and clear buttons) and an in-progress layout (progress bar, speed, threads, pause or
 * resume and cancel). showCompletedAndSize writes the size and progress and passes animation to
 * the base class's animateProgress. Button clicks read the id back from the tag and pass the
 * matching item to DownloadFacade or Utils, and updateValues(View, int) refreshes one visible row
 * on demand.
 */
package com.fenribex.view.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenribex.R;
import com.fenribex.MainActivity;
import com.fenribex.download.DownloadFacade;
import com.fenribex.download.DownloadItem;
import com.fenribex.download.FileDownloadItem;
import com.fenribex.download.core.FileDownload;
import com.fenribex.misc.FileIcons;
import com.fenribex.util.FileUtils;
import com.fenribex.util.UIUtils;
import com.fenribex.util.Utils;

public class ActiveDownloadsAdapter extends BaseDownloadListAdapter {
    private MainActivity activity;
    /**
     * Looked up both by position (getItem, getItemIndex) and by item id (get), which lets button
     * tags hold ids instead of positions.
     */
    private DownloadItemsHolder items;

    public ActiveDownloadsAdapter(MainActivity activity, DownloadItemsHolder items) {
        super();

        this.activity = activity;
        this.items = items;
    }

    /**
     * Each click handler recovers the item id that getView last stored on the button, so it acts
     * on the item bound to the row at click time, even after recycling.
     */
    final void cancelDownload(View v) {
        Long id = (Long) v.getTag();
        DownloadFacade.cancelAndRemove(activity, items.get(id));
    }

    final void clearFile(View v) {
        Long id = (Long) v.getTag();
        DownloadFacade.remove(activity, items.get(id));
    }

    final void openFile(View v) {
        Long id = (Long) v.getTag();
        Utils.openFile(activity, activity, items.get(id));
    }

    final void openFileLocation(View v) {
        Long id = (Long) v.getTag();
        Utils.openFileLocation(activity, activity, items.get(id));
    }

    final void pauseDownload(View v) {
        DownloadFacade.pause(items.get(((Long) v.getTag())));
    }

    final void resumeDownload(View v) {
        DownloadFacade.resume(items.get(((Long) v.getTag())));
    }

    /**
     * Null sizes count as 0. With a positive total (for example 500 of 2000 bytes at 25), it shows
     * the downloaded amount, the total and the download's own progress. With a total of -1 it
     * shows only the downloaded amount and uses progress 100 if completed, otherwise 0. Any other
     * total writes nothing and progress stays -1. A progress of 0 or more goes to animateProgress,
     * which writes the percent into downloadedSize. Only when progress is below 0 but text exists
     * is the text, with a paused suffix if paused, written directly.
     */
    private void showCompletedAndSize(int position, ViewHolder holder, FileDownload download, boolean completed) {
        String sizeFormatted = null;
        String progressFormatted = null;
        Long download_total_size = download.getTotalSize()==null ? 0:download.getTotalSize();
        Long download_downloaded_size = download.getBytesDownloaded()==null ? 0:download.getBytesDownloaded();
        int progress = -1;

        if (download_total_size > 0) {
            progressFormatted = Utils.formatProgress(activity, download_downloaded_size, download.getProgress(), false);
            sizeFormatted = Utils.formatSize(activity, download_total_size);
            progress = download.getProgress();
        } else if (download_total_size==-1) {
            if (completed) {
                progress = 100;
                progressFormatted = Utils.formatProgress(activity, download_downloaded_size, 100, true);
                sizeFormatted = "";
            } else {
                progress = 0;
                progressFormatted = Utils.formatProgress(activity, download_downloaded_size, -1, true);
                sizeFormatted = "";
            }
        }

        if (sizeFormatted != null) {
            holder.fileSize.setText(sizeFormatted);
        }

        if (progress > -1) {
            animateProgress(position, holder.downloadedSize, holder.progressBar, progress, download.isRunning());
        } else if (progressFormatted != null) {
            holder.downloadedSize.setText(download.isPaused() ? progressFormatted + " - " + activity.getString(R.string.msg_paused) : progressFormatted);
        }
    }

    /**
     * Completion comes from the item flag or, failing that, from a positive total equal to the
     * bytes downloaded (for example 1048576 of 1048576). Both branches set every visibility,
     * drawable and background because rows are recycled and may still show another item's state.
     */
    private void updateValues(int position, ViewHolder holder, FileDownloadItem item) {
        holder.icon.setImageResource(FileIcons.getBigIconIdForFileExt(FileUtils.getExtension(item.getFileName())));

        holder.title.setText(item.getFileName());
        holder.description.setText(item.getDownloadSite());
        holder.path.setText(activity.getString(R.string.msg_path, Utils.getFileLocation(item)));

        FileDownload download = item.getFileDownload();
        boolean downloadItemCompleted = item.isCompleted() || (
            download.getTotalSize() != null &&
            download.getTotalSize() > 0 &&
            download.getTotalSize().equals(download.getBytesDownloaded())
        );

        if (downloadItemCompleted) {
            showCompletedAndSize(position, holder, item.getFileDownload(), true);

            holder.downloadedSize.setVisibility(View.GONE);
            holder.path.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            holder.downloadControls.setVisibility(View.GONE);
            holder.fileControls.setVisibility(View.VISIBLE);
            UIUtils.setBackground(holder.itemView, ContextCompat.getDrawable(activity, R.drawable.browser_card));
        } else {
            holder.downloadedSize.setVisibility(View.VISIBLE);
            holder.path.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.downloadControls.setVisibility(View.VISIBLE);
            holder.fileControls.setVisibility(View.GONE);

            // Both buttons are re-enabled on every bind, so a recycled row starts enabled before
            // the paused flag hides one of them.
            holder.pauseButton.setEnabled(true);
            holder.resumeButton.setEnabled(true);

            if (item.isPaused()) {
                holder.pauseButton.setVisibility(View.GONE);
                holder.resumeButton.setVisibility(View.VISIBLE);

                holder.progressBar.setProgressDrawable(ContextCompat.getDrawable(activity, R.drawable.inactive_download_progress_bg));
                UIUtils.setBackground(holder.itemView, ContextCompat.getDrawable(activity, R.drawable.browser_card_disabled));
            } else {
                holder.resumeButton.setVisibility(View.GONE);
                holder.pauseButton.setVisibility(View.VISIBLE);

                holder.progressBar.setProgressDrawable(ContextCompat.getDrawable(activity, R.drawable.active_downloads_progress_bg));
                UIUtils.setBackground(holder.itemView, ContextCompat.getDrawable(activity, R.drawable.browser_card));
            }

            showCompletedAndSize(position, holder, download, false);

            boolean itemCancelledOrFailedOrPaused = item.isCancelled() || item.isFailed() || item.isPaused();

            // A stopped item, or a speed that is negative or not below Integer.MAX_VALUE, is shown
            // as a speed of 0.
            if (itemCancelledOrFailedOrPaused || download.getSpeed() < 0 || download.getSpeed() >= Integer.MAX_VALUE) {
                holder.speed.setText(Utils.formatSpeed(0));
            } else {
                holder.speed.setText(Utils.formatSpeed(download.getSpeed()));
            }


            // Thread counts are shown as 0 for stopped items and for negative readings.
            if (itemCancelledOrFailedOrPaused || download.getThreads() < 0) {
                holder.threads.setText("0");
            } else {
                holder.threads.setText(String.valueOf(download.getThreads()));
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FileDownloadItem getItem(int position) {
        // The cast requires the holder to contain only FileDownloadItem entries at list positions.
        return (FileDownloadItem) items.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The item's own id is used, the same value that getView puts on the buttons and that the
        // click handlers look up in items.
        return getItem(position).getItemId();
    }

    public int getItemIndex(DownloadItem downloadItem) {
        return items.getItemIndex(downloadItem);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.active_downloads_item, parent, false);

            holder = new ViewHolder();
            view.setTag(holder);

            holder.downloadControls = view.findViewById(R.id.adi_download_controls);
            holder.fileControls = view.findViewById(R.id.adi_file_controls);
            holder.icon = (ImageView) view.findViewById(R.id.adi_icon);
            holder.title = (TextView) view.findViewById(R.id.adi_title);
            holder.description = (TextView) view.findViewById(R.id.adi_description);
            holder.path = (TextView) view.findViewById(R.id.adi_path);
            holder.downloadedSize = (TextView) view.findViewById(R.id.adi_downloaded_size);
            holder.fileSize = (TextView) view.findViewById(R.id.adi_file_size);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.adi_progressbar);
            holder.threads = (TextView) view.findViewById(R.id.adi_threads);
            holder.speed = (TextView) view.findViewById(R.id.adi_speed);
            holder.pauseButton = view.findViewById(R.id.button_dl_pause);
            holder.resumeButton = view.findViewById(R.id.button_dl_resume);
            holder.cancelButton = view.findViewById(R.id.button_dl_cancel);
            holder.openButton = view.findViewById(R.id.button_dl_open);
            holder.openLocationButton = view.findViewById(R.id.button_dl_open_location);
            holder.clearButton = view.findViewById(R.id.button_dl_clear);

            holder.pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pauseDownload(v);
                }
            });
            holder.resumeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resumeDownload(v);
                }
            });
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelDownload(v);
                }
            });
            holder.openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFile(v);
                }
            });
            holder.openLocationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFileLocation(v);
                }
            });
            holder.clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearFile(v);
                }
            });

            // Kept so updateValues can swap the whole row's background between normal and disabled
            // cards.
            holder.itemView = view;
        } else {
            holder = (ViewHolder) view.getTag();
        }

        long itemId = getItemId(position);
        FileDownloadItem item = getItem(position);

        holder.pauseButton.setTag(itemId);
        holder.resumeButton.setTag(itemId);
        holder.cancelButton.setTag(itemId);
        holder.openButton.setTag(itemId);
        holder.openLocationButton.setTag(itemId);
        holder.clearButton.setTag(itemId);

        updateValues(position, holder, item);

        return view;
    }

    /**
     * Ignores a null view and positions outside 0 to getCount() - 1, such as a visible row whose
     * item was just removed. The view must come from getView, because its tag is cast to
     * ViewHolder.
     */
    public void updateValues(View view, int itemPosition) {
        if (view != null) {
            ViewHolder holder = (ViewHolder) view.getTag();

            if (itemPosition >= 0 && itemPosition < getCount()) {
                FileDownloadItem item = getItem(itemPosition);
                updateValues(itemPosition, holder, item);
            }
        }
    }

    /**
     * Views of one active_downloads_item row, kept in the row's tag.
     */
    static class ViewHolder {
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
}
