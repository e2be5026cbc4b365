/*
 * Drives the list of torrent downloads, where each row shows title, source, path, overall
 * progress, speed and seed count, plus either download controls (pause, resume, cancel) or file
 * controls (open, open location, clear) and a button to list the torrent's files. getView builds
 * or recycles a row, adds click listeners only when the row is first inflated, and then tags every
 * button with the current item id. The shared listeners therefore look up the item from the
 * clicked button's tag at click time. Both getView and updateView(View, int) end in the private
 * updateView, which refreshes title, progress, file count and controls in that order.
 */
package com.fenribex.view.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenribex.R;
import com.fenribex.MainActivity;
import com.fenribex.download.DownloadFacade;
import com.fenribex.download.DownloadItem;
import com.fenribex.download.TorrentDownloadItem;
import com.fenribex.download.core.TorrentDownload;
import com.fenribex.util.UIUtils;
import com.fenribex.util.Utils;

public class TorrentsAdapter extends BaseDownloadListAdapter
{
  private MainActivity activity;
  /**
   * Items are found by position when rendering and by id when a button is clicked.
   */
  private DownloadItemsHolder downloadItems;

  public TorrentsAdapter(MainActivity activity, DownloadItemsHolder downloadItems)
  {
    super();
    this.activity = activity;
    this.downloadItems = downloadItems;
  }

  /**
   * Every action handler reads the Long id that setItemId put on the clicked button, so one
   * listener set per inflated row serves whichever item the row shows now. Cancel uses
   * cancelAndRemove, while clear uses remove.
   */
  final void cancelDownload(View view)
  {
    Long itemId = (Long) view.getTag();
    DownloadFacade.cancelAndRemove(activity, downloadItems.get(itemId));
  }
  final void clearFile(View view)
  {
    Long itemId = (Long) view.getTag();
    DownloadFacade.remove(activity, downloadItems.get(itemId));
  }

  final void openFile(View view)
  {
    Long itemId = (Long) view.getTag();
    Utils.openFile(activity, activity, downloadItems.get(itemId));
  }
  final void openFileLocation(View view)
  {
    Long itemId = (Long) view.getTag();
    Utils.openFileLocation(activity, activity, downloadItems.get(itemId));
  }
  final void pauseDownload(View view)
  {
    Long itemId = (Long) view.getTag();
    DownloadFacade.pause(downloadItems.get(itemId));
  }
  final void resumeDownload(View view)
  {
    Long itemId = (Long) view.getTag();
    DownloadFacade.resume(downloadItems.get(itemId));
  }
  /**
   * Listeners capture only the clicked view, not an item, so they stay correct after the row is
   * recycled for another item.
   */
  private void setListeners(ViewHolder viewHolder)
  {
    viewHolder.showFilesButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view)
      {
        showTorrentFiles(view);
      }
    });

    viewHolder.pauseButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        pauseDownload(view);
      }
    });
    viewHolder.resumeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        resumeDownload(view);
      }
    });
    viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        cancelDownload(view);
      }
    });

    viewHolder.openButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openFile(view);
      }
    });
    viewHolder.openLocationButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openFileLocation(view);
      }
    });
    viewHolder.clearButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        clearFile(view);
      }
    });
  }

  /**
   * The cast assumes the holder passed to this adapter holds only torrent items.
   */
  final void showTorrentFiles(View view)
  {
    Long itemId = (Long) view.getTag();
    activity.showTorrentFilesSection((TorrentDownloadItem) downloadItems.get(itemId));
  }

  /**
   * Null total or downloaded sizes count as 0. When total > 0, the text shows progress and total
   * size. When total is -1, the size is unknown, so progress is formatted with -1 and true, the
   * total is empty and the bar target is 0. Any other total, such as 0, leaves the strings null
   * and the progress -1, which hides the progress area.
   */
  private void updateCurrentProgress(int position, ViewHolder viewHolder, TorrentDownloadItem item)
  {
    TorrentDownload torrent = item.getTorrentDownload();
    long total = torrent.getTotalSize() == null ? 0 : torrent.getTotalSize();
    long downloaded = torrent.getBytesDownloaded() == null ? 0 : torrent.getBytesDownloaded();
    String downloadedString = null;
    String totalString = null;
    int totalProgress = -1;
    if (total > 0)
    {
      downloadedString = Utils.formatProgress(activity, downloaded, torrent.getProgress(), false);
      totalString = Utils.formatSize(activity, total);
      totalProgress = torrent.getProgress();
    }
    else if (total == -1)
    {
      downloadedString = Utils.formatProgress(activity, downloaded, -1, true);
      totalString = "";
      totalProgress = 0;
    }

    // A download counts as complete when the item says so or when a positive total equals the
    // bytes downloaded. For example, a total of 1000 with 1000 downloaded is complete even before
    // the item's flag is set.
    boolean isCompleted = item.isCompleted() || (torrent.getTotalSize() != null && torrent.getTotalSize() > 0 && torrent.getTotalSize().equals(torrent.getBytesDownloaded()));

    // Only the two branches above can make this true.
    if (downloadedString != null && totalString != null && totalProgress >= 0)
    {
      if (item.isPaused())
        downloadedString = downloadedString + " - " + activity.getString(R.string.msg_paused);
      viewHolder.fileSize.setText(totalString);
      // The bar's target value and the item's running state go to the inherited animateProgress
      // along with the row position.
      animateProgress(position, viewHolder.downloadedSize, viewHolder.progressBar, totalProgress, item.isRunning());
      viewHolder.downloadedSize.setText(downloadedString);
      viewHolder.showTotalProgress(isCompleted);
    }
    else
    {
      viewHolder.hideTotalProgress(isCompleted);
    }
  }
  private void updateDownloadControls(ViewHolder viewHolder, TorrentDownloadItem item)
  {
    TorrentDownload torrent = item.getTorrentDownload();

    // This is the same completion test as in updateCurrentProgress. If only one of them changes, a
    // row could show the finished layout together with pause and cancel buttons.
    boolean showFileControls = item.isCompleted() || (torrent.getTotalSize() != null && torrent.getTotalSize() > 0 && torrent.getTotalSize().equals(torrent.getBytesDownloaded()));
    if (showFileControls)
    {
      viewHolder.showFileControls();
    }
    else
    {
      viewHolder.showDownloadControls();
      viewHolder.showPauseResumeButtons(item.isPaused());
    }

    // Completed, cancelled, failed and paused rows show zero speed and zero seeds. A negative
    // speed, or one at or above Integer.MAX_VALUE, also shows as zero.
    boolean showZeroProgress = showFileControls || item.isCancelled() || item.isFailed() || item.isPaused();
    viewHolder.speed.setText(showZeroProgress || torrent.getSpeed() < 0 || torrent.getSpeed() >= Integer.MAX_VALUE ? Utils.formatSpeed(0) : Utils.formatSpeed(torrent.getSpeed()));
    // The view named threads shows the seed count here, and negative counts show as 0.
    viewHolder.threads.setText(showZeroProgress || torrent.getSeeds() < 0 ? "0" : String.valueOf(torrent.getSeeds()));

    // Completed rows are not included here, so they keep the active card and bar styling.
    boolean showInactiveBackground = item.isCancelled() || item.isFailed() || item.isPaused();
    if(!showInactiveBackground)
    {
      // Both drawables are set on every refresh because a recycled row may still carry the other
      // style.
      viewHolder.progressBar.setProgressDrawable(ContextCompat.getDrawable(activity, R.drawable.torrents_progress_bg));
      UIUtils.setBackground(viewHolder.rootView, ContextCompat.getDrawable(activity, R.drawable.browser_card));
    }
    else
    {
      viewHolder.progressBar.setProgressDrawable(ContextCompat.getDrawable(activity, R.drawable.inactive_download_progress_bg));
      UIUtils.setBackground(viewHolder.rootView, ContextCompat.getDrawable(activity, R.drawable.browser_card_disabled));
    }
  }
  private void updateFilesCount(ViewHolder viewHolder, TorrentDownloadItem item)
  {
    // A null file array counts as zero files, and a count of 0 hides the button below.
    int count = (item.getTorrentFiles() == null) ? 0 : item.getTorrentFiles().length;
    String showFilesText = activity.getString(R.string.btn_torrent_show_files, count);

    viewHolder.showFilesButton.setText(showFilesText);
    viewHolder.showFilesButton.setVisibility(count <= 0 ? View.GONE : View.VISIBLE);
  }
  private void updateTitleAndDescription(ViewHolder viewHolder, TorrentDownloadItem item)
  {
    viewHolder.setTitleAndDescription(Utils.obtainFileName(item, true, true), item.getDownloadSite());
    // The file location is inserted into the msg_path string template.
    String path = activity.getString(R.string.msg_path, Utils.getFileLocation(item));
    viewHolder.path.setText(path);
  }
  private void updateView(int position, ViewHolder viewHolder, TorrentDownloadItem item)
  {
    updateTitleAndDescription(viewHolder, item);
    updateCurrentProgress(position, viewHolder, item);
    updateFilesCount(viewHolder, item);
    updateDownloadControls(viewHolder, item);
  }

  @Override
  public int getCount()
  {
    return downloadItems.size();
  }
  @Override
  public TorrentDownloadItem getItem(int position)
  {
    return (TorrentDownloadItem) downloadItems.getItem(position);
  }
  @Override
  public long getItemId(int position)
  {
    TorrentDownloadItem item = getItem(position);
    // The id comes from the item, not the position, so the ids stored on the buttons follow the
    // item even if the list order changes.
    return item.getItemId();
  }
  public int getItemIndex(DownloadItem item)
  {
    return downloadItems.getItemIndex(item);
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent)
  {
    final long itemId = getItemId(position);
    final TorrentDownloadItem item = getItem(position);
    View view = convertView;
    final ViewHolder holder;

    if (view == null)
    {
      //By using setTag(), we're mapping the data to our view object.
      LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      view = inflater.inflate(R.layout.torrents_item, parent, false);
      holder = new ViewHolder(view);
      // Only new rows need listeners, because recycled rows already have them.
      setListeners(holder);
    } else
    {
      //By using getTag(), we can recover the data assigned to the convertView object.
      holder = (ViewHolder) view.getTag();
    }

    // This runs for new and recycled rows alike, because a recycled row's buttons still carry the
    // previous item's id.
    holder.setItemId(itemId);

    updateView(position, holder, item);

    return view;
  }

  /**
   * Does nothing when the view is null or the position is outside 0 to getCount() - 1. A non-null
   * view must come from getView so that its tag is a ViewHolder.
   */
  public void updateView(View view, int position)
  {
    if (view == null)
      return;

    ViewHolder holder = (ViewHolder) view.getTag();
    if(position < 0 || position >= getCount())
      return;

    TorrentDownloadItem item = getItem(position);
    updateView(position, holder, item);
  }

  static class ViewHolder
  {
    /**
     * Kept so that updateDownloadControls can swap the card background of the whole row.
     */
    View rootView;

    private TextView title;
    private TextView description;
    TextView path;

    TextView downloadedSize;
    TextView fileSize;
    ProgressBar progressBar;

    TextView showFilesButton;

    private View downloadControls;
    private View fileControls;

    View pauseButton;
    View resumeButton;
    View cancelButton;

    TextView speed;
    TextView threads;

    View openButton;
    View openLocationButton;
    View clearButton;

    public ViewHolder(View rootView)
    {
      initializeHolder(rootView);
      rootView.setTag(this);
    }
    /**
     * The size and progress widgets are hidden. The path line is shown only for completed
     * downloads.
     */
    public void hideTotalProgress(boolean isCompleted)
    {
      if (isCompleted)
        path.setVisibility(View.VISIBLE);
      else
        path.setVisibility(View.GONE);

      downloadedSize.setVisibility(View.GONE);
      fileSize.setVisibility(View.GONE);
      progressBar.setVisibility(View.GONE);
    }
    public void initializeHolder(View rootView)
    {
      title = (TextView) rootView.findViewById(R.id.ti_title);
      description = (TextView) rootView.findViewById(R.id.ti_description);
      path = (TextView) rootView.findViewById(R.id.ti_path);

      downloadedSize = (TextView) rootView.findViewById(R.id.ti_downloaded_size);
      fileSize = (TextView) rootView.findViewById(R.id.ti_file_size);
      progressBar = (ProgressBar) rootView.findViewById(R.id.ti_progressbar);

      showFilesButton = (TextView) rootView.findViewById(R.id.button_show_files);

      downloadControls = rootView.findViewById(R.id.ti_download_controls);
      fileControls = rootView.findViewById(R.id.ti_file_controls);

      pauseButton = rootView.findViewById(R.id.button_dl_pause);
      resumeButton = rootView.findViewById(R.id.button_dl_resume);
      cancelButton = rootView.findViewById(R.id.button_dl_cancel);

      speed = (TextView) rootView.findViewById(R.id.ti_speed);
      threads = (TextView) rootView.findViewById(R.id.ti_threads);

      openButton = rootView.findViewById(R.id.button_dl_open);
      openLocationButton = rootView.findViewById(R.id.button_dl_open_location);
      clearButton = rootView.findViewById(R.id.button_dl_clear);

      this.rootView = rootView;
    }
    /**
     * The action handlers cast these tags to Long, so the id must be a Long. getView passes a
     * long, which is boxed to Long.
     */
    public void setItemId(Object id)
    {
      showFilesButton.setTag(id);

      pauseButton.setTag(id);
      resumeButton.setTag(id);
      cancelButton.setTag(id);

      openButton.setTag(id);
      openLocationButton.setTag(id);
      clearButton.setTag(id);
    }
    public void setTitleAndDescription(String szTitle, String szDescription)
    {
      title.setText(szTitle);
      description.setText(szDescription);
    }
    public void showDownloadControls()
    {
      fileControls.setVisibility(View.GONE);
      downloadControls.setVisibility(View.VISIBLE);
    }
    public void showFileControls()
    {
      downloadControls.setVisibility(View.GONE);
      fileControls.setVisibility(View.VISIBLE);
    }
    /**
     * Exactly one of pause or resume stays visible, depending on the paused state.
     */
    public void showPauseResumeButtons(boolean isPaused)
    {
      if(isPaused)
      {
        pauseButton.setVisibility(View.GONE);
        resumeButton.setVisibility(View.VISIBLE);
      }
      else
      {
        resumeButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
      }
    }
    /**
     * A completed row shows the path in place of the bar and downloaded text, while an unfinished
     * row shows the reverse. The total size stays visible in both cases.
     */
    public void showTotalProgress(boolean isCompleted)
    {
      if (isCompleted)
      {
        downloadedSize.setVisibility(View.GONE);
        path.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
      }
      else
      {
        downloadedSize.setVisibility(View.VISIBLE);
        path.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
      }

      fileSize.setVisibility(View.VISIBLE);
    }
  }
}
